package app.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerPluginTest {

    @Test
    public void logIsRecordedAtTheGivenLevel() throws Exception {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false, false);
        engine.getPlugins().add(new LoggerPlugin());
        DartExecutor dart = engine.getDartExecutor();
        Map<String, Object> args = new HashMap<>();
        args.put("level", LoggerPlugin.W);
        args.put("log", "page opened");
        Object[] reply = new Object[1];
        dart.invokeFromDart("logger", "log", args, new MethodChannel.Result() {
            public void success(Object r) { reply[0] = "ok"; }
            public void error(String c, String m, Object d) { reply[0] = c; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        assertEquals("ok", reply[0]);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Flutter-Cupid");
        for (long end = SystemClock.uptimeMillis() + 5000; logs.isEmpty() && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(20);
            logs = ShadowLog.getLogsForTag("Flutter-Cupid");
        }
        assertTrue(!logs.isEmpty());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("page opened", logs.get(0).msg);
    }
}
