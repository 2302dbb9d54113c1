package video.call.overlay;

import android.content.Context;

/**
 * Position and size of an overlay window, in pixels.
 */
public class WindowBounds {

    public int x;
    public int y;
    public int width;
    public int height;

    public static int dp(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
