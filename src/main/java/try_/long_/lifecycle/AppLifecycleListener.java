package try_.long_.lifecycle;

import android.app.Application;

/**
 * Callbacks for application-level lifecycle stages, plus free-form named events with arguments.
 */
public interface AppLifecycleListener {

    void onEvent(String event, Object... args);

    void beforeAppCreate(Application app);

    void onAppAttached(Application app);

    void onAppForeground();

    void onAppBackground();

    void onAppDestroy();
}
