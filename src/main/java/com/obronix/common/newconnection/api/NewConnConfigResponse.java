/*
 * Typed result for the config refresh request; it adds nothing to ConnConfigResponse beyond the
 * ProguardKeep marker.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

import app.conn.config.ConnConfigResponse;

public class NewConnConfigResponse extends ConnConfigResponse implements ProguardKeep {
}
