/*
 * Single-method supplier; SynchronizedProvider wraps one to cache its result.
 */
package framework.support.service.provider;

/**
 * Simple provider.
 */
public interface Provider<T> {
    T getImpl();
}
