/*
 * Asks the view itself whether it is attached to a window.
 */
package view.util.window;

import android.view.View;

public final class ViewWindowHelper {

    private ViewWindowHelper() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
