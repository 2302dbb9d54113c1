package app.util.function;

/**
 * A minimal subset of {@link java.util.Objects}.
 */
public final class Objects {

    /**
     * Returns {@code true} if the arguments are equal to each other and
     * {@code false} otherwise. Two null arguments are considered equal.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        // The identity check makes two nulls equal without calling equals; otherwise a's own
        // equals decides, so swapping arguments matters for asymmetric equals.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a {@code NullPointerException} otherwise.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /** Returns the hash code of a non-{@code null} argument and 0 for a {@code null} argument. */
    public static int hashCodeOf(Object o) {
        return o != null ? o.hashCode() : 0;
    }
}
