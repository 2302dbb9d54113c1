/*
 * Overlay content for an incoming call. It inflates a layout with hang-up and answer buttons,
 * fills it from VideoCallArgs and forwards taps to a CallActionListener. The layout is inflated
 * once and wrapped in a FrameLayout, but every getView call rebinds the data. For that reason
 * setArgs has to run before the first getView. The window bounds are fixed at construction.
 */
package video.call.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.videocall.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class VideoCallView extends BaseOverlayView implements View.OnClickListener {

    public final CallActionListener listener;
    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public VideoCallArgs args;
    public final WindowBounds bounds;

    public VideoCallView(Context context, CallActionListener listener) {
        super(context);
        this.listener = listener;
        // 16 and 30 become x and y, 32 is taken off the display width, and 124 becomes the height,
        // each through WindowBounds.dp.
        bounds = createBounds(16,30,32,124);
    }

    /**
     * 必须在getView前调用
     * @param args 入参
     */
    public void setArgs(VideoCallArgs args) {
        this.args = args;
    }


    public void inflateViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.video_call_layout, null);
        root.findViewById(R.id.iv_hang_up_phone).setOnClickListener(this);
        root.findViewById(R.id.iv_video_answer_phone).setOnClickListener(this);
        // A tap anywhere on the root other than the two buttons reaches the deeplink branch of
        // onClick.
        root.setOnClickListener(this);
        iconView = root.findViewById(R.id.img_user_icon);
        titleView = root.findViewById(R.id.tv_title);
        contentView = root.findViewById(R.id.tv_content);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(root);
        rootView = layout;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            inflateViews();
        }
        // Runs on every call, including the one inside OverlayWindow.hide, so args must be
        // non-null whenever the view is requested.
        bindData();
        return rootView;
    }

    public final void bindData() {
        titleView.setText(args.getTitle());
        // When desc is empty, the content view keeps whatever text it already showed.
        if (!TextUtils.isEmpty(args.getDesc())) {
            contentView.setText(args.getDesc());
        }
        if (!TextUtils.isEmpty(args.getIcon())) {

            // The bitmap is loaded first and then handed to Glide. Glide center-crops it, rounds
            // it by WindowBounds.dpToPx of 14, and falls back to the launcher icon on error.
            Bitmap bitmap = ImageLoader.loadBitmap(context,args.getIcon());
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.ic_launcher)
                    .transform(new CenterCrop(),new RoundedCorners(WindowBounds.dpToPx(context,14.0F)));
            iconView.setVisibility(View.VISIBLE);
            RequestManager request = Glide.with(iconView);
            request.applyDefaultRequestOptions(options);
            request.load(bitmap).into(iconView);
        } else {
            // GONE hides the image view and also frees its layout space.
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // A null listener makes every tap a no-op.
        if(listener == null){
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_hang_up_phone) {
            listener.onHangUp();
        } else if (id == R.id.iv_video_answer_phone) {
            listener.onAnswer();
        } else {
            // Root taps pass the deeplink unchanged, and it may be null if the argument was null.
            listener.onOpenDeeplink(args.getDeeplink());
        }
    }

    @Override
    public WindowBounds getLayoutBounds() {
        return bounds;
    }
}
