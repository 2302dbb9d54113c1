/*
 * Checks that while the long connection's socket cannot connect, room subscriptions go out as
 * framed POSTs to a backup HTTP URL, and pushes in the response reach registered message handlers.
 * The socket address is a loopback port with no listener, and a MockWebServer plays the backup
 * endpoint. A second test cancels and re-arms a room's BackupTask while its POST is held open,
 * then checks that the cancelled run left no retry and that posting goes on. tearDown stops the
 * connection holder and removes the route from MessageCenter, so singleton state does not carry
 * into the next test.
 */
package http.backup;

import static app.link.manager.ConnectionManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.link.manager.ConnectionManager;
import app.link.manager.ConnectionManagerTest;
import app.message.dispatch.MessageCenter;
import app.message.dispatch.MessageListener;
import app.model.address.ServerAddress;
import app.net.message.MessageReader;
import app.net.message.MessageWriter;
import app.types.unsigned.UInt32;
import app.types.unsigned.UInt64;
import com.wellara.conn.core.uint.UInt16;
import io.netty.buffer.Unpooled;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.renvatec.codes.MessageCodes;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class BackupTaskTest {

    final MockWebServer http = new MockWebServer();
    /**
     * A thread-safe list, because handlers add to it from other threads while the test polls.
     */
    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    final MessageListener route = received::add;

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().getConnectionHolder().stop();
        MessageCenter.getInstance().removeRoute(route);
        http.shutdown();
    }

    /** A loopback port that nothing listens on, so the socket stays down. */
    static int closedPort() throws Exception {
        // Binds and closes a socket to get a loopback port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void subscriptionGoesToBackupUriWhileSocketIsDown() throws Exception {
        Dart.start();
        int closedPort = closedPort();
        InkeProtocol push = new InkeProtocol();
        push.cmd = MessageCodes.commonMessage;
        push.seq = UInt16.ofInt(1);
        push.uid = UInt32.ZERO;
        push.session = UInt32.ZERO;
        // The push the backup returns: a common message for room2, carrying the liveid that the
        // final check looks for.
        push.body = "{\"liveid\":\"room2\",\"b\":{\"ev\":\"e\"},\"ms\":[{\"tp\":\"t\"}]}".getBytes(InkeProtocol.UTF8);
        // The response body is the serialized frame, in the same form the socket would carry.
        http.enqueue(new MockResponse().setBody(new Buffer().write(new MessageWriter().serializeMessage(push))));
        http.start(java.net.InetAddress.getLoopbackAddress(), 0);

        // The manager is given the unreachable socket address and the backup URL.
        ConnectionManager manager = ConnectionManagerTest.startManager(new ServerAddress("127.0.0.1", closedPort),
                new ConnectListener() {}, "http://127.0.0.1:" + http.getPort() + "/backup");
        // A wildcard handler, so every dispatched message lands in received.
        manager.registerHandler("*", "*", route);
        manager.getConnectionHolder().start(UInt64.fromLong(5));
        manager.addConnection("room2");

        RecordedRequest request = http.takeRequest(15, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // The POST body decodes as one frame: a subscribe whose body ends with the room id.
        InkeProtocol frame = new MessageReader().decode(null, Unpooled.wrappedBuffer(request.getBody().readByteArray()));
        assertEquals(MessageCodes.subscribe, frame.cmd);
        assertTrue(new String(frame.body, InkeProtocol.UTF8).endsWith("room2"));
        // Waits until the push decoded from the backup response has been dispatched to the route.
        await(() -> received.stream().anyMatch(m -> "room2".equals(m.optString("liveid"))));
    }

    @Test
    public void cancelAndReArmDuringPostLeavesOneLoop() throws Exception {
        Dart.start();
        int closedPort = closedPort();
        CountDownLatch answer = new CountDownLatch(1);
        // Holds each request until the latch opens, so the cancel and re-arm below happen while
        // the first POST is still in flight.
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await(15, TimeUnit.SECONDS);
                return new MockResponse();
            }
        });
        http.start(java.net.InetAddress.getLoopbackAddress(), 0);

        ConnectionManager manager = ConnectionManagerTest.startManager(new ServerAddress("127.0.0.1", closedPort),
                new ConnectListener() {}, "http://127.0.0.1:" + http.getPort() + "/backup");
        manager.getConnectionHolder().start(UInt64.fromLong(6));
        manager.addConnection("room3");
        // Returns once the first POST has reached the server.
        http.takeRequest(15, TimeUnit.SECONDS);
        // While that POST waits, the subscription takes effect on the socket and the socket drops again.
        BackupTask task = manager.subscribers.get("room3").backupTask;
        task.cancelSubscribe();
        task.delaySubscribe();
        answer.countDown();
        // After the held POST is released, waits for an empty task on the shared scheduler to
        // complete before the retry state is checked.
        BackupTask.scheduler.submit(() -> { }).get(15, TimeUnit.SECONDS);
        // The cancelled run left no retry behind; the re-armed start still posts.
        assertTrue(task.retryFuture == null || task.retryFuture.isDone());
        // The re-armed subscription sends another POST.
        assertNotNull(http.takeRequest(15, TimeUnit.SECONDS));
    }
}
