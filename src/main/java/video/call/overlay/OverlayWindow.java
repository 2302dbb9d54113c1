/*
 * Holds one BaseOverlayView and adds its View to the WindowManager at the view's bounds as a
 * floating overlay. The attached flag makes repeated show or hide calls no-ops. setView hides the
 * current view before swapping, so a replaced view is not left on screen. setView must come before
 * show, because show reads the view's content and bounds.
 */
package video.call.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talrivan.videocall.R;

public class OverlayWindow {

    public final Context context;
    public final WindowManager windowManager;
    /**
     * Set only after addView returns. If addView throws, the flag stays false.
     */
    public boolean attached;
    public BaseOverlayView view;

    public OverlayWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void setView(BaseOverlayView view) {
        if (this.view != null) {
            // Removes the old view while this.view still refers to it.
            hide();
        }
        this.view = view;
    }

    public void show() {
        if (!attached) {
            addToWindow(view.getView(), view.getLayoutBounds());
            attached = true;
        }
    }

    public void hide() {
        if (attached) {
            // Must remove the same View instance that was added. VideoCallView returns its cached
            // root, so the instances match.
            windowManager.removeViewImmediate(view.getView());
            attached = false;
        }
    }

    public final void addToWindow(View view, WindowBounds bounds) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows. Older
        // releases fall back to TYPE_SYSTEM_ERROR.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = bounds.x;
        params.y = bounds.y;
        params.width = bounds.width;
        params.height = bounds.height;
        params.windowAnimations = R.style.notificationWindowAnimation;
        params.packageName = context.getPackageName();
        // Not focusable and not touch-modal, so key events and touches outside the overlay go to
        // whatever is underneath. Layout-in-screen places x/y against the whole screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        windowManager.addView(view, params);
    }
}
