/*
 * Lets tests act as the Dart side of the app. start binds the GuardService, stores privacy consent
 * and runs the app's start; engine then gives the cached FlutterEngine, whose DartExecutor carries
 * method calls and event listens. start, activity, call and listen each idle the main looper once
 * before they return, so work posted there has run; await keeps idling until a condition holds.
 * Reply and Events record what the platform side answers, and tests read the results from their
 * fields.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.talrivan.cupid.MainActivity;
import com.talrivan.videocall.service.GuardService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.main.AppInitializer;
import app.engine.EngineManager;
import app.startup.PrivacyPrefs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/** Plays Dart against the app started as its users start it, through the engine's DartExecutor. */
public final class Dart {

    private Dart() {
    }

    /** The app's bound service, which Robolectric does not run by itself. */
    public static GuardService guardService;

    /** As a device does, bindService hands out the bound service's binder. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates and starts the service, and later bindService calls to its
        // component receive the binder from its onBind.
        guardService = Robolectric.setupService(GuardService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GuardService.class), guardService.onBind(null));
    }

    /** Consent stored, then the app's start (as LauncherActivity's agree runs it). */
    public static DartExecutor start() {
        // Binding comes first, so a bind made during the app's start already finds the binder.
        bindServices();
        PrivacyPrefs.acceptPrivacy();
        AppInitializer.onAppCreate();
        // Lets the tasks that the start posted to the main looper run before the executor is
        // returned.
        idle();
        return engine().getDartExecutor();
    }

    public static FlutterEngine engine() {
        // The engine cached by the app's start; every helper below goes through it.
        return EngineManager.getInstance().getCachedEngine();
    }

    /** MainActivity up on the cached engine, so ActivityAware plugins have an activity. */
    public static MainActivity activity() {
        // setup takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The executor is handed the reply to answer; the idle after it runs handler work posted
        // to the main looper, so a synchronous answer is already recorded when this returns.
        engine().getDartExecutor().invokeFromDart(channel, method, arguments, reply);
        idle();
        return reply;
    }

    public static Events listen(String channel, Object arguments) {
        Events events = new Events();
        engine().getDartExecutor().listenFromDart(channel, arguments, events);
        idle();
        return events;
    }

    /** Idles the main looper until the condition holds or the timeout passes. */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) {
        // The condition is tried before the deadline is checked, so it is tried at least once even
        // with a timeout of 0. The 10 ms sleeps give background threads time to progress.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The fields are volatile because answers may come from other threads while await polls on the
     * test thread.
     */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean replied;
        public volatile boolean success;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        @Override
        public void success(Object result) {
            // A success with a null result sets success to true and leaves value null.
            value = result;
            success = true;
            replied = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            replied = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replied = true;
        }

        /** Waits for the reply of asynchronous work; true when it came. */
        public boolean await(long timeoutMs) {
            // Becomes true on any answer, including an error or notImplemented.
            return Dart.await(() -> replied, timeoutMs);
        }

        @Override
        public String toString() {
            // Tests compare against these forms: "success <value>", "notImplemented", "error
            // <code> <message>", or "no reply" before any answer.
            return success ? "success " + value : notImplemented ? "notImplemented"
                    : replied ? "error " + errorCode + " " + errorMessage : "no reply";
        }
    }

    public static final class Events implements EventChannel.EventSink {
        /**
         * Synchronized lists, since the sink may be called from threads other than the polling
         * one.
         */
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        public final List<String> errors = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Only the code and message are kept; details are dropped.
            errors.add(code + ": " + message);
        }

        /** Waits until at least count events came; true when they did. */
        public boolean await(int count, long timeoutMs) {
            return Dart.await(() -> events.size() >= count, timeoutMs);
        }
    }
}
