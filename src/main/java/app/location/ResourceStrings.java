/*
 * Looks up an app string resource by name at run time. It returns null when the resources, the
 * package name or the named string are missing.
 */
package app.location;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * 字符串资源获取工具类
 */
public class ResourceStrings {
    public static String getStringResource(Context context, String keyName) {
        String value = null;
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        if (resources == null || TextUtils.isEmpty(packageName)) return value;

        // getIdentifier returns 0 when no such string exists.
        int resId = resources.getIdentifier(keyName, "string", packageName);
        if (resId != 0) {
            try {
                value = resources.getString(resId);
            }catch (Resources.NotFoundException exception){}
        }
        return value;
    }
}
