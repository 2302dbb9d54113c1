package app.util.function;

/**
 * A stand-in for {@link java.util.function.Supplier}.
 */
public interface Supplier<T> {

    /** Gets a result. */
    T get();
}
