package app.link.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.conn.message.OutgoingRequest;
import app.conn.message.SendCallback;
import app.conn.standin.ConnServer;
import app.conn.ConnectListener;
import app.message.dispatch.MessageCenter;
import app.model.address.ServerAddress;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt64;
import com.wellara.conn.core.uint.UInt16;
import http.backup.model.StateEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import net.renvatec.codes.MessageCodes;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import net.renvatec.connection.subscribe.Subscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerTest {

    /**
     * Set only by tests that open a server; it stays null in the no-host test, which is why
     * tearDown checks it before closing.
     */
    ConnServer server;

    /** Configures the manager as the app does, with its hosts pointing at the given address. */
    public static ConnectionManager startManager(ServerAddress host, ConnectListener listener, String... backupUris) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.newBuilder().setSession(UInt32.fromLong(7)).setExtraParams(JSONObject::new)
                .addInterceptor(listener).start(app);
        ConnectionManager.ConnectionConfig config = new ConnectionManager.ConnectionConfig();
        config.hosts = Collections.singletonList(host);
        config.extraHeaders = backupUris;
        manager.applyConfig(config);
        return manager;
    }

    /**
     * Polls the condition up to 300 times with 50 ms sleeps, about 15 seconds in all, then asserts
     * it, so a condition that never holds fails the test instead of hanging it.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().getConnectionHolder().stop();
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void sessionLogsInSubscribesAndResubscribesAfterReconnect() throws Exception {
        // Port 0 lets the system pick a free port; the server's client public key and id 1 go into
        // RSA-PREF before the holder starts, so they are in place for its first handshake.
        server = new ConnServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit()
                .putString("PUBLIC_KEY", server.clientPublicKey()).putInt("PUBLIC_ID", 1).commit();
        List<StateEvent> states = new CopyOnWriteArrayList<>();
        ConnectionManager manager = startManager(new ServerAddress("127.0.0.1", server.getPort()), new ConnectListener() {
            @Override
            public void onUserEvent(Object event) {
                if (event instanceof StateEvent) {
                    states.add((StateEvent) event);
                }
            }
        });
        manager.getConnectionHolder().start(UInt64.fromLong(42));
        // Waits until the connection reports a non-empty gid, after which the handshake and login
        // for user 42 are expected in the server's log.
        await(() -> !manager.getConnectionHolder().getConnection().getGid().isEmpty());
        assertTrue(server.events.contains("handshake 42"));
        assertTrue(server.events.contains("login 42"));
        await(() -> server.events.contains("heartbeat"));

        manager.addConnection("room1");
        await(() -> server.events.contains("subscribe room1"));
        // Subscribed on a live channel: the reply's state event names the subscribe action.
        await(() -> !states.isEmpty());
        // Only the first recorded state event is checked: it must be a successful subscribe.
        assertEquals(Subscriber.SUBSCRIBE_ACTION, states.get(0).action);
        assertTrue(states.get(0).success);
        // Dropping the client connections forces a reconnect; a second login for 42 and a
        // resubscribe of room1 show the subscription comes back without another addConnection
        // call.
        server.dropClients();
        await(() -> Collections.frequency(server.events, "login 42") == 2);
        await(() -> server.events.contains("resubscribe room1"));

        // Restarted on the same port: msg-ids the app has not seen, no RC4 key for user 42 (its
        // resubscribe is answered with 115, rc4Expired), and a new key pair the app must hold.
        server.close();
        // Reuses the old port so the manager's configured host reaches the new server; the new key
        // replaces the stored one while PUBLIC_ID stays 1. The events list belongs to the new
        // server, so one login 42 shows recovery.
        server = new ConnServer(server.getPort());
        RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit()
                .putString("PUBLIC_KEY", server.clientPublicKey()).commit();
        await(() -> server.events.contains("login 42"));
    }

    @Test
    public void sendWithoutReplyTimesOutAndFailedWriteDropsItsRoute() throws Exception {
        server = new ConnServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit()
                .putString("PUBLIC_KEY", server.clientPublicKey()).putInt("PUBLIC_ID", 1).commit();
        ConnectionManager manager = startManager(new ServerAddress("127.0.0.1", server.getPort()), new ConnectListener() {});
        manager.getConnectionHolder().start(UInt64.fromLong(43));
        await(() -> !manager.getConnectionHolder().getConnection().getGid().isEmpty());
        // Success is recorded as 0 and each failure as its result code, so the list keeps the
        // order of outcomes.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        SendCallback callback = new SendCallback() {
            @Override
            public void onSuccess(JSONObject resMsg) {
                codes.add(0);
            }

            @Override
            public void onFail(int resultCode, Throwable error) {
                codes.add(resultCode);
            }
        };

        // The server answers no frame of command 0x0016: the write completes, no reply follows.
        manager.reportEvent(OutgoingRequest.newBuilder(UInt16.ofInt(0x0016), new JSONObject())
                .setTimeout(1).setCallback(callback).build());
        // The unanswered request, sent with timeout 1, fails with -3 once its timeout passes.
        await(() -> codes.contains(-3));

        // A body over the frame's 64 KB fails in the encoder after the send returned; its reply
        // route goes with the failure, not at the timeout.
        int routes = MessageCenter.getInstance().routes.size();
        // A 70000-char array of NUL chars, each replaced by 'a', gives a body larger than 65536
        // bytes, so the encoder rejects it. The route count taken just before lets the test check
        // that the failed request left no route behind.
        JSONObject big = new JSONObject().put("text", new String(new char[70000]).replace('\0', 'a'));
        manager.reportEvent(OutgoingRequest.newBuilder(MessageCodes.commonMessage, big)
                .setTimeout(60).setCallback(callback).build());
        await(() -> codes.contains(-2));
        // Checked right after -2 arrives, well before the timeout of 60, so the count must already
        // equal the one taken before the send.
        assertEquals(routes, MessageCenter.getInstance().routes.size());
        // The exact list also shows neither request reached onSuccess.
        assertEquals(Arrays.asList(-3, -2), codes);
    }

    @Test
    public void noValidHostFailsWithHostInvalid() throws Exception {
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // An empty host with port 0 is the only host configured, and no server is opened in this
        // test.
        ConnectionManager manager = startManager(new ServerAddress("", 0), new ConnectListener() {
            @Override
            public void onConnectFailed(Throwable e, long duration) {
                failures.add(e);
            }
        });
        manager.getConnectionHolder().start(UInt64.fromLong(1));
        await(() -> !failures.isEmpty());
        // The first connect failure passed to the listener must carry the message host invalid.
        assertEquals("host invalid", failures.get(0).getMessage());
    }
}
