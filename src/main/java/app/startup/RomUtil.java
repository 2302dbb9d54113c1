/*
 * Reads device information. System properties go through a cached lookup that tries the platform's
 * SystemProperties class by reflection and falls back to the getprop shell command. A vendor build
 * version check is built on that lookup, and a separate method reads a value from an app-market
 * content provider. propCache is shared static state, so each key is looked up on the device once
 * per process.
 */
package app.startup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtil {
    public static Map<String, String> propCache = new HashMap<>();
    public static final Pattern digitsPattern = Pattern.compile("(\\d+)");
    /**
     * Queries the provider with the package name as the selection and returns column 0 of the
     * first row. Returns null when the query gives no cursor or throws; an empty cursor makes
     * getString throw, which is caught the same way.
     */
    public static String getMarketTrackId() {
        String packageName = GlobalContext.getPackageName();
        Uri marketUri = Uri.parse("content://com.huawei.appmarket.commondata/item/3");
        ContentResolver contentResolver = GlobalContext.getContentResolver();
        Cursor marketCursor = null;
        String marketId = null;
        try {
            marketCursor = contentResolver.query(marketUri, null, packageName, null, null);
            if (marketCursor != null) {
                marketCursor.moveToFirst();
                marketId = marketCursor.getString(0);
            }
        } catch (Exception e) {
            IKLogRecorder.e("HuaweiPlatformUtil", "getMarketTrackId fail", e);
        } finally {
            if (marketCursor != null) {
                IOUtils.closeQuietly(marketCursor);
            }
        }

        return marketId;
    }

    public static String readGetprop(final String name) {
        BufferedReader input = null;
        try {
            // Runs getprop with the key and waits for it to exit before reading. The value is the
            // first output line, or null if there is none, and an IOException or interruption
            // gives an empty string.
            Process p = Runtime.getRuntime().exec("getprop " + name);
            p.waitFor();
            input = new BufferedReader
                    (new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }
        return "";
    }

    /**
     * Returns true when the first run of digits in the version property is above 4, e.g. "v5.0.1"
     * gives 5 and true, while "v4.1" gives 4 and false. An empty property gives false, one with no
     * digits gives true, and a digit run too long for an int gives false.
     */
    public static boolean isEmuiVersionSupported() {
        String emui = getProp("ro.build.version.emui");
        if (TextUtils.isEmpty(emui)) {
            return false;
        }
        try {
            Matcher m = digitsPattern.matcher(emui);
            if (m.find()) {
                int version = Integer.parseInt(m.group(1));
                return version > 4;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getSystemPropertyReflect(String key) {
        String value = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The empty default makes an unset key come back as an empty string; a reflection
            // failure also leaves the value empty.
            value = (String) get.invoke(null, key, "");
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getProp(String key) {
        if (propCache.containsKey(key)) {
            return propCache.get(key);
        }

        String ret = getSystemPropertyReflect(key);
        // An empty reflective result, whether the key is unset or the lookup failed, triggers the
        // shell fallback.
        if (TextUtils.isEmpty(ret)) {
            ret = readGetprop(key);
        }
        // The result is cached even when it is empty or null, so a missing property is not looked
        // up again.
        propCache.put(key, ret);
        return ret;
    }
}
