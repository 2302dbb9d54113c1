/*
 * Drives the common_plugin and connsdk_plugin method channels end to end under Robolectric. Each
 * test builds the SDK against a loopback MockWebServer whose config poll answers with the socket
 * server's address, then runs login, subscriptions, sends, pushes and logout through channel calls
 * and checks what the plugins send back to Dart. setUp starts Dart, the socket server and the
 * config server, and stores the socket server's client public key before any build runs. tearDown
 * logs out before it closes both servers. The helpers build on each other: login calls build,
 * waits for the polled host, then logs in and waits for onLoginResult.
 */
package com.obronix.common.core.common_plugin;

import static app.link.manager.ConnectionManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.conn.standin.ConnServer;
import app.link.manager.ConnectionManager;
import app.link.manager.settings.HostManager;
import app.link.manager.settings.TimeoutSettings;
import app.model.address.ServerAddress;
import com.obronix.common.core.utils.AtomUtil;
import http.backup.BackupUriManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class ConnPluginsTest {

    /**
     * Config HTTP server: build points both host arguments at it and queues one poll answer per
     * call.
     */
    final MockWebServer config = new MockWebServer();
    /**
     * Socket server on a free port; its events list records client actions such as "login 42" or
     * "subscribe room9", and tests wait on those entries.
     */
    ConnServer server;
    /**
     * Executor from Dart.start; sentToDart(channel) lists the MethodCalls the plugins sent back to
     * Dart on that channel.
     */
    DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        dart = Dart.start();
        server = new ConnServer(0);
        // commit writes synchronously, so the key and id 1 are in the RSA-PREF preferences before
        // any build or login in the test reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit()
                .putString("PUBLIC_KEY", server.clientPublicKey()).putInt("PUBLIC_ID", 1).commit();
        config.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Logout runs first so the connection is dropped while the socket server is still up; the
        // login test shows that logout clears the held connection.
        call("common_plugin", "userDidLogout", null);
        server.close();
        config.shutdown();
    }

    /**
     * A not-implemented reply becomes the string "notImplemented" so it can't be mistaken for the
     * null that build, login and logout return on success.
     */
    static Object call(String channel, String method, Object args) {
        Dart.Reply reply = Dart.call(channel, method, args);
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    /**
     * Polls for up to 15 s; on timeout the message holds the server events and every call sent to
     * Dart on both channels.
     */
    void awaitDart(BooleanSupplier condition) {
        assertTrue(server.events + " " + dart.sentToDart("common_plugin") + " " + dart.sentToDart("connsdk_plugin"), Dart.await(condition, 15000));
    }

    /**
     * Returns the arguments of the first call with that method name, or null if none has arrived
     * yet; any later calls with that name are ignored.
     */
    Map<?, ?> sent(String channel, String method) {
        for (MethodCall call : dart.sentToDart(channel)) {
            if (call.method.equals(method)) {
                return (Map<?, ?>) call.arguments;
            }
        }
        return null;
    }

    /** build with hosts pointing at the local config server, whose poll answers with the socket server. */
    HashMap<Object, Object> build(int socketPort) throws Exception {
        // The poll answer names the socket port as the only host, a login timeout of 7, and a
        // backup URI on the config server itself; the config test checks all three take effect.
        config.enqueue(new MockResponse().setBody("{\"dm_error\":0,\"single_ips\":[\"127.0.0.1:" + socketPort
                + "\"],\"ua_login_timeout\":7,\"single_backup_uri\":[\"http://127.0.0.1:" + config.getPort() + "/backup\"]}"));
        HashMap<Object, Object> args = new HashMap<>();
        args.put("appKey", "ak");
        args.put("session", 7);
        args.put("cv", "1.0");
        args.put("host", "http://127.0.0.1:" + config.getPort() + "/");
        args.put("testHost", "http://127.0.0.1:" + config.getPort());
        args.put("isPublicEnv", 2);
        // A successful build returns null; a refused build comes back as a Reply with an errorCode
        // instead, as the empty-appKey case shows.
        assertNull(call("common_plugin", "build", args));
        // Advances the paused main looper by 1 s so tasks that build posted there can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return args;
    }

    void login() throws Exception {
        build(server.getPort());
        // Waits until the polled host list starts with the socket server, so login connects to it
        // and not to an earlier host.
        await(() -> {
            List<ServerAddress> hosts = HostManager.getHosts();
            return hosts != null && hosts.get(0).port == server.getPort();
        });
        HashMap<Object, Object> args = new HashMap<>();
        args.put("userID", 42);
        args.put("session", "s42");
        assertNull(call("common_plugin", "userDidLogin", args));
        // userDidLogin returns null at once; its outcome arrives later as an onLoginResult call to
        // Dart.
        awaitDart(() -> sent("common_plugin", "onLoginResult") != null);
    }

    @Test
    public void deviceIdIsTheTelephonyIdWhenPhoneStateIsGranted() throws Exception {
        build(server.getPort());
        // With READ_PHONE_STATE granted, generateDevi returns the telephony device id exactly as
        // set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("866123456789012");
        assertEquals("866123456789012", AtomUtil.generateDevi());
    }

    @Test
    public void configPollAppliesHostsTimeoutsAndBackupUris() throws Exception {
        // Nothing listens on 4321; this test only needs the poll and what it applies, not a
        // connection.
        build(4321);
        RecordedRequest request = config.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/api/connection/config?"));
        assertTrue(request.getPath(), request.getPath().contains("session=7"));
        // The poll applies hosts, then backup URIs, then timeouts, off the test thread.
        String backup = "http://127.0.0.1:" + config.getPort() + "/backup";
        // The values match the answer queued in build: port 4321, the /backup URI and
        // ua_login_timeout 7; await retries until all three hold.
        await(() -> HostManager.getHosts().get(0).port == 4321 && backup.equals(BackupUriManager.getUri())
                && TimeoutSettings.loginTime.load() == 7);
    }

    @Test
    public void secondBuildPollsAtOnceAndKeepsOneLoop() throws Exception {
        build(4321);
        config.takeRequest(10, TimeUnit.SECONDS);
        // The first poll's answer schedules the next one 30 s on.
        long first = SystemClock.uptimeMillis();
        // The follow-up poll is scheduled 30 s after the answer is handled, so a task at least 29
        // s past the taken request marks it as queued.
        await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= first + 29000);
        // Moving uptime on by 5 s puts the second build clearly later than the first loop while
        // its follow-up, still about 25 s away, stays unrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        long second = SystemClock.uptimeMillis();
        // The second build polls at once instead of waiting for the pending follow-up, and its
        // answer switches the hosts to 4322.
        build(4322);
        config.takeRequest(10, TimeUnit.SECONDS);
        await(() -> HostManager.getHosts().get(0).port == 4322
                && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= second + 30000);
        // Only the second build's follow-up is pending; the first one's went with it.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= second + 30000);
    }

    @Test
    public void loginConnectsAndReportsToDartAndLogoutCloses() throws Exception {
        login();
        assertEquals(true, sent("common_plugin", "onLoginResult").get("success"));
        // The reported address includes the socket server's port, so the connection went to the
        // polled host.
        assertTrue(sent("common_plugin", "onConnectSuccess").get("addr").toString().contains(String.valueOf(server.getPort())));
        assertTrue(server.events.contains("login 42"));
        assertNull(call("common_plugin", "userDidLogout", null));
        assertNull(ConnectionManager.getInstance().getConnectionHolder().getConnection());
        // Unknown method names are answered as not implemented.
        assertEquals("notImplemented", call("common_plugin", "other", null));
        // Reuses the arguments of a build that worked, changing only appKey to empty; build also
        // queues another poll answer on the config server.
        HashMap<Object, Object> noKey = build(server.getPort());
        noKey.put("appKey", "");
        // Called through Dart.call and not call so errorCode and errorDetails can be read from the
        // reply.
        Dart.Reply refused = Dart.call("common_plugin", "build", noKey);
        assertEquals("error", refused.errorCode);
        assertTrue(String.valueOf(refused.errorDetails).contains("IllegalArgumentException"));
    }

    @Test
    public void subscribeReceivesPushesAndSendIsAnswered() throws Exception {
        login();
        Map<String, Object> sub = new HashMap<>();
        sub.put("subscribeID", "room9");
        // subscribeMessage answers true at once; the server's record of the subscription is
        // awaited separately.
        assertEquals(true, call("connsdk_plugin", "subscribeMessage", new HashMap<>(sub)));
        await(() -> server.events.contains("subscribe room9"));

        HashMap<Object, Object> send = new HashMap<>();
        send.put("targetID", "room9");
        send.put("messageID", 5);
        // content is a nested map; the push below delivers it as the JSON text {"text":"hi"}.
        send.put("content", new HashMap<>(Map.of("text", "hi")));
        assertEquals(true, call("connsdk_plugin", "sendMessageToScene", send));
        // Sending to the room this client subscribed to makes both callbacks arrive: the answer to
        // the send and a push on room9.
        awaitDart(() -> sent("connsdk_plugin", "sendMessageToSceneCallBack") != null
                && sent("connsdk_plugin", "subscribeMessageCallBack") != null);
        Map<?, ?> callBack = sent("connsdk_plugin", "sendMessageToSceneCallBack");
        // The messageID sent as the int 5 comes back as the long 5L, with code 0.
        assertEquals(5L, callBack.get("messageID"));
        assertEquals(0, callBack.get("code"));
        Map<?, ?> pushed = sent("connsdk_plugin", "subscribeMessageCallBack");
        assertEquals("room9", pushed.get("subscribeID"));
        assertEquals("{\"text\":\"hi\"}", pushed.get("content"));

        assertEquals(true, call("connsdk_plugin", "unsubscribeMessage", new HashMap<>(sub)));
        await(() -> server.events.contains("unsubscribe room9"));
    }

    @Test
    public void socketPushIsAckedThenPublished() throws Exception {
        login();
        com.google.gson.JsonObject push = new com.google.gson.JsonObject();
        push.addProperty("taskid", "t1");
        push.addProperty("needack", true);
        server.pushReply(push, true);
        // The ack sent to the server is a JSON array holding only the taskid, without the needack
        // flag.
        await(() -> server.events.contains("ack [{\"taskid\":\"t1\"}]"));
        // The start's push loader hands what PushNotifier publishes to the pass-through handler.
        await(() -> ShadowLog.getLogsForTag("PassThroughHandler").stream().anyMatch(l -> l.msg.contains("\"t1\"")));
    }
}
