/*
 * Forwards to the AtomManager singleton. init takes the Application; getAtomBuilder returns the
 * shared builder; setUidSid sets user and session ids on it and calls build.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;

/**
 * The atom as the common service uses it.
 */
public class AtomInterface {

    public void init(Application application) {
        AtomManager.getInstance().initAtom(application);
    }

    public AtomManager.AtomBuilder getAtomBuilder() {
        return AtomManager.getInstance().getAtomBuilder();
    }

    public void setUidSid(String uid, String sid) {
        getAtomBuilder().setUidSid(uid, sid).build();
    }
}
