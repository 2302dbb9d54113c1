/*
 * Application class that runs EarlyInitializer as soon as the base context is attached. In the
 * main process only, onCreate sets GlobalContext, runs AppInitializer.onAppCreate and registers a
 * MemoryObserver for memory callbacks.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import io.flutter.app.FlutterApplication;

import app.core.main.AppInitializer;
import app.startup.MemoryObserver;
import app.startup.ProcessUtils;
import boot.loader.EarlyInitializer;

public class MyApplication extends FlutterApplication {

    @Override
    public void attachBaseContext(Context newContext) {
        super.attachBaseContext(newContext);
        // attachBaseContext runs before onCreate, so this initialization comes first.
        EarlyInitializer.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ProcessUtils.isMainProcess(getApplicationContext())) {
            GlobalContext.setAppContext(this);
            GlobalContext.setApplication(this);
            AppInitializer.onAppCreate();

            // 内存状态监测
            registerMemoryCallback();
        }
    }

    /**
     * Registers the observer only when both the process name and the package name are non-empty
     * and equal.
     */
    public final void registerMemoryCallback() {
        String currentProcessName = ProcessUtils.getProcessName(this);
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(currentProcessName)
                && !TextUtils.isEmpty(packageName)) {
            if (packageName.equals(currentProcessName)) {
                registerComponentCallbacks(new MemoryObserver());
            }
        }
    }

}
