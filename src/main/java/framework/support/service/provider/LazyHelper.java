package framework.support.service.provider;

public final class LazyHelper {

    /**
     * Creates a new synchronized provider.
     */
    public static <T> Provider<T> lazy(Provider<? extends T> provider) {
        // Each call returns its own caching wrapper, so two wrappers over one provider cache
        // independently.
        return new SynchronizedProvider<>(provider);
    }
}
