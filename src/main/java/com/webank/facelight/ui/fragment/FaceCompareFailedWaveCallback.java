/*
 * Turns a failed compare request into the fragment's error result once the wave animation ends. It
 * sets a fixed face code and a message built from the request error. It then copies code, message
 * and retry flag into the fragment's result data and reports the network error domain.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;
import com.webank.normal.tools.WLogger;

public class FaceCompareFailedWaveCallback implements DynamicWave.WaveAnimationListener {
    public final FaceCompareCallback parent;
    public final String message;
    public final int code;

    public FaceCompareFailedWaveCallback(FaceCompareCallback parent, String message, int code) {
        this.parent = parent;
        this.message = message;
        this.code = code;
    }

    @Override
    public void onAnimationEnd() {
        WLogger.w("FaceRecordFragment", "upload failed！" + this.message);
        FaceRecordFragment.setFaceCode(this.parent.fragment, "51100");
        // Code 404 with message "Not Found" is stored as "code=404,msg=Not Found".
        FaceRecordFragment.setFaceMsg(this.parent.fragment, "code=" + this.code + ",msg=" + this.message);
        FaceRecordFragment.getResultData(this.parent.fragment).putString("faceCode", FaceRecordFragment.getFaceCode(this.parent.fragment));
        FaceRecordFragment.getResultData(this.parent.fragment).putString("faceMsg", FaceRecordFragment.getFaceMsg(this.parent.fragment));
        // isRetry is not set here, so it carries whatever the fragment already held.
        FaceRecordFragment.getResultData(this.parent.fragment).putString("isRetry", FaceRecordFragment.getIsRetry(this.parent.fragment));
        // The three result entries are written before this call, so they are in place when it
        // runs.
        FaceRecordFragment.onCompareError(this.parent.fragment, "WBFaceErrorDomainCompareNetwork");
    }
}
