/*
 * Tests how the oaid manager picks an id source from the device manufacturer. IdProvider is a
 * content provider registered under a chosen authority; it answers one row with the value set and
 * records the selection args it got. managerFor sets the manufacturer and clears the manager
 * singleton and a cached id, so each case starts fresh. The cases cover an asynchronous fetch
 * stored in shared preferences, a synchronous read with selection args, a vendor service that
 * cannot be bound, and a system provider that first gives no id and is then asked again.
 */
package oaid.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.android.id.impl.IdProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oaid.util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    /** A vendor id provider answering one row with column "value"; it keeps the selection args. */
    public static class IdProvider extends ContentProvider {
        /**
         * Static, so the most recent install sets the answer for every registered authority, and
         * selectionArgs holds the args of the last query only.
         */
        public static String value;
        public static String[] selectionArgs;

        /**
         * create attaches a provider instance to the authority, and addOrUpdateProvider makes the
         * package manager report it as well.
         */
        public static void install(String authority, String oaid) {
            value = oaid;
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.name = IdProvider.class.getName();
            info.packageName = RuntimeEnvironment.getApplication().getPackageName();
            Robolectric.buildContentProvider(IdProvider.class).create(info);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            selectionArgs = args;
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The manager made fresh for a manufacturer, as on first use on that device. */
    public static OaidManager managerFor(String manufacturer) {
        // Build.MANUFACTURER keeps this value for the rest of the test.
        ShadowBuild.setManufacturer(manufacturer);
        // Clearing both statics makes getInstance build a new manager instead of returning the one
        // made for the previous manufacturer.
        OaidManager.instance = null;
        ProviderIdSource.cachedValue = null;
        return OaidManager.getInstance();
    }

    @Test
    public void vendorSourceChosenByManufacturerIsReadAndStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        IdProvider.install("com.vivo.vms.IdProvider", "vivo-oaid");
        managerFor("vivo").fetchAsync(ctx);
        String stored = null;
        // fetchAsync returns before the id is stored, so the preferences are polled every 20 ms,
        // for about 2 s at most.
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(20);
            stored = ctx.getSharedPreferences("oaid_settings", 0).getString(SettingsStore.KEY_OAID, null);
        }
        assertEquals("vivo-oaid", stored);
        // The vivo source is expected to query with no selection args, while Meizu's query below
        // is expected to pass {"oaid"}.
        assertNull(IdProvider.selectionArgs);

        IdProvider.install("com.meizu.flyme.openidsdk", "meizu-oaid");
        assertEquals("meizu-oaid", managerFor("Meizu").getOaid(ctx));
        assertArrayEquals(new String[]{"oaid"}, IdProvider.selectionArgs);

        PackageInfo openId = new PackageInfo();
        openId.packageName = "com.heytap.openid";
        openId.setLongVersionCode(1);
        shadowOf(ctx.getPackageManager()).installPackage(openId);
        // Robolectric refuses any bindService call made with this action, so the vendor service
        // cannot be reached.
        shadowOf((Application) ctx).declareActionUnbindable("action.com.heytap.openid.OPEN_ID_SERVICE");
        OaidManager oppo = managerFor("OPPO");
        // getOaid is called on a worker thread and must return null within 5 s.
        Future<String> oaid = Executors.newSingleThreadExecutor().submit(() -> oppo.getOaid(ctx));
        assertNull(oaid.get(5, TimeUnit.SECONDS));
        // Runs whatever the OPPO case posted to the main looper before the next case begins.
        shadowOf(Looper.getMainLooper()).idle();

        // No id from the system provider is no id, and the next call asks again.
        IdProviderImpl.oaid = null;
        OaidManager xiaomi = managerFor("Xiaomi");
        // The same manager is used for both calls, so the null from the first must not be kept as
        // its answer.
        assertNull(xiaomi.getOaid(ctx));
        IdProviderImpl.oaid = "mi-oaid";
        assertEquals("mi-oaid", xiaomi.getOaid(ctx));
    }
}
