package oaid.source;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ProviderIdSource implements OaidSource {

    public boolean checked = false;
    //获取OAID 的authority 和 path
    public String authority;
    public String path;
    //给OAID 的字段对应键
    public String[] projection;
    /**
     * Static and shared across instances, while checked is per instance, so a new instance
     * resolves again and overwrites it.
     */
    public static boolean available;
    public static String cachedValue;

    public ProviderIdSource(String authority, String path) {
        this.authority = authority;
        this.path = path;
    }

    @Override
    public String getOaid(Context ctx) {

        if (TextUtils.isEmpty(cachedValue)) {
            try {
                Uri uri = Uri.parse("content://" + authority + "/" + path);

                // projection is passed in the selection-argument position, with no column list or
                // selection.
                Cursor cursor = ctx.getContentResolver().query(uri, null, null, projection, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    cachedValue = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Throwable ignored) {
                // Clearing the cache on failure makes the next call query the provider again.
                cachedValue = null;
            }
        }
        return cachedValue;
    }

    @Override
    public boolean isSupported(Context ctx) {
        return true;
    }

    /**
     * IdProvider not available
     * if ContentProvider not resolved.
     *
     * @return true if ContentProvider resolved correctly.
     **/
    @Override
    public boolean isAvailable(Context ctx) {

        if (checked) return available;

        if (ctx == null) return false;

        try {
            PackageManager pm = ctx.getPackageManager();
            available = pm != null
                    && pm.resolveContentProvider(authority, 0) != null;
        } catch (Throwable ignored) {
            available = false;
        }

        checked = true;

        return available;
    }
}
