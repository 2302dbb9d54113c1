// Stand-in for the Shuzilm device-id SDK: after init, the query id is a name-based UUID of this
// app, channel and device computed here (no server); the OAID comes from the app's vendor source
// (oaid.source). Answers arrive on a worker thread.
package cn.shuzilm.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import oaid.source.OaidManager;

public final class Main {
    private static volatile String appKey;

    private Main() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        Context app = context.getApplicationContext();
        answer(listener, () -> {
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = appKey + '/' + app.getPackageName() + '/' + channel + '/' + androidId + '/' + Build.FINGERPRINT;
            return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        });
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        Context app = context.getApplicationContext();
        answer(listener, () -> OaidManager.getInstance().getOaid(app));
    }

    private static void answer(Listener listener, Supplier<String> query) {
        new Thread(() -> listener.handler(appKey == null ? null : query.get()), "shuzilm").start();
    }
}
