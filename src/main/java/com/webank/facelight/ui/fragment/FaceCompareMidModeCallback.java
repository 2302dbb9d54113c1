/*
 * Receives the reply to the mid-mode face-compare request. Whether it fails or succeeds, it first
 * dismisses and clears the fragment's loading dialog. It then animates the wave to 50, passing a
 * mid-mode listener that handles the outcome once the animation ends. A failure is also reported
 * to analytics as soon as it arrives.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.LoadingDialog;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

import java.io.IOException;

public class FaceCompareMidModeCallback implements WeReq.Callback<GetFaceCompareResultMidMode.GetResultMidModeResponse> {
    public final FaceRecordFragment fragment;
    /**
     * Forwarded by the mid-mode success listener to the fragment's onCompareSuccess.
     */
    public final String value;

    public FaceCompareMidModeCallback(FaceRecordFragment fragment, String value) {
        this.fragment = fragment;
        this.value = value;
    }

    /**
     * Only code and message are used; the error type and exception are dropped.
     */
    @Override
    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException e) {
        // Event value is code, "+", message, e.g. 0 and "no network" give "0+no network".
        WBSimpleAnalyticsService.trackCustomKVEvent(this.fragment.getActivity(), "facepage_upload_response", code + "+" + msg, null);
        if (FaceRecordFragment.getLoadingDialog(this.fragment) != null) {
            FaceRecordFragment.getLoadingDialog(this.fragment).dismiss();
            // Cleared after dismiss so no other path dismisses the same dialog twice.
            FaceRecordFragment.setLoadingDialog(this.fragment, (LoadingDialog) null);
        }
        FaceRecordFragment.getWaveContainer(this.fragment).getDynamicWave().animateTo(50, new FaceCompareMidModeFailedWaveCallback(this, msg, code));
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
        // Dialog handling comes first, so the dialog is already gone when the animation starts.
        FaceRecordFragment.getWaveContainer(this.fragment).getDynamicWave().animateTo(50, new FaceCompareMidModeSuccessWaveCallback(this, response));
    }
}
