/*
 * Obtains an id by binding to a service in another package and making a binder call. isAvailable
 * checks that the package is installed with a version code of at least 1; isSupported builds an
 * intent from packageName, className and action and binds through OaidServiceConnection, blocking
 * until connected; getOaid then sends the caller's package name, the SHA-1 hex of its first
 * signing certificate, the key from getOaidKey and the code from getTransactionCode, and unbinds
 * after a non-empty answer. The latch, support flags and id cache are static, so every instance
 * shares them.
 */
package oaid.source;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

public class ServiceIdSource implements OaidSource {
    /**
     * Has a count of one and is never reset, so after the first connection's countdown every later
     * await returns immediately.
     */
    public static final CountDownLatch latch = new CountDownLatch(1);
    //获取OAID的ComponentName
    public String packageName;
    public String className;
    //获取OAID的action
    public String action;
    public static boolean supported;
    public static boolean checked;
    public static String cachedOaid;
    //获取OAID服务接口的描述符
    public String descriptor;
    public String packageNameCache;
    public String signatureHashCache;
    public OaidServiceConnection connection;

    public ServiceIdSource(String packageName, String className, String action, String descriptor) {
        this.packageName = packageName;
        this.className = className;
        this.action = action;
        this.descriptor = descriptor;
    }

    @Override
    public String getOaid(Context ctx) {
        // A call is made only after isSupported has bound a service; otherwise whatever is cached
        // is returned, possibly null.
        if (TextUtils.isEmpty(cachedOaid) && connection != null && connection.getService() != null) {
            try {
                cachedOaid = connection.getService()
                        .transactString(getPackageName(ctx),
                                getSignatureHash(ctx),
                                getOaidKey(),
                                getTransactionCode());
                // Unbinding only on a non-empty answer keeps the connection open for another
                // attempt.
                if (!TextUtils.isEmpty(cachedOaid)) ctx.unbindService(connection);
            } catch (Throwable ignored) {
            }
            return cachedOaid;
        } else {
            return cachedOaid;
        }

    }

    public String getOaidKey() {
        return "OUID";
    }

    @Override
    public boolean isSupported(Context ctx) {
        if (ctx == null || TextUtils.isEmpty(packageName))
            return false;
        if (connection == null)
            connection = new OaidServiceConnection(descriptor, latch);
        Intent intent = new Intent();
        // Without a class name the intent targets the package alone; with one it names the exact
        // component.
        if (TextUtils.isEmpty(className))
            intent.setPackage(packageName);
        else
            intent.setComponent(new ComponentName(packageName, className));
        if (!TextUtils.isEmpty(action)) intent.setAction(action);

        return connection.bindAndWait(ctx, intent);
    }

    public String getPackageName(Context ctx) {
        if (TextUtils.isEmpty(packageNameCache))
            packageNameCache = ctx.getPackageName();
        return packageNameCache;
    }

    public int getTransactionCode() {
        return 1;
    }

    @Override
    public boolean isAvailable(Context ctx) {
        if (checked) return supported;
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            supported = false;
        } else {
            try {
                PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // on P and later the result is returned without being cached
                    return info != null && info.getLongVersionCode() >= 1L;
                }
                // versionCode is the int field used before P; a missing package throws and returns
                // false without setting checked, so the next call checks again.
                supported = info != null && info.versionCode >= 1;
            } catch (Throwable ignored) {
                return false;
            }
        }
        checked = true;
        return supported;
    }

    public String getSignatureHash(Context ctx) {
        if (TextUtils.isEmpty(signatureHashCache)) {
            try {
                packageNameCache = getPackageName(ctx);
                @SuppressLint("PackageManagerGetSignatures") PackageInfo pkgInfo = ctx.getPackageManager()
                        .getPackageInfo(packageNameCache, PackageManager.GET_SIGNATURES);
                Signature[] signatures = pkgInfo.signatures;
                if (signatures != null && signatures.length > 0) {
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    byte[] hash = digest.digest(signatures[0].toByteArray());
                    StringBuilder hexString = new StringBuilder();
                    for (byte c : hash) {
                        // OR-ing 0x0100 puts a leading 1 above the byte so toHexString always
                        // gives three digits and substring(1, 3) keeps the last two: byte -1 gives
                        // "1ff" and then "ff", byte 10 gives "10a" and then "0a".
                        String shortStr = Integer
                                .toHexString(0x0100 | (0x00ff & c)).substring(1, 3);
                        hexString.append(shortStr);
                    }
                    signatureHashCache = hexString.toString();
                }
            } catch (Throwable ignored) {
            }
        }
        return signatureHashCache;
    }
}
