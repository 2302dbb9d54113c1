/*
 * One-shot locator on Android's network provider. Callers register a listener by id; the first
 * call starts a single update, and calls that arrive while busy are queued in mPendingListeners to
 * be answered by the same outcome. Success, failure or timeout is delivered on the main thread to
 * every queued listener, removing each one, so each registration hears at most once. isBusy blocks
 * overlapping requests and is cleared on each exit path. init must run first: it sets the context,
 * the config and the handler whose looper carries location callbacks and the timeout.
 */
package com.quavatro.cyvozo.location.kernel.system;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;
import com.quavatro.cyvozo.location.utils.ThreadUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SystemLocator implements Locator {

    public static final String NAME = "system";
    public static final String TAG = "SystemLocator";

    public Handler mCallbackHandler;

    /**
     * Keyed by listenerId. A second registration under the same id replaces the first, which then
     * never hears back.
     */
    public final ConcurrentHashMap<String, IKLocationUpdateListener> mPendingListeners = new ConcurrentHashMap<>();

    /**
     * Floor for the timeout: a configured 1000 ms becomes 3000, while 10000 stays 10000.
     */
    public static final long MIN_TIMEOUT_MILL = 3 * 1000;

    /**
     * Set when a request starts and cleared on a result, a timeout or any refusal before or during
     * the request.
     */
    public boolean isBusy;

    /**
     * Written on the sub-thread after geocoding and read by getLastKnownLocation callers.
     */
    public volatile IKLocation mLastLocation;

    public LocationLogDelegate mLogDelegate;
    public Context mContext;
    public IKLocationConfig mConfig;

    @Override
    public String getName() {
        return NAME;
    }

    private void log(String content) {
        if (null == mLogDelegate) {
            LocationLogUtils.i(String.format("%s: %s", TAG, content));
        } else {
            mLogDelegate.locationLog(String.format("%s: %s", TAG, content));
        }
    }


    private void notifyFailureAndRemoveAllListeners(int code, String reason) {
        ThreadUtils.runOnMainThread(() -> {
            // Iterating a snapshot of the keys lets entries be removed during the loop. A listener
            // added after the snapshot is not notified in this round.
            List<String> pendings = new ArrayList<>(mPendingListeners.keySet());
            for (String s : pendings) {
                if (s == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(s);
                if (listener != null) {
                    listener.onLocationUpdateFailed(code, reason);
                }
            }
        });
    }

    private void notifySuccessAndRemoveAllListeners(IKLocation location) {
        // All listeners receive this same copy, separate from the instance cached in
        // mLastLocation.
        IKSystemLocation locationCopy = IKSystemLocation.deepCopy(location);
        ThreadUtils.runOnMainThread(() -> {
            List<String> pendingsList = new ArrayList<>(mPendingListeners.keySet());
            for (String s : pendingsList) {
                if (s == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(s);
                if (listener != null) {
                    listener.onLocationUpdateSuccess(locationCopy);
                }
            }
        });
    }

    private void onSystemLocationAcquired(Context context, Location location) {
        if (location == null) {
            notifyFailureAndRemoveAllListeners(10, "系统定位返回null");
            return;
        }

        // Reverse geocoding is a blocking call, so it runs off the callback looper.
        ThreadUtils.runOnSubThread(() -> {
            IKLocation ikLocation = IKSystemLocation.fromSystemLocation(context, location);
            ikLocation.locationSource = NAME;
            notifySuccessAndRemoveAllListeners(ikLocation);
            // This is set after the notification is posted, so getLastKnownLocation can return the
            // older value for a moment.
            mLastLocation = ikLocation;
        });
    }

    /**
     * Synchronized so two callers cannot both see isBusy false and start two requests.
     */
    private synchronized void reallyUpdateLocation(LocationManager lm, IKLocationConfig onceConfig, Context context) {
        if (isBusy) {
            log(String.format("%s is busy ... ... just wait for callback.", TAG));
            return;
        }

        isBusy = true;

        long httpTimeOut = Math.max(onceConfig.httpTimeOut, MIN_TIMEOUT_MILL);

        // A value of 0 is PERMISSION_GRANTED; either the coarse or the fine permission is enough.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0;
        if (!hasPermission) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(-20200, "没有定位权限");
            return;
        }
        requestSingleUpdate(lm, context, httpTimeOut, LocationManager.NETWORK_PROVIDER);
    }

    private void requestSingleUpdate(LocationManager lm, Context context, long timeout,
                                                String locationProvider) {
        // The handler is null until init; failing here also clears isBusy so later calls can
        // retry.
        if (mCallbackHandler == null) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(9, String.format("%s must init first!", TAG));
            return;
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the pending timeout runnable, so a fix that arrives in time is not
                // followed by a -600 failure.
                mCallbackHandler.removeCallbacksAndMessages(null);
                isBusy = false;
                onSystemLocationAcquired(context, location);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                log("onProviderDisabled = " + provider);
            }
        };

        // Location callbacks and the timeout both run on mCallbackHandler's looper, so they
        // execute one after the other, never at once.
        // A device without the provider, or a permission taken back, refuses the request: it
        // fails like the other early exits.
        try {
            lm.requestSingleUpdate(locationProvider, listener, mCallbackHandler.getLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(10, String.valueOf(e));
            return;
        }

        // With a 3000 ms timeout and no fix, listeners get -600 after 3 s. removeUpdates stops a
        // late fix from also reporting success.
        mCallbackHandler.postDelayed(() -> {
            isBusy = false;
            lm.removeUpdates(listener);
            notifyFailureAndRemoveAllListeners(-600,
                    "location timeout");
        }, timeout);
    }

    @Override
    public void cancelUpdateLocation(String listenerId) {
        // Only the listener is removed; a running request continues and isBusy is unchanged.
        mPendingListeners.remove(listenerId);
    }


    @Override
    public IKLocation getLastKnownLocation() {
        return mLastLocation;
    }

    @Override
    public void init(Context context, IKLocationConfig config) {
        // A second init is ignored, so a new config passed here does not replace the first one.
        if (isInit()) {
            return;
        }

        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mConfig = config == null ? new IKLocationConfig() : config;
        Looper looper = ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper();
        // If the background thread has no looper, callbacks and the timeout run on the main
        // looper.
        looper = looper == null ? Looper.getMainLooper() : looper;
        this.mCallbackHandler = new Handler(looper);
        log("已初始化");
    }

    @Override
    public boolean isInit() {
        return mContext != null && mConfig != null;
    }


    @Override
    public void setLogDelegate(LocationLogDelegate delegate) {
        mLogDelegate = delegate;
    }

    @Override
    public void updateLocation(String listenerId, IKLocationUpdateListener l) {
        // Fields are read once into locals so the null checks and the later use see the same
        // values.
        final Context context = mContext;
        final IKLocationConfig onceConfig = mConfig;
        final Handler handler = mCallbackHandler;

        if (context == null || onceConfig == null || handler == null) {
            // Failures before registration are reported directly on the caller's thread, not
            // posted to the main thread.
            l.onLocationUpdateFailed(9,
                    String.format("%s must init first!", TAG));
            return;
        }

        if (mPendingListeners.get(listenerId) != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", listenerId));
        }

        // While busy, the listener joins the queue and is answered by the request already running.
        if (isBusy) {
            mPendingListeners.put(listenerId, l);
            log(String.format("[biz=%s] %s is busy ... ... just wait for callback.", listenerId, TAG));
            return;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            l.onLocationUpdateFailed(10,
                    String.format("%s can't get system locator!", TAG));
            return;
        }

        // The listener is registered before starting, so a permission or init failure reaches it
        // through the queue as well.
        mPendingListeners.put(listenerId, l);
        reallyUpdateLocation(lm, onceConfig, context);
    }
}
