/*
 * Base for content shown in a floating system window: a subclass supplies the view and its
 * FloatPosition, and calculateWindowPoint turns dp margins and a height into pixel values using
 * the display width.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatView {
    protected Context mContext;

    private WindowManager mWindowManager;

    public FloatView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * x comes from the first argument and y from the second, each converted by dp2px; on a
     * 1080-pixel-wide display, w is 1080 minus dp2px(marginRight).
     */
    FloatPosition calculateWindowPoint(int marginTop, int marginLeft, int marginRight, int height) {
        FloatPosition mPosition = new FloatPosition();
        mPosition.x = FloatPosition.dp2px(mContext, marginTop);
        mPosition.y = FloatPosition.dp2px(mContext, marginLeft);
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);
        mPosition.w = point.x - FloatPosition.dp2px(mContext, marginRight);
        mPosition.h = FloatPosition.dp2px(mContext, height);
        return mPosition;
    }

    abstract FloatPosition getPosition();

    abstract View getView();
}
