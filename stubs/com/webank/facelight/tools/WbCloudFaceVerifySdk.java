// Stand-in for the face-verify SDK: there is no face service, so a login with input data fails
// as "not verified" (without input data, as a parameter error), and a verification ends failed.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    public static final String DOMAIN_PARAMS = "WBFaceErrorDomainParams";
    public static final String DOMAIN_LOGIN = "WBFaceErrorDomainLoginServer";
    public static final String CODE_NOT_VERIFIED = "-2";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle extras, WbCloudFaceVeirfyLoginListner listener) {
        inputData = (InputData) extras.getSerializable("inputData");
        if (inputData == null) {
            listener.onLoginFailed(new WbFaceError(DOMAIN_PARAMS, "-1", "inputData is missing", "compareType"));
        } else {
            listener.onLoginFailed(notVerified());
        }
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(inputData == null ? null : inputData.orderNo, notVerified()));
    }

    private static WbFaceError notVerified() {
        return new WbFaceError(DOMAIN_LOGIN, CODE_NOT_VERIFIED, "not verified", "no face service");
    }

    public static class InputData implements Serializable {
        public final String orderNo;

        /**
         * Both constructors keep only orderNo and drop every other argument, while the SDK's real
         * InputData carries them into the login request.
         */
        public InputData(String userName, String idType, String idNo, String orderNo, String appId, String version,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.orderNo = orderNo;
        }

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.orderNo = orderNo;
        }
    }
}
