/*
 * Loads app components named in a JSON asset, runs their startup hooks, and then turns activity
 * lifecycle events into app-wide foreground and background calls on each component.
 * installFromAssets parses the asset into instances and passes them to installComponents.
 * installComponents calls beforeAppCreate and onAppAttached on each component in list order,
 * stores it in components, and registers a set of activity callbacks. Those callbacks read
 * components, initialized and startedCount from this object when each event fires. A single shared
 * instance is reached through getInstance.
 */
package app.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.cyvozo.logger.IKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import framework.support.lifecycle.AppLifecycleListener;

public class ComponentInstaller {


    /**
     * Holds every component that went through installComponents, in install order. The lifecycle
     * callbacks walk this list, so its order is the order in which components receive foreground
     * and background calls.
     */
    public List<AppLifecycleListener> components = new ArrayList<>();
    /**
     * Set by the first onActivityCreated, so that block runs only once; nothing here resets it.
     */
    public boolean initialized = false;
    /**
     * Counts activities started and not yet stopped. At 0 no activity is started, so the next
     * start signals foreground and the stop that brings it back to 0 signals background.
     */
    public int startedCount = 0;

    public static ComponentInstaller getInstance() {
        return Holder.getInstance();
    }

    /**
     * Expects the asset to hold a JSON array of objects, each with a "clazz" key naming a class
     * that has an accessible no-argument constructor and implements AppLifecycleListener, e.g.
     * [{"clazz":"a.b.C"}]. Any read, parse, lookup or construction error in the caught list is
     * logged and stops the whole batch, so no component from that asset is installed.
     */
    public void installFromAssets(Context context, String assets) {
        IKLog.i("IKComponentInstaller", "install: ");
        try (InputStream inputStream = context.getAssets().open(assets);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

            StringBuilder contentBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators, which is enough for JSON because its line
            // breaks are only whitespace.
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
            }

            JSONArray componentsArray = new JSONArray(contentBuilder.toString());

            List<AppLifecycleListener> componentList = new ArrayList<>();
            for (int i = 0; i < componentsArray.length(); i++) {
                JSONObject component = componentsArray.getJSONObject(i);
                String className = component.getString("clazz");
                Class<?> componentClass = Class.forName(className);
                Object instance = componentClass.newInstance();
                componentList.add((AppLifecycleListener) instance);
            }

            installComponents(context, componentList);
        } catch (IOException | ClassNotFoundException | IllegalAccessException |
                 InstantiationException | JSONException e) {
            IKLog.e("IKComponentInstaller", "install: exception,", android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Returns at once for a null or empty list, and then no lifecycle callbacks are registered
     * either. The application context is cast to Application, so the given context must come from
     * an Application.
     */
    public void installComponents(Context context, List<AppLifecycleListener> componentList) {
        if (componentList == null || componentList.isEmpty()) {
            return;
        }
        IKLog.i("IKComponentInstaller", "install: start install component");
        Application app = (Application) context.getApplicationContext();
        for (AppLifecycleListener component : componentList) {
            // Both hooks run for one component before the next component gets either hook, so a
            // component cannot rely on later ones being set up yet.
            component.beforeAppCreate(app);
            component.onAppAttached(app);
            components.add(component);
        }

        // Each call registers a new callback object; it reads the shared fields when events fire
        // rather than keeping its own copy of the list.
        registerLifecycle(app);
    }

    public final void registerLifecycle(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                IKLog.i("IKComponentInstaller", "onActivityCreated: ");
                // Here onAppForeground fires only once per process, on the first activity created.
                if (!initialized) {
                    initialized = true;
                    for (AppLifecycleListener component : components) {
                        component.onAppForeground();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                IKLog.i("IKComponentInstaller", "onActivityStarted: ");
                // Only the change from no started activity to one fires onAppForeground; further
                // starts just raise the count. Example: A starts (0 to 1, foreground), then B
                // starts (1 to 2, nothing).
                if (startedCount <= 0) {
                    for (AppLifecycleListener component : components) {
                        component.onAppForeground();
                    }
                }
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                IKLog.i("IKComponentInstaller", "onActivityResumed: ");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                IKLog.i("IKComponentInstaller", "onActivityPaused: ");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                IKLog.i("IKComponentInstaller", "onActivityStopped: ");
                // Continuing the example: A stops (2 to 1, nothing), then B stops (1 to 0,
                // onAppBackground on each component).
                startedCount--;
                if (startedCount <= 0) {
                    for (AppLifecycleListener component : components) {
                        component.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                IKLog.i("IKComponentInstaller", "onActivitySaveInstanceState: ");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                IKLog.i("IKComponentInstaller", "onActivityDestroyed: ");
            }
        });
    }

    /**
     * Holds the shared instance, which is created when Holder is first initialised; getInstance
     * triggers that.
     */
    public static class Holder {
        public static final ComponentInstaller INSTANCE = new ComponentInstaller();

        public static ComponentInstaller getInstance() {
            return INSTANCE;
        }
    }


}
