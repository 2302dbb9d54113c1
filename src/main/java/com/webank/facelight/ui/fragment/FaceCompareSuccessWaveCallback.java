/*
 * Processes the server's compare response after the wave animation ends, on behalf of the plain
 * compare callback. It stores code and message on the fragment, tracks them, then takes the sign,
 * scores and retry flag from the nested result. Success needs a response, a result and face code
 * "0", which calls onCompareSuccess. All other cases fall through to the server error domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

public class FaceCompareSuccessWaveCallback implements DynamicWave.WaveAnimationListener {
    public final FaceCompareCallback parent;
    /**
     * Can be null; checked first in onAnimationEnd.
     */
    public final GetFaceCompareResultMidMode.GetResultMidModeResponse response;

    public FaceCompareSuccessWaveCallback(FaceCompareCallback parent, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onAnimationEnd() {
        if (response != null) {
            // Cast of the response payload; it is null-checked before its fields are read.
            GetFaceCompareResultMidMode.Result result = (GetFaceCompareResultMidMode.Result) response.result;
            // Set before the result is examined, so a null result still leaves the response's code
            // and message on the fragment.
            FaceRecordFragment.setFaceCode(this.parent.fragment, response.code);
            FaceRecordFragment.setFaceMsg(this.parent.fragment, response.msg);
            // Event value joins the stored code and message: "2" and "mismatch" give "2+mismatch".
            WBSimpleAnalyticsService.trackCustomKVEvent(this.parent.fragment.getActivity(), "facepage_upload_response", FaceRecordFragment.getFaceCode(this.parent.fragment) + "+" + FaceRecordFragment.getFaceMsg(this.parent.fragment), null);
            if (result != null) {
                WLogger.i("FaceRecordFragment", "Mid Mode upload  faceCode=" + FaceRecordFragment.getFaceCode(this.parent.fragment) + "; faceMsg=" + FaceRecordFragment.getFaceMsg(this.parent.fragment) + "; sign=" + result.sign + "; retry=" + result.retry);
                FaceRecordFragment.setSign(this.parent.fragment, result.sign);
                FaceRecordFragment.setLiveRate(this.parent.fragment, result.liveRate);
                FaceRecordFragment.setSimilarity(this.parent.fragment, result.similarity);
                // Null scores become a fixed placeholder text so later readers get a string rather
                // than null.
                if (FaceRecordFragment.getLiveRate(this.parent.fragment) == null) {
                    FaceRecordFragment.setLiveRate(this.parent.fragment, "分数为空");
                }
                if (FaceRecordFragment.getSimilarity(this.parent.fragment) == null) {
                    FaceRecordFragment.setSimilarity(this.parent.fragment, "分数为空");
                }
                String str = result.retry;
                // Only a non-null retry value overwrites isRetry; otherwise the earlier value
                // stays.
                if (str != null) {
                    FaceRecordFragment.setIsRetry(this.parent.fragment, str);
                }
                if (FaceRecordFragment.getFaceCode(this.parent.fragment) != null) {
                    // Example trace: code "0" calls onCompareSuccess and returns; code "2" logs
                    // and continues to the server error with faceCode "2".
                    if (FaceRecordFragment.getFaceCode(this.parent.fragment).equals("0")) {
                        WLogger.i("FaceRecordFragment", "Mid Mode verify success");
                        // Returning here is what keeps success from also being reported as an
                        // error below.
                        FaceRecordFragment.onCompareSuccess(this.parent.fragment, this.parent.value);
                        // success is handed to the fragment; no error domain is reported
                        return;
                    } else {
                        WLogger.i("FaceRecordFragment", "mid Mode verify failed!");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    // A null code is replaced by a fixed code before the error is reported.
                    FaceRecordFragment.setFaceCode(this.parent.fragment, "51200");
                }
            } else {
                WLogger.e("FaceRecordFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + response.code + "; baseResponse.msg:" + response.msg);
                // The sign is cleared, while code and message keep what the response carried.
                FaceRecordFragment.setSign(this.parent.fragment, null);
            }
        } else {
            WLogger.i("FaceRecordFragment", "mid Mode upload failed! baseResponse is null！");
            // No response means no code or message arrived, so both are filled in here along with
            // a null sign.
            FaceRecordFragment.setFaceCode(this.parent.fragment, "51200");
            FaceRecordFragment.setFaceMsg(this.parent.fragment, "返回baseResponse为空");
            FaceRecordFragment.setSign(this.parent.fragment, null);
        }
        // Every path that did not return on code "0" ends here.
        FaceRecordFragment.onCompareError(this.parent.fragment, "WBFaceErrorDomainCompareServer");
    }
}
