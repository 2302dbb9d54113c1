/*
 * Tests ComponentInstaller and the service registry it fills. Starting the harness must install
 * each component's service and give the registry the application; installComponents with one
 * listener must turn the first activity's start and stop into foreground and background; and a
 * login event sent to the service info component must make it request the service info endpoint.
 * The last test points that endpoint at a MockWebServer and puts the stored values back
 * afterwards.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.serviceinfo.ServiceInfoComponent;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Dart;
import framework.support.lifecycle.AppLifecycleListener;
import framework.support.service.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class ComponentInstallerTest {

    @Test
    public void startInstallsTheSixComponentsServices() {
        Dart.start();
        assertSame(RuntimeEnvironment.getApplication(), ServiceRegistry.getInstance().context);
        // Each of the six service interfaces is looked up in the registry and must resolve to a
        // non-null implementation.
        for (Class<?> service : new Class<?>[]{NvwaCommonService.class, NewConnectionService.class, NvwaConnService.class,
                ServiceInfoService.class, ChannelConfigService.class, NvwaNetworkService.class}) {
            assertNotNull(service.getName(), ServiceRegistry.getInstance().getService(service));
        }
    }

    @Test
    public void comingToForegroundIsNoDestroy() {
        List<String> calls = new ArrayList<>();
        // Only this listener is passed in, so the recorded calls are its own; building an activity
        // to resumed and then stopping it takes the app to the foreground and back.
        new ComponentInstaller().installComponents(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new AppLifecycleListener() {
                    @Override
                    public void beforeAppCreate(Application app) {
                        calls.add("create");
                    }

                    @Override
                    public void onAppForeground() {
                        calls.add("foreground");
                    }

                    @Override
                    public void onAppBackground() {
                        calls.add("background");
                    }

                    @Override
                    public void onAppDestroy() {
                        calls.add("destroy");
                    }
                }));
        Robolectric.buildActivity(Activity.class).setup().stop();
        // Stopping the only activity must count as going to the background, not as destroying the
        // app; calls is the message, so the full order shows on failure.
        assertFalse(calls.toString(), calls.contains("destroy"));
        assertEquals("create", calls.get(0));
        assertEquals("foreground", calls.get(1));
        assertEquals("background", calls.get(calls.size() - 1));
    }

    @Test
    public void loginRefreshesTheServiceInfoAndTheRegistryAnswersWithoutContext() throws Exception {
        // A registry made with new and never given a context reports not debuggable.
        assertFalse(new ServiceRegistry().isDebuggable());

        Dart.start();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The current stored values are read first so the finally block can put them back.
        String appKey = ServiceInfoStorage.getAppKey(), publicUrl = ServiceInfoStorage.getPublicUrl(),
                testUrl = ServiceInfoStorage.getTestUrl(), publicHost = ServiceInfoStorage.getPublicHost(),
                testHost = ServiceInfoStorage.getTestHost();
        int env = ServiceInfoStorage.getPublicEnv();
        try {
            for (int i = 0; i < 4; i++) {
                // Four replies carrying dm_error 1 are queued for the requests the refresh makes.
                server.enqueue(new MockResponse().setBody("{\"dm_error\":1}"));
            }
            String url = "http://127.0.0.1:" + server.getPort() + "/serviceinfo";
            // Both the public and the test URL point at the mock server, so the request reaches it
            // whichever one is used; the app key is key and the env is 0.
            ServiceInfoStorage.save("key", url, url, publicHost, testHost, 0);
            // Only the service info component receives afterLogin, so no other component acts on
            // the event here.
            for (AppLifecycleListener component : ComponentInstaller.getInstance().components) {
                if (component instanceof ServiceInfoComponent) {
                    component.onEvent("afterLogin");
                }
            }
            // The first request within 5 seconds must carry the saved app key as its appkey query
            // parameter.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            assertTrue(request.getPath(), request.getPath().startsWith("/serviceinfo?appkey=key"));
        } finally {
            // Restores the original values even when an assertion failed, so later tests see what
            // they had.
            ServiceInfoStorage.save(appKey, publicUrl, testUrl, publicHost, testHost, env);
            server.shutdown();
        }
    }
}
