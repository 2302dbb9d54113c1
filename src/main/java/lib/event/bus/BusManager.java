/*
 * Keeps one process-wide list of subscriptions, one per public single-parameter @Subscribe method.
 * Each posted event goes to every subscription whose parameter type accepts it, so a
 * SubscribeStartEvent also reaches methods taking SubscribeEvent. The copy-on-write list lets a
 * post walk a snapshot while other threads register or unregister.
 */
package lib.event.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus: an event goes to every registered object's {@link Subscribe} method
 * whose parameter type takes it. MAIN subscribers run on the main thread (at once when posted
 * there, else posted to the main looper).
 */
public final class BusManager {
    private static final BusManager INSTANCE = new BusManager();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BusManager getInstance() {
        return INSTANCE;
    }

    /**
     * getMethods sees only public methods, inherited ones included, and methods with other than
     * one parameter are skipped. Registering one object twice adds its methods twice, so each
     * event then reaches it twice.
     */
    public void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && method.getParameterTypes().length == 1) {
                subscriptions.add(new Subscription(subscriber, method, subscribe.threadMode()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                // Clearing the flag stops main-thread deliveries already queued by post; removing
                // inside the loop works because the iterator walks a snapshot.
                subscription.active = false;
                subscriptions.remove(subscription);
            }
        }
    }

    public void post(Object event) {
        // Read once per post: a MAIN subscriber posted off the main thread runs later through the
        // main looper, and the others run inline.
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription subscription : subscriptions) {
            if (!subscription.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (subscription.threadMode == ThreadMode.MAIN && !onMain) {
                mainHandler.post(() -> subscription.invoke(event));
            } else {
                subscription.invoke(event);
            }
        }
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadMode threadMode;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, ThreadMode threadMode) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadMode = threadMode;
        }

        void invoke(Object event) {
            if (!active) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e("BusManager", "subscriber failed: " + method, e.getCause());
            } catch (IllegalAccessException e) {
                Log.e("BusManager", "subscriber not accessible: " + method, e);
            }
        }
    }
}
