/*
 * Shows a consent dialog whose text contains two highlighted, clickable document titles, and each
 * title opens a web page in InKeH5Activity. The constructor inflates the layout, wires both
 * buttons to onClick, and then calls initData, which builds the styled text and blocks cancelling
 * by touch or by the back key. Callers register an OnConfirmListener to learn the outcome and may
 * call setRepeat to change the cancel button's wording. Confirm dismisses the dialog itself, while
 * cancel leaves dismissal to the listener.
 */
package com.talrivan.cupid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.webview.InKeH5Activity;
import app.webview.model.WebPageConfig;

/**
 * 隐私政策确认弹出框
 */

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    //标题
    protected TextView txt_title;
    //内容
    protected TextView txt_content;
    //确认|取消按钮
    protected TextView btn_confirm, btn_cancle;
    protected TextView text_repeat;
    protected OnConfirmListener mOnConfirmListener;

    private String privacy1 = "《同城甜爱服务协议》";
    private String privacy2 = "《同城甜爱隐私政策》";
    /**
     * content embeds both titles, so the indexOf calls in initData find them; if a title were
     * missing, indexOf would return -1 and setSpan would throw.
     */
    private String content = "感谢您使用同城甜爱，欢迎您点击查看" + privacy1 + "和" + privacy2 + "，如您同意，请点击“同意”并接受我们的服务，感谢您的信任！";

    /**
     * onConfirm runs after the dialog has been dismissed; onCancel runs while the dialog is still
     * showing.
     */
    public interface OnConfirmListener {
        void onConfirm(Dialog tipDialog);

        void onCancel(Dialog tipDialog);
    }

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_privacy_tip);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);

        // The owner activity is set only when the context is an Activity; any other context leaves
        // it unset.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }

        txt_title = findViewById(R.id.tv_title);
        txt_content = findViewById(R.id.txt_content_header);
        // LinkMovementMethod is what lets the ClickableSpans set in initData receive taps.
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        btn_cancle = findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(this);

        text_repeat = findViewById(R.id.text_repeat);
        // Runs last because it writes into txt_content, which must already have been found.
        initData();
    }

    private void initData() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
//      获取“《同城甜爱服务协议》”和“《同城甜爱隐私政策》”的起始位置
        int startIndex1 = content.indexOf(privacy1);
        // End indexes are exclusive, to match SPAN_EXCLUSIVE_EXCLUSIVE, so each span covers
        // exactly one title, brackets included.
        int endIndex1 = startIndex1 + privacy1.length();
        int startIndex2 = content.indexOf(privacy2);
        int endIndex2 = startIndex2 + privacy2.length();
//      “《同城甜爱服务协议》”的字体颜色
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FD6791"));
//      “《同城甜爱隐私政策》”的字体颜色
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FD6791"));
//      为起始和结束位置设置字体颜色
        stringBuilder.setSpan(colorSpan1, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan2, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWeb("https://www.sample-host.example/ta/terms.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super also skips the default link color, so the
                // ForegroundColorSpan color is the one shown.
                ds.setUnderlineText(false);  //去掉下划线
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWeb("https://www.sample-host.example/ta/privacy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        stringBuilder.setSpan(clickableSpan1, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(clickableSpan2, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_content.setText(stringBuilder);
        // A fully transparent highlight hides the background that LinkMovementMethod paints on a
        // tapped span.
        txt_content.setHighlightColor(Color.parseColor("#00000000"));

        // With the back-key overrides below, the dialog can close only through the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Opens the page with a native title bar that shows only a back control, started from the
     * dialog's own context.
     */
    private void openWeb(String url) {
        WebPageConfig params = new WebPageConfig();
        params.url = url;
        params.needShowNativeTitleBar = true;
        params.onlyShowBack = true;
        InKeH5Activity.start(this.getContext(), params);
    }

    /**
     * Any value other than 1 or 2 leaves the button text and the hint's visibility unchanged.
     */
    public void setRepeat(int repeat) {
        if (repeat == 1) {
            btn_cancle.setText("再想想");
            text_repeat.setVisibility(View.VISIBLE);
        } else if (repeat == 2) {
            btn_cancle.setText("不同意并退出");
            text_repeat.setVisibility(View.GONE);
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {
            if (mOnConfirmListener != null) {
                // Dismissed before the callback, so the listener sees a closed dialog; without a
                // listener, confirm still dismisses.
                dismiss();
                mOnConfirmListener.onConfirm(this);
            } else {
                dismiss();
            }
        }
        // Cancel never dismisses here; with no listener set, tapping it does nothing.
        if (id == R.id.btn_cancle) {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onCancel(this);
            }
        }
    }

    /**
     * 拦截返回键，禁止通过返回键关闭对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK on both key down and key up keeps the event away from the default
        // dismissal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 同样拦截返回键的抬起事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Left empty so that a back press never cancels the dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
