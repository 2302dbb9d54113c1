/*
 * Checks that fetchAdInfo returns null when called on the main thread. Called from a worker
 * thread, it reads the advertising id from a bound service. Robolectric binds the intent to an
 * in-process Binder that answers the transactions itself.
 */
package app.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {

    @Test
    public void fetchAdInfoReadsTheBoundServiceOffMainAndNothingOnMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding this exact intent, package included, yields the Binder below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Each reply starts with the no-exception header that the reading side
                        // checks first; transaction code 1 then gets the id string and every other
                        // code an int 0.
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString("ad-id-1");
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
        // On the test's main thread the fetch returns null even though a service is bound.
        assertNull(AdvertisingIdClient.fetchAdInfo(app));
        Future<AdvertisingIdClient.AdInfo> info = Executors.newSingleThreadExecutor().submit(() -> AdvertisingIdClient.fetchAdInfo(app));
        assertTrue(Dart.await(info::isDone, 5000));
        assertEquals("ad-id-1", info.get().getAdvertisingId());
    }
}
