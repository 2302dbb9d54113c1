package com.obronix.common.serviceinfo;

/**
 * Told about the service-info environment.
 */
public interface ServiceInfoStateCallback {
}
