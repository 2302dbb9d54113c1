/*
 * Drives updateBadgeCount over the badge channel. The home launcher resolves to a given package,
 * and a content provider is registered at the badge authority. The provider records the extras of
 * each setAppBadgeCount call, so the test sees which count reached it and how many calls were
 * made.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class BadgePluginTest {

    /**
     * Static, so the provider instance Robolectric creates and the test read the same list.
     */
    static final List<Bundle> calls = new ArrayList<>();

    public static class OppoBadgeProvider extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Other methods are ignored, and every call returns null.
            if ("setAppBadgeCount".equals(method)) calls.add(extras);
            return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void oppoLauncherGetsCappedCountAndMissingCountAnswersFalse() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.oppo.launcher";
        home.activityInfo.name = "com.oppo.launcher.Launcher";
        // Makes the home-category intent resolve to this launcher activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Robolectric.setupContentProvider(OppoBadgeProvider.class, "com.android.badge");
        Dart.start();

        // A count of 150 replies success true and reaches the provider as 99 (checked below), so
        // 150 is capped to 99.
        assertEquals("success true", Dart.call("com.talrivan.cupid/badge", "updateBadgeCount", Map.of("count", 150)).toString());
        // Without a count the reply is success false and the provider is not called, which leaves
        // one recorded call.
        assertEquals("success false", Dart.call("com.talrivan.cupid/badge", "updateBadgeCount", Map.of()).toString());
        assertEquals(1, calls.size());
        assertEquals(99, calls.get(0).getInt("app_badge_count"));
    }
}
