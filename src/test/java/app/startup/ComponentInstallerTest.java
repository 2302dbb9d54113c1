package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Dart;
import try_.long_.lifecycle.AppLifecycleListener;
import try_.long_.service.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class ComponentInstallerTest {

    @Test
    public void startInstallsTheSixComponentsServices() {
        Dart.start();
        assertSame(RuntimeEnvironment.getApplication(), ServiceRegistry.getInstance().context);
        for (Class<?> service : new Class<?>[]{NvwaCommonService.class, NewConnectionService.class, NvwaConnService.class,
                ServiceInfoService.class, ChannelConfigService.class, NvwaNetworkService.class}) {
            assertNotNull(service.getName(), ServiceRegistry.getInstance().getService(service));
        }
    }

    @Test
    public void comingToForegroundIsNoDestroy() {
        List<String> calls = new ArrayList<>();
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
        assertFalse(calls.toString(), calls.contains("destroy"));
        assertEquals("create", calls.get(0));
        assertEquals("foreground", calls.get(1));
        assertEquals("background", calls.get(calls.size() - 1));
    }
}
