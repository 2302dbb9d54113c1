/*
 * Front for location requests: holds named locators, with the system locator registered at
 * construction, and routes requests either to it or to the locator currently selected by name.
 * Each request is wrapped so a successful fix is stored as the last location before the caller's
 * listener gets it, and a global switch can fail requests before they reach a locator. Permission
 * and settings checks go through the application context from GlobalContext.
 */
package com.quavatro.cyvozo.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.kernel.Locator;
import com.quavatro.cyvozo.location.kernel.system.SystemLocator;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.location.model.IKLocation;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The locators by name, the one in use, the switch and the last fix any of them gave.
 */
public class IKLocationManager {

    private static final IKLocationManager INSTANCE = new IKLocationManager();

    private final SystemLocator systemLocator = new SystemLocator();
    private final Map<String, Locator> locators = new LinkedHashMap<>();
    /**
     * Only switchThirdPartyLocator changes this, and only to a name that is in locators.
     */
    private volatile String currentLocatorName = SystemLocator.NAME;
    private volatile boolean enable = true;
    /**
     * Set by successful fixes from both the system and the selected locator, despite the getter's
     * name; null until the first fix.
     */
    private volatile IKLocation lastLocation;

    private IKLocationManager() {
        locators.put(systemLocator.getName(), systemLocator);
    }

    public static IKLocationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IKLocationConfig config, LocationLogDelegate delegate) {
        // The delegate is set before init so each locator has it during its own init.
        for (Locator locator : locators.values()) {
            locator.setLogDelegate(delegate);
            locator.init(context, config);
        }
    }

    public IKLocation getLastKnownThirdPartyLocation() {
        return lastLocation;
    }

    /**
     * Loose means coarse permission and strict means fine; each checks only that one permission.
     */
    public boolean hasLooseLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean hasStrictLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(GlobalContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String getCurrentThirdPartyLocatorName() {
        return currentLocatorName;
    }

    public Set<String> getAllThirdPartyLocatorNames() {
        // A copy, so callers cannot change the registered set.
        return new LinkedHashSet<>(locators.keySet());
    }

    public boolean switchThirdPartyLocator(String name) {
        if (!locators.containsKey(name)) {
            return false;
        }
        currentLocatorName = name;
        return true;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLocationServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either GPS or network location is on; other providers are not checked.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the system's location settings. */
    public void requestLocationService() {
        // NEW_TASK is required because this starts an activity from the application context rather
        // than from an activity.
        GlobalContext.getAppContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void requestSystemLocation(String listenerId, IKLocationUpdateListener listener) {
        request(systemLocator, listenerId, listener);
    }

    public void requestThirdPartyLocation(String listenerId, IKLocationUpdateListener listener) {
        request(locators.get(currentLocatorName), listenerId, listener);
    }

    private void request(Locator locator, String listenerId, IKLocationUpdateListener listener) {
        // When disabled the failure is given at once on the calling thread with code -1 and the
        // locator is not asked.
        if (!enable) {
            listener.onLocationUpdateFailed(-1, "location is disabled");
            return;
        }
        locator.updateLocation(listenerId, new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateSuccess(IKLocation location) {
                lastLocation = location;
                listener.onLocationUpdateSuccess(location);
            }

            @Override
            public void onLocationUpdateFailed(int code, String msg) {
                listener.onLocationUpdateFailed(code, msg);
            }
        });
    }
}
