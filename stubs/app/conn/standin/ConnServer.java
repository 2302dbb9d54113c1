// Stand-in for the long-connection server: speaks the app's frame protocol on 127.0.0.1 (RSA
// handshake with its own test key pair, RC4 session, login with a gid, heartbeat echo,
// subscribe/unsubscribe, replies by b.id, pushes to subscribers, push acks). Msg-ids start from
// the clock, so a restarted or second server repeats none; a frame it cannot decrypt (it has no
// or another RC4 key for the user) is answered with rescode 115, rc4Expired, and the app shakes
// hands again.
package app.conn.standin;

import app.crypto.rsa.RsaCrypto;
import app.net.util.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.renvatec.cipher.Rc4Cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

public class ConnServer implements AutoCloseable {

    static final int HEARTBEAT = 0x4002, HANDSHAKE = 0x4003, LOGIN = 0x4004, PUSH_REPLY = 0x4005,
            PUSH_NOTICE = 0x4011, PUSH_SUCCESS = 0x4012, SUBSCRIBE = 0x4C04, BUSINESS = 0x0015;

    private final ServerSocket serverSocket;
    private final KeyPair keyPair;
    private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() * 1000);
    private final AtomicLong gids = new AtomicLong();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** RC4 session keys by user: a client keeps its key across reconnects until it handshakes again. */
    private final Map<Long, String> keys = new ConcurrentHashMap<>();
    /** The socket where each user last logged in: that user's pushes go there. */
    private final Map<Long, Client> logins = new ConcurrentHashMap<>();
    /** What the server has received, one line per frame: "login 42", "subscribe room1", ... */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public ConnServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "conn-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The value of the client's RSA-PREF / PUBLIC_KEY setting (with PUBLIC_ID 1). */
    public String clientPublicKey() {
        return RsaCrypto.rotateString(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()), true);
    }

    /** A push (0x4005) to the socket where each user last logged in; with needAck the client must ack before 0x4012. */
    public void pushReply(JsonObject message, boolean needAck) {
        for (Client client : logins.values()) {
            client.send(PUSH_REPLY, needAck ? 1 : 0, 0, message.toString());
        }
    }

    /** Closes every client socket, as a server restart would. */
    public void dropClients() {
        for (Client client : clients) {
            client.close();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        dropClients();
    }

    private void publish(String liveId, JsonObject msg) {
        for (Client client : clients) {
            if (client.subscriptions.contains(liveId)) {
                client.send(BUSINESS, 0, 0, msg.toString());
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(client::readLoop, "conn-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private class Client {
        final Socket socket;
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
        volatile String key;
        long uid;
        int version;
        long session;

        Client(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int mark = in.readUnsignedByte();
                    version = in.readUnsignedShort();
                    in.readUnsignedByte();
                    int cmd = in.readUnsignedShort();
                    in.readUnsignedShort();
                    in.readInt();
                    session = in.readInt() & 0xffffffffL;
                    in.readUnsignedShort();
                    byte[] body = new byte[in.readUnsignedShort()];
                    in.readFully(body);
                    String header = "";
                    if ((mark & 0x80) != 0) {
                        byte[] h = new byte[in.readInt()];
                        in.readFully(h);
                        header = new String(h, StandardCharsets.UTF_8);
                    }
                    JsonObject head = header.isEmpty() ? new JsonObject() : JsonParser.parseString(header).getAsJsonObject();
                    uid = head.has("long-uid") ? head.get("long-uid").getAsLong() : uid;
                    key = keys.get(uid);
                    try {
                        handle(cmd, body, header);
                    } catch (IOException | RuntimeException unreadable) {
                        send(cmd, 0, 115, "");
                    }
                }
            } catch (Exception e) {
                close();
            }
        }

        void handle(int cmd, byte[] body, String header) throws Exception {
            if (cmd == HANDSHAKE) {
                handshake(body);
                return;
            }
            if (key != null && body.length > 0) {
                body = Rc4Cipher.rc4Crypt(body, key);
            }
            if (cmd == HEARTBEAT) {
                events.add("heartbeat");
                send(HEARTBEAT, 0, 0, "");
            } else if (cmd == LOGIN) {
                JsonObject login = json(body);
                events.add("login " + login.get("uid").getAsLong());
                logins.put(uid, this);
                JsonObject reply = new JsonObject();
                reply.addProperty("gid", "g" + gids.incrementAndGet());
                reply.addProperty("retcode", 0);
                send(LOGIN, 0, 0, reply.toString());
            } else if (cmd == SUBSCRIBE) {
                subscribe(body);
                send(SUBSCRIBE, 0, 0, "");
            } else if (cmd == BUSINESS) {
                business(json(body).getAsJsonObject("bus_buf"));
            } else if (cmd == PUSH_NOTICE) {
                JsonArray acks = json(body).getAsJsonArray("bus_buf");
                events.add("ack " + acks);
                send(PUSH_SUCCESS, 0, 0, acks.toString());
            } else {
                events.add("frame " + Integer.toHexString(cmd));
            }
        }

        void handshake(byte[] body) throws Exception {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            DataInputStream plain = new DataInputStream(new ByteArrayInputStream(
                    rsa.doFinal(body, 3, body.length - 3)));
            byte[] md5 = new byte[plain.readUnsignedShort()];
            plain.readFully(md5);
            byte[] nonce = new byte[plain.readUnsignedShort()];
            plain.readFully(nonce);
            if (!CommonUtils.md5Hex(uid + "::SALT_PLACEHOLDER").equals(new String(md5, StandardCharsets.US_ASCII))) {
                events.add("handshake refused");
                send(HANDSHAKE, 0, 1, "");
                return;
            }
            String sessionKey = UUID.randomUUID().toString().substring(0, 16);
            JsonObject reply = new JsonObject();
            reply.addProperty("key", sessionKey);
            writeFrame(HANDSHAKE, 0, 0, Rc4Cipher.rc4Crypt(reply.toString().getBytes(StandardCharsets.UTF_8),
                    new String(nonce, StandardCharsets.US_ASCII)));
            keys.put(uid, sessionKey);
            key = sessionKey;
            events.add("handshake " + uid);
        }

        void subscribe(byte[] body) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            int action = in.readUnsignedShort();
            String liveId = null;
            for (int i = 0; i < 4; i++) {
                byte[] field = new byte[in.readUnsignedShort()];
                in.readFully(field);
                liveId = new String(field, StandardCharsets.UTF_8);
            }
            if (action == 0x0200) {
                subscriptions.remove(liveId);
                events.add("unsubscribe " + liveId);
            } else {
                subscriptions.add(liveId);
                events.add((action == 0x0300 ? "resubscribe " : "subscribe ") + liveId);
            }
        }

        /** Replies {"b":{"id":id,"err":0}}; a message with a liveid also goes to its subscribers. */
        void business(JsonObject busBuf) {
            JsonObject b = busBuf.getAsJsonObject("b");
            String id = b == null || !b.has("id") ? "" : b.get("id").getAsString();
            events.add("send " + id);
            JsonObject replyB = new JsonObject();
            replyB.addProperty("id", id);
            replyB.addProperty("err", 0);
            JsonObject reply = new JsonObject();
            reply.add("b", replyB);
            send(BUSINESS, 0, 0, reply.toString());
            JsonElement liveId = busBuf.get("liveid");
            if (liveId != null && liveId.isJsonPrimitive()) {
                JsonObject copy = busBuf.deepCopy();
                copy.remove("gid");
                copy.remove("clientId");
                copy.getAsJsonObject("b").remove("id");
                publish(liveId.getAsString(), copy);
            }
        }

        void send(int cmd, int basic, int rescode, String text) {
            try {
                byte[] body = new byte[0];
                if (!text.isEmpty() && key == null) {
                    body = text.getBytes(StandardCharsets.UTF_8);
                } else if (!text.isEmpty()) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                        gzip.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                    body = Rc4Cipher.rc4Crypt(zipped.toByteArray(), key);
                }
                writeFrame(cmd, basic, rescode, body);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void writeFrame(int cmd, int basic, int rescode, byte[] body) throws IOException {
            byte[] header = ("{\"msg-id\":" + msgIds.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(0x89);
            out.writeShort(version);
            out.writeByte(basic);
            out.writeShort(cmd);
            out.writeShort((int) (msgIds.get() & 0x7fff));
            out.writeInt(0);
            out.writeInt((int) session);
            out.writeShort(rescode);
            out.writeShort(body.length);
            out.write(body);
            out.writeInt(header.length);
            out.write(header);
            socket.getOutputStream().write(bytes.toByteArray());
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** java ... app.conn.standin.ConnServer PORT: runs until stopped and prints each frame's event. */
    public static void main(String[] args) throws Exception {
        ConnServer server = new ConnServer(Integer.parseInt(args[0]));
        System.out.println("listening on 127.0.0.1:" + server.getPort());
        System.out.println("RSA-PREF PUBLIC_KEY=" + server.clientPublicKey() + " PUBLIC_ID=1");
        int shown = 0;
        while (true) {
            Thread.sleep(500);
            while (shown < server.events.size()) {
                System.out.println(server.events.get(shown++));
            }
        }
    }
}
