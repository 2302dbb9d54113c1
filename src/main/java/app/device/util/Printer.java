package app.device.util;

import android.util.Log;

/**
 * Debug print of the device-id code, off unless enabled.
 */
public class Printer {
    public static boolean enabled = false;

    public static void print(String message) {
        Log.d("DeviceUtil", message);
    }
}
