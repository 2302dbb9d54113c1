/*
 * Chooses one badge writer that matches the device's home launcher and forwards count updates to
 * it. initBadger asks the package manager for the activities answering the main/home intent, and
 * for each one tries the candidate classes in list order. It keeps the first class whose supported
 * packages include that launcher's package. setCount then delegates to that writer, or returns
 * false if nothing matched or initBadger never ran.
 */
package app.badge.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.LinkedList;
import java.util.List;

public class BadgeManager {

    /**
     * List order decides the winner when more than one class supports the same launcher.
     */
    public final List<Class<? extends Badger>> badgerClasses;
    public Badger badger;

    public BadgeManager() {
        badgerClasses = new LinkedList<>();
        badgerClasses.add(HuaweiBadger.class);
        badgerClasses.add(VivoBadger.class);
        badgerClasses.add(OppoBadger.class);
    }

    public static class InstanceHolder {
        public static final BadgeManager instance = new BadgeManager();
    }

    public static BadgeManager getInstance() {
        return InstanceHolder.instance;
    }

    public void initBadger(Context context) {
        Intent badgeIntent = new Intent("android.intent.action.MAIN");
        badgeIntent.addCategory("android.intent.category.HOME");
        // Use the first badger that supports any of the installed home launchers
        homeLoop:
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(badgeIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String currentHomePackage = resolveInfo.activityInfo.packageName;
            for (Class<? extends Badger> cls : badgerClasses) {
                Badger tmp = null;
                try {
                    // A class that cannot be instantiated is skipped instead of aborting the
                    // search.
                    tmp = cls.newInstance();
                } catch (Exception ignored) {
                }
                if (tmp != null && tmp.getSupportedPackages().contains(currentHomePackage)) {
                    badger = tmp;
                    // The labelled break leaves both loops, so the first match is kept; a plain
                    // break would let a later launcher overwrite it.
                    break homeLoop;
                }
            }
        }
    }

    public boolean setCount(Context context, int count) {
        if (badger == null) {
            return false;
        } else {
            return badger.setBadgeCount(context, count);
        }
    }
}
