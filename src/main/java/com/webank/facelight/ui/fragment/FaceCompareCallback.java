/*
 * Handles the reply to the face-compare upload request by closing any open loading dialog and
 * animating the fragment's wave to 50. It hands the reply to a wave listener that acts once the
 * animation ends. Failures are also tracked in analytics right away. The loading-dialog field it
 * clears is state shared with the rest of the fragment.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.LoadingDialog;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

import java.io.IOException;

public class FaceCompareCallback implements WeReq.Callback<GetFaceCompareResultMidMode.GetResultMidModeResponse> {
    public final FaceRecordFragment fragment;
    /**
     * Passed on unchanged to the fragment's onCompareSuccess by the success wave listener.
     */
    public final String value;

    public FaceCompareCallback(FaceRecordFragment fragment, String value) {
        this.fragment = fragment;
        this.value = value;
    }

    /**
     * Error type and exception are not read; only the code and message reach analytics and the
     * failure listener.
     */
    @Override
    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
        // Tracked at once as code, "+", message: code 500 with "timeout" gives "500+timeout". The
        // success path tracks only after its animation ends.
        WBSimpleAnalyticsService.trackCustomKVEvent(this.fragment.getActivity(), "facepage_upload_response", code + "+" + msg, null);
        if (FaceRecordFragment.getLoadingDialog(this.fragment) != null) {
            FaceRecordFragment.getLoadingDialog(this.fragment).dismiss();
            // Nulling the field after dismiss means any later check finds no dialog and skips a
            // second dismiss.
            FaceRecordFragment.setLoadingDialog(this.fragment, (LoadingDialog) null);
        }
        // Code and message are kept in the listener so they are still available when the animation
        // finishes.
        FaceRecordFragment.getWaveContainer(this.fragment).getDynamicWave().animateTo(50, new FaceCompareFailedWaveCallback(this, msg, code));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onSuccess(WeReq req, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        if (FaceRecordFragment.getLoadingDialog(this.fragment) != null) {
            FaceRecordFragment.getLoadingDialog(this.fragment).dismiss();
            FaceRecordFragment.setLoadingDialog(this.fragment, (LoadingDialog) null);
        }
        FaceRecordFragment.getWaveContainer(this.fragment).getDynamicWave().animateTo(50, new FaceCompareSuccessWaveCallback(this, response));
    }
}
