package boot.loader;

import android.app.Application;

/** The hook that runs first, in every process of the app, from attachBaseContext. */
public final class EarlyInitializer {

    private EarlyInitializer() {
    }

    public static void init(Application application) {
    }
}
