package app.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgePluginTest {

    static final List<Bundle> calls = new ArrayList<>();

    public static class OppoBadgeProvider extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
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
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.oppo.launcher";
        home.activityInfo.name = "com.oppo.launcher.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Robolectric.setupContentProvider(OppoBadgeProvider.class, "com.android.badge");

        FlutterEngine engine = new FlutterEngine(app, null, false, false);
        engine.getPlugins().add(new BadgePlugin());
        DartExecutor dart = engine.getDartExecutor();
        Object[] reply = new Object[2];
        dart.invokeFromDart("com.talrivan.cupid/badge", "updateBadgeCount",
                Collections.singletonMap("count", 150), result(reply, 0));
        dart.invokeFromDart("com.talrivan.cupid/badge", "updateBadgeCount",
                Collections.emptyMap(), result(reply, 1));

        assertEquals(true, reply[0]);
        assertEquals(false, reply[1]);
        assertEquals(1, calls.size());
        assertEquals(99, calls.get(0).getInt("app_badge_count"));
    }

    private static MethodChannel.Result result(Object[] reply, int i) {
        return new MethodChannel.Result() {
            public void success(Object r) { reply[i] = r; }
            public void error(String c, String m, Object d) { reply[i] = c; }
            public void notImplemented() { reply[i] = "notImplemented"; }
        };
    }
}
