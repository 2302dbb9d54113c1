// Stand-in for the TongDun device-fingerprint SDK: the black box is the Base64 SHA-256 digest of
// the environment, app and device computed here (no server), handed to the callback on a worker
// thread.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.tongdun.android.shell.inter.FMCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public final class FMAgent {
    public static final String ENV_PRODUCTION = "product";
    public static final String ENV_SANDBOX = "sandbox";

    private FMAgent() {
    }

    public static void initWithCallback(Context context, String env, FMCallback callback) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = env + '/' + app.getPackageName() + '/' + androidId + '/' + Build.FINGERPRINT;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
                callback.onEvent(Base64.getEncoder().encodeToString(digest));
            } catch (Exception e) {
                callback.onEvent("");
            }
        }, "fmagent").start();
    }
}
