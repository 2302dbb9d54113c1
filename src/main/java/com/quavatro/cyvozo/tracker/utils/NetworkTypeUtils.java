/*
 * Classifies the device's current connection into a label: no network, Wi-Fi, a mobile generation
 * such as "2G" to "5G", Bluetooth, Ethernet or unknown. getNetworkType is the entry point. It runs
 * the ConnectivityManager checks in a fixed order. For cellular, it reads a telephony network code
 * and maps it through parseMobileNetType. To tell 4G from 5G, it combines a display-info override
 * type, cached in a static field by a listener registered once, with a reflective read of the
 * service state. Every check returns false or 0 instead of throwing when a permission or system
 * service is missing.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeUtils {
    /**
     * Set by the caller of getOverrideMobileNetType that wins the compareAndSet, so the
     * display-info listener is registered once; it is cleared again if registration fails, letting
     * a later call retry.
     */
    public static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);
    /**
     * Last override type delivered to AtomPhoneStateListener; it keeps the default 0 until the
     * first callback, and volatile makes the callback's write visible to readers on other threads.
     */
    public static volatile int sOverrideNetType;

    /**
     * Labels returned by getNetworkType; a cellular connection returns a generation string from
     * parseMobileNetType and only falls back to MOBILE for unrecognised codes.
     */
    public static final class NetworkType {
        public static final String BLUETOOTH = "bluetooth";
        public static final String ETHERNET = "ethernet";
        public static final String MOBILE = "mobile";
        public static final String NO_NETWORK = "no_network";
        public static final String UNKNOWN = "unknown";
        public static final String WIFI = "wifi";
    }

    /**
     * The checks run in this order, so an active network reporting both Wi-Fi and cellular
     * transports is labelled wifi; each check queries the active network again rather than sharing
     * one snapshot.
     */
    public static String getNetworkType(Context context) {
        if (!isConnectingInternet(context)) {
            return NetworkType.NO_NETWORK;
        }
        if (isWifiConnection(context)) {
            return NetworkType.WIFI;
        }
        if (isMobileConnection(context)) {
            return parseMobileNetType(getMobileNetType(context), context);
        }
        if (isBluetoothConnection(context)) {
            return NetworkType.BLUETOOTH;
        }
        if (isEthernetConnection(context)) {
            return NetworkType.ETHERNET;
        }
        return NetworkType.UNKNOWN;
    }

    /**
     * Maps a telephony network code to a generation label. Case order does not matter in a switch,
     * so 20 still returns "5G" even though it is listed after default. The 0 from
     * getMobileNetType, 16 to 19 and any unlisted code return "mobile". Only 13 depends on state:
     * it becomes "5G" when is5G reports true and "4G" otherwise.
     */
    public static String parseMobileNetType(int networkType, Context context) {
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return is5G(context) ? "5G" : "4G";
            case 16:
            case 17:
            case 18:
            case 19:
            default:
                return NetworkType.MOBILE;
            case 20:
                return "5G";
        }
    }

    /**
     * Tries getNetworkType, then getDataNetworkType on API 24 and above, then the subtype of the
     * active NetworkInfo, stopping at the first non-zero answer. It returns 0 without the
     * phone-state permission, the telephony service or an active NetworkInfo.
     */
    public static int getMobileNetType(Context context) {
        int networkType;
        if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no read phone state permission");
            return 0;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 0;
        }
        networkType = telephonyManager.getNetworkType();
        if (networkType == 0 && Build.VERSION.SDK_INT >= 24) {
            networkType = telephonyManager.getDataNetworkType();
        }
        if (networkType == 0) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null ? activeNetworkInfo.getSubtype() : networkType;
            }
            return networkType;
        }
        return networkType;
    }

    /**
     * On API 30+ the first call registers the listener; every call then returns the cached value.
     * Because that value arrives through the callback, a call made before any callback returns 0.
     * Both failure paths reset the switch so the next call tries to register again.
     */
    public static int getOverrideMobileNetType(Context context) {
        if (Build.VERSION.SDK_INT >= 30 && sListenerSwitch.compareAndSet(false, true)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                sListenerSwitch.compareAndSet(true, false);
                return 0;
            }
            try {
                telephonyManager.listen(new AtomPhoneStateListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
            } catch (Throwable th) {
                sListenerSwitch.compareAndSet(true, false);
                th.printStackTrace();
            }
        }
        return sOverrideNetType;
    }

    /**
     * Override types 2, 3 and 4 count as 5G, and any other override falls back to the reflective
     * NR check; for example, override 0 with NR state 3 still returns true. Below API 30 only the
     * reflective check is used.
     */
    public static boolean is5G(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            int overrideMobileNetType = getOverrideMobileNetType(context);
            return overrideMobileNetType == 2 || overrideMobileNetType == 3 || overrideMobileNetType == 4 || isNRConnection(context);
        }
        return isNRConnection(context);
    }

    /**
     * On API 27 and below the legacy NetworkInfo decides: it must be connected and available, and
     * a WiMAX type also counts as Wi-Fi. From API 28 only the Wi-Fi transport in the active
     * network's capabilities is checked.
     */
    public static boolean isWifiConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT <= 27) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                return activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX);
            }
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return false;
    }

    /**
     * Same structure as isWifiConnection, matching the mobile type on old APIs and the cellular
     * transport from API 28.
     */
    public static boolean isMobileConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT <= 27) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                return activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && type == ConnectivityManager.TYPE_MOBILE;
            }
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        return false;
    }

    /**
     * Same structure as isWifiConnection, matching the Bluetooth type or transport.
     */
    public static boolean isBluetoothConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT <= 27) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                return activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && type == ConnectivityManager.TYPE_BLUETOOTH;
            }
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }
        return false;
    }

    /**
     * Same structure as isWifiConnection, matching the Ethernet type or transport.
     */
    public static boolean isEthernetConnection(Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT <= 27) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                return activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && type == ConnectivityManager.TYPE_ETHERNET;
            }
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
        return false;
    }

    /**
     * Splits at API 23 rather than 27. From 23 it only asks whether the active network declares
     * the internet capability; before that it requires the active NetworkInfo to be connected and
     * available.
     */
    public static boolean isConnectingInternet(Context context) {
        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PermissionChecker.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Requires API 28+ plus the coarse-location and phone-state permissions. Any failure returns
     * false: a missing method, a non-Integer result whose cast throws, or any other Throwable.
     * Only a value of 3 returns true.
     */
    public static boolean isNRConnection(Context context) {
        Object obj;
        if (28 <= Build.VERSION.SDK_INT) {
            try {
                if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return false;
                }
                ServiceState serviceState = telephonyManager.getServiceState();
                if (serviceState == null) {
                    return false;
                }
                // The NR state is only reachable through a hidden ServiceState method, looked up by name
                Method method = null;
                // getDeclaredMethods covers only the runtime class itself, not its superclasses;
                // the first method with either name wins.
                for (Method candidate : serviceState.getClass().getDeclaredMethods()) {
                    if (candidate.getName().equals("getNrStatus") || candidate.getName().equals("getNrState")) {
                        method = candidate;
                        break;
                    }
                }
                if (method == null) {
                    return false;
                }
                // If setAccessible throws, the outer catch returns false.
                method.setAccessible(true);
                try {
                    obj = method.invoke(serviceState);
                } catch (Throwable unused) {
                    // A failed invocation is treated as 0, which is not 3, so the method returns
                    // false.
                    obj = 0;
                }
                return (obj != null ? ((Integer) obj).intValue() : 0) == 3;
            } catch (Throwable unused) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only this class can create it, through the private constructor; it copies each display-info
     * update into sOverrideNetType.
     */
    public static class AtomPhoneStateListener extends PhoneStateListener {
        private AtomPhoneStateListener() {
        }

        @Override // android.telephony.PhoneStateListener
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            if (Build.VERSION.SDK_INT >= 30) {
                int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
                if (overrideNetworkType != NetworkTypeUtils.sOverrideNetType) {
                    NetworkTypeUtils.sOverrideNetType = overrideNetworkType;
                }
            }
        }
    }
}
