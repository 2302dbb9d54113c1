/*
 * Loads the default TLS context once, when the class loads.
 */
package com.wellara.core.network.utils;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * The platform's default TLS context.
 */
public final class SSLFactory {

    public static final SSLContext sslContext;

    static {
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm fails class initialization, so every later access to the class
            // fails too.
            throw new IllegalStateException(e);
        }
    }

    private SSLFactory() {
    }
}
