package app.net.util;

import com.wellara.conn.core.uint.UInt16;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.function.Consumer;

/**
 * Small helpers shared by the connection stack.
 */
public final class CommonUtils {

    private static final AtomicInteger SEQ = new AtomicInteger();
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
        return System.nanoTime() / 1_000_000L - CLOCK_BASE;
    }

    public static void cancelFuture(Future<?> future) {
        if (future != null) {
            future.cancel(true);
        }
    }

    public static UInt16 nextUInt16() {
        return UInt16.ofInt(SEQ.incrementAndGet() & UInt16.UINT16_MAX);
    }

    public static <T> void forEach(List<T> list, Consumer<T> consumer) {
        for (T item : list) {
            consumer.accept(item);
        }
    }
}
