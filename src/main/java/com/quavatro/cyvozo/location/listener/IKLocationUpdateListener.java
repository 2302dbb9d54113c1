package com.quavatro.cyvozo.location.listener;

import com.quavatro.cyvozo.location.model.IKLocation;

/**
 * Result of one location request, delivered on the main thread.
 */
public interface IKLocationUpdateListener {
    void onLocationUpdateSuccess(IKLocation location);

    void onLocationUpdateFailed(int code, String msg);
}
