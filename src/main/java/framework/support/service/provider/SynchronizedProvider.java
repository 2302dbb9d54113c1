/*
 * Caches the first non-null value from a delegate Provider; getImpl is synchronized, so concurrent
 * first calls do not both invoke the delegate.
 */
package framework.support.service.provider;

/**
 * Lazily retrieves instance from delegate provider
 * and caches it.
 */
public final class SynchronizedProvider<T> implements Provider<T> {
    public final Provider<? extends T> delegate;
    public T value;

    public SynchronizedProvider(Provider<? extends T> provider) {
        this.delegate = provider;
        this.value = null;
    }

    @Override
    public synchronized T getImpl() {
        // A null from the delegate is not cached, so the next call asks the delegate again.
        if (null == this.value) {
            this.value = this.delegate.getImpl();
        }
        return value;
    }
}
