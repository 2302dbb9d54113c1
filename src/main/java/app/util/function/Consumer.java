package app.util.function;

/**
 * A stand-in for {@link java.util.function.Consumer}.
 */
public interface Consumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}
