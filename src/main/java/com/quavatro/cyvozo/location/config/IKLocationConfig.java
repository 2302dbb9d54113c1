package com.quavatro.cyvozo.location.config;

/**
 * Settings handed to every locator at init.
 */
public class IKLocationConfig {
    /** Key of the third-party location service. */
    public String apiKey;
    /** Request timeout in milliseconds. */
    public int httpTimeOut;
}
