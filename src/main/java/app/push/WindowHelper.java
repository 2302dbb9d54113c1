/*
 * Makes the activity's window draw its own transparent status bar and lay content out behind it.
 */
package app.push;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Sets up the launch window: drawn behind transparent system bars. */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag, the status bar color set next is not applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
