/*
 * Shows and hides one FloatView at a time as an overlay window. loadFloatView sets the view, show
 * takes its view and position and adds them to the WindowManager, and dismiss removes the view;
 * the isShowFloatView flag keeps each add paired with one removal. loadFloatView must be called
 * before show.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talrivan.videocall.R;

public class FloatWindowManager {

    private final WindowManager mWindowManager;
    private final Context mContext;

    /**
     * True between a show and the next dismiss, so the same view is never added twice, which
     * WindowManager rejects.
     */
    private boolean isShowFloatView;

    private FloatView mFloatView;


    public FloatWindowManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void loadFloatView(FloatView view) {
        // Takes the old view off the screen, if it is shown, before the reference to it is
        // replaced.
        if (mFloatView != null) {
            dismiss();
        }
        mFloatView = view;
    }

    public void dismiss() {
        if (isShowFloatView) {
            View view = mFloatView.getView();
            mWindowManager.removeViewImmediate(view);
            isShowFloatView = false;
        }
    }

    public void show() {
        if (!isShowFloatView) {
            View view = mFloatView.getView();
            FloatPosition position = mFloatView.getPosition();
            addFloatView(view, position);
            isShowFloatView = true;
        }
    }

    private void addFloatView(View view, FloatPosition position) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
        // take the system error type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = position.x;
        params.y = position.y;
        params.width = position.w;
        params.height = position.h;
        params.windowAnimations = R.style.notificationWindowAnimation;
        params.packageName = mContext.getPackageName();
        // The window takes no key focus, and touches outside it pass through to the windows
        // behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mWindowManager.addView(view, params);
    }
}
