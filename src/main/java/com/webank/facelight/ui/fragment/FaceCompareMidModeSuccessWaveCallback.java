/*
 * Interprets the server's mid-mode compare response once the wave animation finishes. It copies
 * the response code and message onto the fragment and tracks them. It then reads the nested result
 * for the sign, both scores and the retry flag. Only a non-null response with a non-null result
 * and a face code of "0" reaches onCompareSuccess. Every other path ends in the server error
 * domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;

public class FaceCompareMidModeSuccessWaveCallback implements DynamicWave.WaveAnimationListener {
    public final FaceCompareMidModeCallback parent;
    /**
     * May be null; onAnimationEnd checks it before any field is read.
     */
    public final GetFaceCompareResultMidMode.GetResultMidModeResponse response;

    public FaceCompareMidModeSuccessWaveCallback(FaceCompareMidModeCallback parent, GetFaceCompareResultMidMode.GetResultMidModeResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onAnimationEnd() {
        if (response != null) {
            // Payload cast to the mid-mode result type; a null result is handled in the else
            // branch below.
            GetFaceCompareResultMidMode.Result result = (GetFaceCompareResultMidMode.Result) response.result;
            // Code and message are stored before the result check, so they stay set even when the
            // result is null.
            FaceRecordFragment.setFaceCode(this.parent.fragment, response.code);
            FaceRecordFragment.setFaceMsg(this.parent.fragment, response.msg);
            // Built from the stored values: code "0" with message "ok" is tracked as "0+ok".
            WBSimpleAnalyticsService.trackCustomKVEvent(this.parent.fragment.getActivity(), "facepage_upload_response", FaceRecordFragment.getFaceCode(this.parent.fragment) + "+" + FaceRecordFragment.getFaceMsg(this.parent.fragment), null);
            if (result != null) {
                WLogger.i("FaceRecordFragment", "Mid Mode upload  faceCode=" + FaceRecordFragment.getFaceCode(this.parent.fragment) + "; faceMsg=" + FaceRecordFragment.getFaceMsg(this.parent.fragment) + "; sign=" + result.sign + "; retry=" + result.retry);
                FaceRecordFragment.setSign(this.parent.fragment, result.sign);
                FaceRecordFragment.setLiveRate(this.parent.fragment, result.liveRate);
                FaceRecordFragment.setSimilarity(this.parent.fragment, result.similarity);
                // A missing score is replaced by a fixed placeholder text, so neither score stays
                // null once a result arrived.
                if (FaceRecordFragment.getLiveRate(this.parent.fragment) == null) {
                    FaceRecordFragment.setLiveRate(this.parent.fragment, "分数为空");
                }
                if (FaceRecordFragment.getSimilarity(this.parent.fragment) == null) {
                    FaceRecordFragment.setSimilarity(this.parent.fragment, "分数为空");
                }
                String str = result.retry;
                // A null retry value leaves the fragment's previous isRetry untouched instead of
                // clearing it.
                if (str != null) {
                    FaceRecordFragment.setIsRetry(this.parent.fragment, str);
                }
                if (FaceRecordFragment.getFaceCode(this.parent.fragment) != null) {
                    // Code "0" reports success and returns; code "1" only logs here and falls
                    // through to the server error with faceCode still "1".
                    if (FaceRecordFragment.getFaceCode(this.parent.fragment).equals("0")) {
                        WLogger.i("FaceRecordFragment", "Mid Mode verify success");
                        // The return below skips the error report at the end.
                        FaceRecordFragment.onCompareSuccess(this.parent.fragment, this.parent.value);
                        // success is handed to the fragment; no error domain is reported
                        return;
                    } else {
                        WLogger.i("FaceRecordFragment", "mid Mode verify failed!");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "Mid Mode upload failed! faceCode is null!");
                    // A null code is replaced by a fixed code so the error report carries one.
                    FaceRecordFragment.setFaceCode(this.parent.fragment, "51200");
                }
            } else {
                WLogger.e("FaceRecordFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + response.code + "; baseResponse.msg:" + response.msg);
                // Code and message keep the response's values here; only the sign is cleared.
                FaceRecordFragment.setSign(this.parent.fragment, null);
            }
        } else {
            WLogger.i("FaceRecordFragment", "mid Mode upload failed! baseResponse is null！");
            // With no response at all, code, message and sign are all set on this branch.
            FaceRecordFragment.setFaceCode(this.parent.fragment, "51200");
            FaceRecordFragment.setFaceMsg(this.parent.fragment, "返回baseResponse为空");
            FaceRecordFragment.setSign(this.parent.fragment, null);
        }
        // Reached on every path except a "0" code, including a non-"0" code with a complete
        // result.
        FaceRecordFragment.onCompareError(this.parent.fragment, "WBFaceErrorDomainCompareServer");
    }
}
