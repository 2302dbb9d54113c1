/*
 * Produces a device identifier, stores it in a string preference and reuses the stored value while
 * it is acceptable. Generation tries, in order, the telephony device id, Build.SERIAL, an MD5 of
 * many device properties, and finally an MD5 of random letters. It stops at the first value that
 * isDeviIllegal accepts. The chosen value overwrites the stored one. getDevi regenerates only when
 * the cached value is empty or listed in the illegal_devi resource array.
 */
package com.obronix.common.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.encrypt.MD5Utils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import androidx.core.content.PermissionChecker;

import java.util.Locale;

public class AtomUtil {

    /**
     * The default is empty, so a fresh install reads as illegal and getDevi generates an id.
     */
    public static final PreferenceStore.StringStore deviStore =
            PreferenceStore.ofString("phone.devi", "");

    public static String generateDevi() {
        String deviceid = null;

        TelephonyManager tm = (TelephonyManager) NvwaGlobalContext.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (null != tm) {
            try {
                // The telephony id is read only when READ_PHONE_STATE is granted. An exception
                // leaves deviceid null, so the next fallback runs.
                if (PermissionChecker.checkSelfPermission(
                        NvwaGlobalContext.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceid = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDeviIllegal(deviceid)) {
            deviceid = Build.SERIAL;
        }

        if (isDeviIllegal(deviceid)) {
            try {
                StringBuilder builder = new StringBuilder();
                // Any exception in this block is caught below, which leaves deviceid illegal so
                // the random fallback runs.
                if (tm != null) {
                    builder.append(tm.getDeviceId());
                }
                builder.append(Build.SERIAL);
                String androidId = android.provider.Settings.Secure.getString(
                        NvwaGlobalContext.getAppContext().getApplicationContext()
                                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                // A null ANDROID_ID is replaced by a space, and a null MAC address is appended as
                // the text "null".
                String secret = builder.append(androidId == null ? " " : androidId).append(
                        Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI).append(
                        Build.DEVICE).append(Build.DISPLAY).append(Build.HOST).append(
                        Build.ID).append(Build.MANUFACTURER).append(Build.MODEL).append(
                        Build.PRODUCT).append(Build.TAGS).append(Build.TYPE).append(
                        Build.USER).append(Build.FINGERPRINT).append(
                        getMacAddress()).toString();

                if (!isDeviIllegal(secret)) {
                    // Only the MD5 digest of the concatenation is kept, not the raw properties.
                    deviceid = MD5Utils.encode(secret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDeviIllegal(deviceid)) {
            // As a last resort, 16 random letters are used. This id differs on each generation,
            // and only the stored copy keeps it stable.
            deviceid = MD5Utils.encode(getRandomChar(16));
        }

        // The id is saved on every generation, whichever fallback produced it.
        saveDeviceId(deviceid);

        return deviceid;
    }

    public static String getCacheDevi() {
        return deviStore.get();
    }

    public static String getDevi() {
        String deviceid = getCacheDevi();
        if (isDeviIllegal(deviceid)) {
            deviceid = generateDevi();
        }

        return deviceid;
    }

    public static String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) NvwaGlobalContext.getAppContext()
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);

            if (null != wifi) {
                WifiInfo info = wifi.getConnectionInfo();
                if (null != info) {
                    String macAddress = info.getMacAddress();
                    if (macAddress != null) {
                        // The address is lower-cased with the default locale. Null is returned
                        // when Wi-Fi, connection info or the address is missing, or when any
                        // exception is thrown.
                        return macAddress.toLowerCase(Locale.getDefault());
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static String getRandomChar(int size) {
        String str = "abcdefghijklmnopqrstuvwxyz";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Math.random() is below 1, so the index stays in 0..25.
            int startIndex = (int) (Math.random() * str.length());
            builder.append(str.charAt(startIndex));
        }
        return builder.toString();
    }

    public static boolean isDeviIllegal(String deviceid) {
        if (TextUtils.isEmpty(deviceid)) {
            return true;
        } else if (StringUtils.isEmpty(deviceid)) {
            return true;
        }

        String[] illegalDevis = NvwaGlobalContext.getAppContext().getResources().getStringArray(
                com.obronix.common.core.R.array.illegal_devi);

        for (String illegalDevi : illegalDevis) {
            // The comparison ignores case, so listed values match in any capitalisation.
            if (deviceid.equalsIgnoreCase(illegalDevi)) {
                return true;
            }
        }
        return false;
    }

    public static void saveDeviceId(String deviceid) {
        deviStore.set(deviceid);
    }
}
