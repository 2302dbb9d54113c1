// Stand-in for the Shuzilm device-id SDK: there is no Shuzilm server, so no query id is issued
// (the listener gets null); the OAID comes from the app's vendor source (oaid.source). Answers
// arrive on a worker thread, and only after init.
package cn.shuzilm.core;

import android.content.Context;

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
        answer(listener, () -> null);
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        Context app = context.getApplicationContext();
        answer(listener, () -> OaidManager.getInstance().getOaid(app));
    }

    private static void answer(Listener listener, Supplier<String> query) {
        new Thread(() -> listener.handler(appKey == null ? null : query.get()), "shuzilm").start();
    }
}
