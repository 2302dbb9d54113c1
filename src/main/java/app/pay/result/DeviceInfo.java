/*
 * Collects phone identifiers and normalises them: the constructor reads the device id, subscriber
 * id and Wi-Fi MAC, the setters force the ids to 15 characters, and the getters replace empty ids
 * with fifteen '0's. getInstance caches the first instance, which getDeviceKey and getShortId
 * build on. The static network and locale helpers work without the cache.
 */
package app.pay.result;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

    /**
     * Set by the first getInstance call; later contexts are ignored.
     */
    public static DeviceInfo instance;
    public String subscriberId;
    public String deviceId;
    public String macAddress;

    public DeviceInfo(Context context) {
        // An exception, such as a missing permission or an absent service, stops reading at that
        // point; fields already set are kept and the rest stay null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            setDeviceId(telephonyManager.getDeviceId());
            setSubscriberId(telephonyManager.getSubscriberId());

            WifiInfo wifiInfo = ((WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so macAddress is never empty once construction ends.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "00:00:00:00:00:00";
            }
        }
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public static String getShortId(Context context) {
        // Ids set through the constructor or setDeviceId are 15 characters long, so these 8
        // characters are the start of the device id.
        return getInstance(context).getDeviceKey().substring(0, 8);
    }

    public String getDeviceKey() {
        // The key has the form "<device id>|<subscriber id>"; with both unavailable it is fifteen
        // '0's, '|', fifteen '0's.
        String keyString = getDeviceId() + "|";
        String subscriberId = getSubscriberId();
        if (TextUtils.isEmpty(subscriberId)) {
            keyString = keyString + "000000000000000";
        } else {
            keyString = keyString + subscriberId;
        }
        return keyString;
    }

    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "000000000000000";
        }
        return deviceId;
    }

    public String getSubscriberId() {
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = "000000000000000";
        }
        return subscriberId;
    }

    public void setDeviceId(String deviceId) {
        if (deviceId != null) {
            // every non-digit becomes '0', then pad or cut to 15 characters
            byte[] bytes = deviceId.getBytes();
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 48 || bytes[i] > 57) {
                    bytes[i] = 48;
                }
            }
            deviceId = new String(bytes) + "000000000000000";
            deviceId = deviceId.substring(0, 15);
        }
        // A null input is stored as null and later read as fifteen '0's through getDeviceId.
        this.deviceId = deviceId;
    }

    public void setSubscriberId(String subscriberId) {
        if (subscriberId != null) {
            // No digit filtering here: "46001" becomes "460010000000000", and longer ids keep
            // their first 15 characters.
            subscriberId = subscriberId + "000000000000000";
            subscriberId = subscriberId.substring(0, 15);
        }
        this.subscriberId = subscriberId;
    }

    public String getMacAddress2() {
        return macAddress;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // A null active network, or a type other than mobile or Wi-Fi, gives NONE; mobile
            // networks are mapped by their subtype.
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.fromSubtype(networkInfo.getSubtype());
            } else {
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.WIFI;
                } else {
                    return NetworkType.NONE;
                }
            }
        } catch (Exception e) {
            return NetworkType.NONE;
        }
    }

    public static String getLocale(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // A null context or any failure reading the configuration gives an empty string.
            return context.getResources().getConfiguration().locale.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
