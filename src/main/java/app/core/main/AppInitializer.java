package app.core.main;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.talrivan.cupid.CupidConfig;

import app.analytics.TrackerInitializer;
import app.engine.EngineManager;
import app.push.PushOpenListener;
import app.startup.ComponentInstaller;
import app.startup.PrivacyPrefs;
import app.startup.TraceEvents;
import framework.support.service.ServiceRegistry;

/**
 * Starts the app once consent is stored: MyApplication calls it on every main-process start,
 * LauncherActivity again right after consent is given.
 */
public final class AppInitializer {

    private static Application sInitialized;

    private AppInitializer() {
    }

    public static synchronized void onAppCreate() {
        Application app = GlobalContext.getApplication();
        // Nothing runs before consent, and the work runs once per application.
        if (!PrivacyPrefs.isPrivacyAccepted() || sInitialized == app) {
            return;
        }
        sInitialized = app;
        TraceEvents.startEvent("CupidLauncher:onAppCreate");
        try {
            ServiceRegistry.getInstance().context = app;
            // The installer keeps its components for the process.
            if (ComponentInstaller.getInstance().components.isEmpty()) {
                ComponentInstaller.getInstance().installFromAssets(app, "components.json");
            }
            CupidConfig.init(app);
            TrackerInitializer.init();
            EngineManager.getInstance().initEngine(app);
            PushFacade.getInstance().addPushListener(new PushOpenListener());
            new InKePushLoader().init(app);
        } finally {
            TraceEvents.endEvent();
        }
    }
}
