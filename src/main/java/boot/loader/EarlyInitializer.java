package boot.loader;

import android.app.Application;

/** The hook that runs first, in every process of the app, from attachBaseContext. */
public final class EarlyInitializer {

    private static Application sApplication;

    private EarlyInitializer() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
