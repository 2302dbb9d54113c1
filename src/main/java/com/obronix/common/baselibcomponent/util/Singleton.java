/*
 * Subclasses supply create(). get() uses double-checked locking on the volatile field, so after a
 * non-null result is stored, later calls skip the lock. A null result makes the next call create
 * again.
 */
package com.obronix.common.baselibcomponent.util;

/**
 * Lazily created single instance.
 */
public abstract class Singleton<T> {

    private volatile T instance;

    public abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
