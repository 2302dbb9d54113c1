/*
 * Contract for a launcher badge writer and the launcher packages it serves.
 */
package app.badge.launcher;

import android.content.Context;

import java.util.List;

public interface Badger {
    boolean setBadgeCount(Context context, int count);
    List<String> getSupportedPackages();
}
