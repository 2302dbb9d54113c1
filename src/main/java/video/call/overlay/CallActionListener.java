/*
 * Callbacks a call overlay raises for its answer, hang-up and body taps.
 */
package video.call.overlay;

public interface CallActionListener {

    void onOpenDeeplink(String deeplink);

    void onAnswer();

    void onHangUp();
}
