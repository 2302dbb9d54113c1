/*
 * Incoming video call banner: it inflates a layout with hang-up and answer buttons, fills it from
 * a VideoCallInfo and reports clicks to a CallListener. The view is built on the first getView
 * call and refreshed from the call info on every call, so setVideoInfo must come before the
 * manager's show or dismiss.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talrivan.videocall.R;

public class VideoCallFloatView extends FloatView implements View.OnClickListener {

    private final FloatPosition mFloatPosition;
    private final CallListener mCallListener;
    private ImageView mUserAvatar;
    private TextView mTitle;
    private TextView mContent;
    private View mFloatView;
    private VideoCallInfo mVideoCallInfo;

    public VideoCallFloatView(Context context, CallListener callListener) {
        super(context);
        this.mCallListener = callListener;
        // Position from dp values: x 16, y 30, width the screen width less 32, height 124.
        mFloatPosition = calculateWindowPoint(16, 30, 32, 124);
    }

    public void setVideoInfo(VideoCallInfo callInfo) {
        this.mVideoCallInfo = callInfo;
    }

    public void createFloatView() {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.video_call_layout, null);
        // Clicks on the two buttons and on the whole layout all reach onClick, which tells them
        // apart by id.
        customView.findViewById(R.id.iv_hang_up_phone).setOnClickListener(this);
        customView.findViewById(R.id.iv_video_answer_phone).setOnClickListener(this);
        customView.setOnClickListener(this);
        mUserAvatar = customView.findViewById(R.id.img_user_icon);
        mTitle = customView.findViewById(R.id.tv_title);
        mContent = customView.findViewById(R.id.tv_content);
        FrameLayout layout = new FrameLayout(mContext);
        layout.addView(customView);
        mFloatView = layout;
    }

    private void updateCallInfo() {
        mTitle.setText(mVideoCallInfo.getTitle());
        // An empty or null description leaves the text view's current content unchanged.
        if (!TextUtils.isEmpty(mVideoCallInfo.getContent())) {
            mContent.setText(mVideoCallInfo.getContent());
        }
        // With an icon, the bitmap is cropped to fill and rounded at 14 dp, falling back to the
        // launcher icon on error; without one the avatar is hidden.
        if (!TextUtils.isEmpty(mVideoCallInfo.getIcon())) {
            Bitmap bitmap = BitmapUtil.getLargeIcon(mContext, mVideoCallInfo.getIcon());
            RequestOptions requestOptions = new RequestOptions().error(R.mipmap.ic_launcher)
                    .transform(new CenterCrop(), new RoundedCorners(FloatPosition.dp2px(mContext, 14.0F)));
            mUserAvatar.setVisibility(View.VISIBLE);
            Glide.with(mUserAvatar)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(bitmap)
                    .into(mUserAvatar);
        } else {
            mUserAvatar.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        if (mFloatView == null) {
            createFloatView();
        }
        // Runs on every fetch, including when the manager fetches the view only to remove it.
        updateCallInfo();
        return mFloatView;
    }

    @Override
    public FloatPosition getPosition() {
        return mFloatPosition;
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored.
        if (mCallListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_hang_up_phone) {
            mCallListener.onHangUp();
        } else if (id == R.id.iv_video_answer_phone) {
            mCallListener.onAnswer();
        } else {
            // Any other id, here the root layout, passes the call's deep link to the listener.
            mCallListener.onContentClick(mVideoCallInfo.getDeepLink());
        }
    }
}
