/*
 * Creates and caches one shared Flutter engine, registers native plugins on it from a background
 * thread, and starts its Dart entrypoint on request. setupFlutterEngine stores the engine in
 * FlutterEngineCache under ENGINE_ID, and from then on getFlutterEngine can return it.
 * loadFlutterPlugin blocks the caller until the worker signals or ten seconds pass.
 * setupDartRuntime is a separate call that skips an engine already running Dart. isLoadShimPlugin
 * checks whether the shim registrar aggregate class, looked up once by reflection, is among the
 * engine's plugins.
 */
package com.talrivan.cupid.flutter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrivan.cupid.push.PushLinkPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.CommonPlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.HostLifeCyclePlugin;
import io.flutter.plugins.HuaweiMarketChannelPlugin;
import io.flutter.plugins.HumeFlutterPlugin;
import io.flutter.plugins.NotificationPlugin;
import io.flutter.plugins.SpineFlutterPlugin;
import io.flutter.plugins.TracePlugin;
import io.flutter.plugins.UserInfoPlugin;
import io.flutter.plugins.WebviewPlugin;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FlutterEngineManager {

    private static final String TAG = "FlutterEngineManager";

    public static final String ENGINE_ID = "com.talrivan.cupid_engine";

    /**
     * Lock and condition pair used only to make setupFlutterEngine wait for plugin registration on
     * the worker thread.
     */
    private ReentrantLock mReentrantLock = new ReentrantLock();
    private Condition mSetupCondition = mReentrantLock.newCondition();


    /**
     * The holder class creates the single manager on the first getInstance call.
     */
    private static class Singleton {
        private static final FlutterEngineManager sFlutterEngineManager = new FlutterEngineManager();
    }

    public static FlutterEngineManager getInstance() {
        return Singleton.sFlutterEngineManager;
    }

    private FlutterEngineManager() {
    }

    public void setupFlutterEngine(Context context) {
        // The arguments mean no Dart VM args, automatic plugin registration off, and no waiting
        // for restoration data, so loadFlutterPlugin must register every plugin itself.
        FlutterEngine flutterEngine = new FlutterEngine(context, null, false, false);
        // If the wait in loadFlutterPlugin times out, this cached engine may still be receiving
        // plugins when other code fetches it.
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        loadFlutterPlugin(flutterEngine);
    }

    public void setupDartRuntime(FlutterEngine engine) {
        // Returning early when Dart is already running means repeated calls start the default
        // entrypoint at most once per engine.
        if (engine.getDartExecutor().isExecutingDart()) {
            return;
        }
        engine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault());
    }

    private void loadFlutterPlugin(FlutterEngine flutterEngine) {

        // Held from before the worker starts until await releases it, so the worker's signal
        // cannot come before the caller waits.
        mReentrantLock.lock();
        // 启动一个线程去注册各种 plugin
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // HostLifeCyclePlugin acts as a marker: if it is already present, the whole custom set
            // is taken as added and skipped, which avoids duplicate adds.
            if (!flutterEngine.getPlugins().has(HostLifeCyclePlugin.class)) {
                flutterEngine.getPlugins().add(new HostLifeCyclePlugin());
                flutterEngine.getPlugins().add(new PushLinkPlugin());
                flutterEngine.getPlugins().add(new TracePlugin());
                flutterEngine.getPlugins().add(new SpineFlutterPlugin());
                flutterEngine.getPlugins().add(new HumeFlutterPlugin());
                flutterEngine.getPlugins().add(new WebviewPlugin());
                flutterEngine.getPlugins().add(new UserInfoPlugin());
                flutterEngine.getPlugins().add(new NotificationPlugin());
                flutterEngine.getPlugins().add(new CommonPlugin());
                flutterEngine.getPlugins().add(new HuaweiMarketChannelPlugin());
            }
            // The generated registrant runs on every call, after the custom plugins have been
            // handled.
            GeneratedPluginRegistrant.registerWith(flutterEngine);
            try {
                // If the caller has already timed out and released the lock, signalAll finds no
                // waiter and has no effect.
                mReentrantLock.lock();
                mSetupCondition.signalAll();
            } finally {
                mReentrantLock.unlock();
            }
        });
        try {
            // await returns false after 10 seconds without a signal; that result is ignored, so
            // setup continues even if registration is unfinished.
            mSetupCondition.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; await reacquires the lock before throwing, so the
            // unlock in finally stays valid.
            e.printStackTrace();
        } finally {
            mReentrantLock.unlock();
        }
    }

    private static Class<? extends FlutterPlugin> shimRegistrarAggregateClass;

    static {
        try {
            // Looked up by name once, when the class loads; if the class is absent the field stays
            // null and isLoadShimPlugin reports false.
            shimRegistrarAggregateClass = (Class<? extends FlutterPlugin>)
                    Class
                            .forName("io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry$ShimRegistrarAggregate");
        } catch (ClassNotFoundException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    public boolean isLoadShimPlugin(FlutterEngine flutterEngine) {
        boolean isLoaded = false;
        if (shimRegistrarAggregateClass != null) {
            isLoaded = flutterEngine.getPlugins().has(shimRegistrarAggregateClass);
        }
        return isLoaded;
    }

    /**
     * FlutterEngineCache returns null when setupFlutterEngine has not run or the entry has been
     * removed.
     */
    public FlutterEngine getFlutterEngine() {
        return FlutterEngineCache.getInstance().get(ENGINE_ID);
    }
}
