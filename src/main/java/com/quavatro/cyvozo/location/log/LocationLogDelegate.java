package com.quavatro.cyvozo.location.log;

/**
 * Receives the location library's log lines.
 */
public interface LocationLogDelegate {
    void locationLog(String msg);
}
