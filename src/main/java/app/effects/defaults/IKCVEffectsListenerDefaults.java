/*
 * Holds static no-op bodies for four IKCVEffectsListener callbacks, each taking the listener plus
 * one string argument; none reads its arguments or returns a value.
 */
package app.effects.defaults;

import com.quavatro.inke.effects.IKCVEffectsListener;

public final class IKCVEffectsListenerDefaults {
    public static void onEffectPlayEnd(IKCVEffectsListener listener, String effectId) {
    }

    public static void onGamePlay(IKCVEffectsListener listener, String gameInfo) {
    }

    public static void onInfoReport(IKCVEffectsListener listener, String infoJson) {
    }

    public static void onTriggered(IKCVEffectsListener listener, String triggerData) {
    }
}
