/*
 * Contract each location source fulfils so IKLocationManager can register it by name, pass it the
 * log delegate and config, forward requests to it and cancel them by listener id.
 */
package com.quavatro.cyvozo.location.kernel;

import android.content.Context;

import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.model.IKLocation;

/**
 * A location source, known to IKLocationManager by its name.
 */
public interface Locator {
    String getName();

    void init(Context context, IKLocationConfig config);

    boolean isInit();

    void setLogDelegate(LocationLogDelegate delegate);

    void updateLocation(String listenerId, IKLocationUpdateListener listener);

    void cancelUpdateLocation(String listenerId);

    IKLocation getLastKnownLocation();
}
