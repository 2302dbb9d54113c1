package com.obronix.common.baselibcomponent.base;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * Base of the JSON data models sent and received.
 */
public class BaseDataEntity implements ProguardKeep {
}
