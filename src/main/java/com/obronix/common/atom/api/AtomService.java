package com.obronix.common.atom.api;

import java.util.Map;

/**
 * The atom: the common parameters (device, version, session, ...) every Nvwa request carries.
 */
public interface AtomService {
    Map<String, String> getAtomParamsAsMap();
}
