/*
 * Application-level activity callbacks tied to one owner: each activity resume is routed to the
 * EngineHolder found for that owner.
 */
package app.install.data;

import android.app.Activity;
import android.app.Application;

public class ActivityLifecycleCallbacks extends LifecycleBase {
    public final Application application;
    public final EngineHolder owner;

    public ActivityLifecycleCallbacks(EngineHolder owner, Application application) {
        this.owner = owner;
        this.application = application;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This runs on the first destroyed activity, whichever it is; after it, later resumes no
        // longer reach the holder.
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EngineHolder.forOwner(owner).onResume(activity);
    }
}
