/*
 * Shows a dialog with an agreement message in which the two document titles are colored and
 * clickable, and each title opens its web page through InKeH5Activity. The constructor inflates
 * the layout, wires both buttons to onClick and calls setupAgreementText, which builds the spans
 * and turns off cancelling. The back key is swallowed in onKeyDown, onKeyUp and onBackPressed, so
 * the two buttons are the only ways out. setState switches the cancel label and the repeat text
 * between two layouts.
 */
package app.privacy;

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

import androidx.annotation.NonNull;

import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.sweetlove.R;

import app.webview.model.WebPageConfig;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public TextView confirmButton;
    public TextView cancelButton;
    public TextView repeatText;
    public TextView contentView;

    /**
     * Both titles must appear verbatim in agreementMessage, because setupAgreementText finds their
     * ranges with indexOf. A title missing from the message gives index -1, which setSpan does not
     * accept.
     */
    public String serviceAgreementTitle = "《同城甜爱服务协议》";
    public String privacyPolicyTitle = "《同城甜爱隐私政策》";
    /**
     * Built once at construction from the two title fields declared above, so assigning a title
     * later does not change this message.
     */
    public String agreementMessage = "感谢您使用同城甜爱，欢迎您点击查看" +
            serviceAgreementTitle + "和" + privacyPolicyTitle + "，如您同意，请点击“同意”并接受我们的服务，" +
            "感谢您的信任！";
    public ConfirmListener confirmListener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_privacy_tip);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // setOwnerActivity needs an Activity, so with any other kind of context the owner stays
        // unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content_header);
        // LinkMovementMethod lets the ClickableSpans set in setupAgreementText receive taps;
        // without it the titles would be colored but inert.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.btn_cancle);
        cancelButton.setOnClickListener(this);

        repeatText = (TextView) findViewById(R.id.text_repeat);

        // Must run after contentView has been found, because it writes the built text into it.
        setupAgreementText();
    }

    public interface ConfirmListener {
        /**
         * 同意
         */
        void onAgree(Dialog dialog);

        void onDisagree(Dialog dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (confirmListener != null) {
                // Confirm closes the dialog in both branches, and onAgree runs only after the
                // dismiss.
                this.dismiss();
                confirmListener.onAgree(this);
            } else {
                this.dismiss();
            }
        }

        // Cancel does not dismiss: the dialog stays up, and closing it is left to onDisagree.
        if (id == R.id.btn_cancle && confirmListener != null) {
            confirmListener.onDisagree(this);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK here and in onKeyUp, together with the empty onBackPressed, keeps
        // the back key from closing the dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // nothing to do .
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }


    public final void setupAgreementText() {
        SpannableStringBuilder msg = new SpannableStringBuilder(agreementMessage);

        // The range runs from the title's start to start plus its length, with the end exclusive.
        // For example, a title found at index 17 with length 10 is spanned from 17 to 27, brackets
        // included.
        int index1_start = agreementMessage.indexOf(serviceAgreementTitle);
        int index1_end = index1_start + serviceAgreementTitle.length();

        int index2_start = agreementMessage.indexOf(privacyPolicyTitle);
        int index2_end = index2_start + privacyPolicyTitle.length();

        // Two span objects are needed because one span instance marks only one range; setting the
        // same object again would move it.
        ForegroundColorSpan colorSpan_1 = new ForegroundColorSpan(Color.parseColor("#FD6791"));
        ForegroundColorSpan colorSpan_2 = new ForegroundColorSpan(Color.parseColor("#FD6791"));

        msg.setSpan(colorSpan_1, index1_start, index1_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg.setSpan(colorSpan_2, index2_start, index2_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlUserService = "https://www.app-site.example/ta/terms.html";
                openWebPage(urlUserService);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling super drops the ClickableSpan default of link color
                // and underline, so the color comes only from the ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String privacyPolicyService = "https://www.app-site.example/ta/privacy.html";
                openWebPage(privacyPolicyService);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        msg.setSpan(serviceAgreementSpan, index1_start, index1_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg.setSpan(privacyPolicySpan, index2_start, index2_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(msg);
        // A fully transparent highlight hides the background that LinkMovementMethod paints over a
        // tapped link.
        contentView.setHighlightColor(Color.parseColor("#00000000"));

        // With both of these off, neither the back key nor a tap outside can dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void openWebPage(String url) {
        WebPageConfig config = new WebPageConfig();
        config.url = url;
        config.needShowNativeTitleBar = true;
        config.onlyShowBack = true;
        InKeH5Activity.start(getContext(), config);
    }

    /**
     * Only states 1 and 2 change anything; any other value leaves the button text and the repeat
     * text visibility as they are.
     */
    public void setState(int state) {
        if (state == 1) {
            cancelButton.setText("再想想");
            repeatText.setVisibility(View.VISIBLE);

        } else if (state == 2) {
            cancelButton.setText("不同意并退出");
            repeatText.setVisibility(View.GONE);
        }
    }


}
