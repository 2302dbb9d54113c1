package com.obronix.common.baselibcomponent.util;

/**
 * Marker for classes whose members are read by name (JSON models, builders).
 */
public interface ProguardKeep {
}
