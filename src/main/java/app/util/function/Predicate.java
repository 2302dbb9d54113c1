package app.util.function;

/**
 * A stand-in for {@link java.util.function.Predicate}.
 */
public interface Predicate<T> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param t the input argument
     * @return {@code true} if the input argument matches the predicate
     */
    boolean test(T t);
}
