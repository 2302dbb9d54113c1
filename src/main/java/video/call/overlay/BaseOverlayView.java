/*
 * Abstract base for content shown in a floating window. Subclasses supply the View and its
 * WindowBounds, and createBounds builds those bounds from the context and the current display
 * size.
 */
package video.call.overlay;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseOverlayView {

    public Context context;
    public WindowManager windowManager;

    public BaseOverlayView(Context context) {
        this.context = context;
        // Taken from the application context, so it matches the WindowManager that OverlayWindow
        // uses to add and remove the view.
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public abstract View getView();

    public abstract WindowBounds getLayoutBounds();

    /**
     * x, y and height each pass through WindowBounds.dp. Width is the default display's width
     * minus WindowBounds.dp of xOffset, so it follows the display size at the time of the call.
     */
    public WindowBounds createBounds(int x, int y, int xOffset, int height) {
        WindowBounds bounds = new WindowBounds();
        bounds.x = WindowBounds.dp(context, x);
        bounds.y = WindowBounds.dp(context, y);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        bounds.width = size.x - WindowBounds.dp(context, xOffset);
        bounds.height = WindowBounds.dp(context, height);
        return bounds;
    }
}
