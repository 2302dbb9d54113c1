/*
 * Static helpers used across the connection stack: state and argument checks, a monotonic clock,
 * network and channel housekeeping, a wrapping sequence counter, a per-user client id kept in
 * preferences, JSON message splitting and string helpers. The counter and the random source are
 * shared by the whole process.
 */
package app.net.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.encrypt.MD5Utils;
import com.wellara.conn.core.uint.UInt16;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.conn.InkeProtocol;
import app.link.manager.ConnectionManager;
import app.util.function.Consumer;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import net.renvatec.codes.ReplyCodes;

/**
 * Small helpers shared by the connection stack.
 */
public final class CommonUtils {

    /**
     * Shared by all callers; the atomic increment gives each call a distinct value until it wraps.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * The clock starts a day in, so "time since 0" checks never wait on a fresh start.
     */
    private static final long CLOCK_BASE = System.nanoTime() / 1_000_000L - 86_400_000L;

    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Monotonic milliseconds, independent of the Android clock.
     */
    public static long elapsedRealtime() {
        // Example: if the class loads when nanoTime is 5,000,000 ms, the base is 5,000,000 -
        // 86,400,000, so this returns about 86,400,000 at first and then grows by the elapsed
        // milliseconds.
        return System.nanoTime() / 1_000_000L - CLOCK_BASE;
    }

    public static boolean isNetworkAvailable() {
        Context context = ConnectionManager.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no context, no connectivity service or no active network, so an
        // unconfigured manager reads as offline.
        return info != null && info.isConnected();
    }

    public static void closeChannel(ChannelFuture future, String tag) {
        // A null future or one without a channel is ignored; close is asynchronous and its result
        // is not awaited.
        Channel channel = future == null ? null : future.channel();
        if (channel != null) {
            Logger.debug(tag, "close channel " + channel);
            channel.close();
        }
    }

    public static void cancelFuture(Future<?> future) {
        if (future != null) {
            // Passing true interrupts the task if it is already running.
            future.cancel(true);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static <T> void forEach(List<T> list, Consumer<T> consumer) {
        for (T item : list) {
            consumer.accept(item);
        }
    }

    public static UInt16 nextUInt16() {
        // The first call yields 1; the mask keeps only the counter's low bits within
        // UInt16.UINT16_MAX, so the value wraps instead of leaving the 16-bit range.
        return UInt16.ofInt(SEQ.incrementAndGet() & UInt16.UINT16_MAX);
    }

    /**
     * A random id made once per user and kept in the app's preferences.
     */
    public static synchronized String getOrCreateId(long uid) {
        // Needs ConnectionManager to hold a context, or this throws; synchronized so two first
        // calls for one uid cannot store two different ids.
        SharedPreferences prefs = ConnectionManager.getContext().getSharedPreferences("connection", Context.MODE_PRIVATE);
        String key = "client-id-" + uid;
        String id = prefs.getString(key, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a following call finds the id.
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * Hands each JSON object of the text on: a single object, or every object of an array. Text
     * that is empty or no JSON is only logged.
     */
    public static void parseJsonMessages(String text, Consumer<JSONObject> consumer) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Object value;
        try {
            value = new JSONTokener(text).nextValue();
        } catch (Exception e) {
            Logger.debug("CommonUtils", "not json: " + e.getMessage());
            return;
        }
        // Example: [{"a":1}, 2, {"b":2}] calls the consumer twice; array entries that are not
        // objects, and a top-level string or number, pass nothing on.
        if (value instanceof JSONObject) {
            consumer.accept((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    consumer.accept(item);
                }
            }
        }
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * True for a reply that carries the success code.
     */
    public static boolean isSpecialType(InkeProtocol msg) {
        return ReplyCodes.zeroCode.equals(msg.rescode);
    }

    public static String md5Hex(String text) {
        return MD5Utils.encode(text);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits by SecureRandom; a
            // length of 0 returns an empty string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
