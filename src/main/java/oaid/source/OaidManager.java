/*
 * Lazy singleton that picks one OaidSource by upper-cased device manufacturer and reads the id
 * through it. getOaid calls initProvider, which stores the application context, sets supported
 * from isAvailable via isProviderReady, and only then sets initialized from isSupported;
 * getOaidInternal reads only when initialized is true. fetchAsync runs this on a new thread and
 * saves the result in SettingsStore under KEY_OAID.
 */
package oaid.source;

import android.content.Context;
import android.os.Build;

import oaid.util.SettingsStore;

public class OaidManager {

    public static OaidManager instance = null;

    public OaidSource provider;
    public Context appContext;
    public boolean initialized = false;

    public OaidManager() {
        provider = SourceFactory.forManufacturer(Build.MANUFACTURER.toUpperCase());
    }

    public static OaidManager getInstance() {
        if (instance == null) {
            instance = new OaidManager();
        }
        return instance;
    }

    public void fetchAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oaid = getOaid(context);
                    // A null id, returned when the provider is not initialized, is passed to the
                    // store as is.
                    SettingsStore.putString(context, SettingsStore.KEY_OAID, oaid);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    public final boolean isProviderReady() {
        boolean result = false;
        try {
            if (appContext != null && provider != null)
                result = provider.isAvailable(appContext);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public final String getOaid(Context context) {
        initProvider(context);
        if (initialized)
            return getOaidInternal();
        return null;
    }

    public final String getOaidInternal() {
        String oaid = null;
        try {
            if (appContext != null && provider != null && initialized)
                oaid = provider.getOaid(appContext);
        } catch (Throwable ignored) {
        }
        return oaid;
    }

    /**
     * With a null provider, appContext stays null, so isProviderReady gives false and initialized
     * keeps its prior value.
     */
    public final void initProvider(Context context) {
        if (provider != null) {
            if (context != null) this.appContext = context.getApplicationContext();
        }
        this.supported = isProviderReady();
        if (this.supported) {
            this.initialized = provider.isSupported(appContext);
        }
    }

    public boolean supported = false;
}
