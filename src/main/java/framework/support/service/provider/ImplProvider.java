/*
 * Hands out the instance given at construction, the same object on every getImpl call.
 */
package framework.support.service.provider;

/**
 * Provides an instance made beforehand.
 */
public class ImplProvider<T> implements Provider<T> {

    private final T impl;

    public ImplProvider(T impl) {
        this.impl = impl;
    }

    @Override
    public T getImpl() {
        return impl;
    }
}
