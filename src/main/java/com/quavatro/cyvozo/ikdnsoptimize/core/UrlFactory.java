package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * Gives the HTTP-DNS config URL, built anew for each fetch.
 */
public interface UrlFactory {
    String get();
}
