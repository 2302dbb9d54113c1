/*
 * Supplies static no-op bodies for three AtomManager.AtomObserver callbacks; each takes the
 * observer and one identifier string and ignores both.
 */
package app.atom.defaults;

import com.quavatro.cyvozo.atom.AtomManager;

public final class AtomObserverDefaults {
    public static void onOaidAcquired(AtomManager.AtomObserver observer, String oaid) {
    }

    public static void onSmidAcquired(AtomManager.AtomObserver observer, String smid) {
    }

    public static void onUidUpdated(AtomManager.AtomObserver observer, String uid) {
    }
}
