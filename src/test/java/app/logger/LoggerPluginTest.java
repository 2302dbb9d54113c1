/*
 * Sends one log call over the logger channel and checks it reaches the Android log under the
 * Flutter-Cupid tag at warn level. The call answers null, and the tag's log is polled for up to
 * 5000 before the first entry's level and text are compared.
 */
package app.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class LoggerPluginTest {

    @Test
    public void logIsRecordedAtTheGivenLevel() {
        Dart.start();
        assertEquals("success null", Dart.call("logger", "log", Map.of("level", LoggerPlugin.W, "log", "page opened")).toString());
        assertTrue(Dart.await(() -> !ShadowLog.getLogsForTag("Flutter-Cupid").isEmpty(), 5000));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Flutter-Cupid");
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("page opened", logs.get(0).msg);
    }
}
