/*
 * Connects Flutter calls to the WeBank cloud face verification SDK. isValidIdCard turns a
 * lowercase x into uppercase and then checks the string against IdentifyCardValidate.
 * startFaceVerify builds the SDK input according to compareType, packs it into a Bundle with
 * display and upload options, and calls initSdk. Verification itself starts only from the
 * login-success callback, so initialization must succeed first. Each path through the callbacks
 * ends in exactly one success or error call on the MethodChannel.Result that was passed in.
 */
package com.talrivan.faceverify;

import android.app.Activity;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.IdentifyCardValidate;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FaceVerifyHelper {

    /**
     * 判断是否为有效的身份证
     */
    public static boolean isValidIdCard(String id) {

        // A null or empty id is rejected here, before any string method is called on it.
        if (id == null || id.length() == 0) {
            return false;
        }

        // Only a lowercase x is changed, so an id ending in 123x is validated as 123X.
        if (id.contains("x")) {
            id = id.replace('x', 'X');
        }

        // The id is valid only when the validator returns a string equal to the normalized id; any
        // other return value counts as invalid.
        return (IdentifyCardValidate.validate_effective(id).equals(id));
    }

    /**
     * 开始刷脸认证
     *
     * @param activity  用于提供context
     * @param faceId    idCard模式下使用
     * @param userName  用户的真实姓名
     * @param idType    用户的证件类型
     * @param idNo      用户的证件号码
     * @param orderNo   用户的订单号
     * @param appId     申请的appid
     * @param version   版本号
     * @param nonce     随机数
     * @param userId    用户id
     * @param sign      签名
     * @param mode      0表示REFLECTION，其他值表示ACT
     * @param keyLicence licence
     * @param compareType 支持none和idCard两种模式
     * @param result    刷脸结果回调
     */
    public static void startFaceVerify(Activity activity, String faceId, String userName, String idType,
                                 String idNo, String orderNo, String appId, String version, String nonce, String userId, String sign,
                                 int mode, String keyLicence, String compareType, MethodChannel.Result result) {

        // The switch below always overwrites this value: mode 0 gives REFLECTION, and any other
        // integer, such as 1 or -1, gives ACT.
        FaceVerifyStatus.Mode modeType = FaceVerifyStatus.Mode.REFLECTION;
        switch (mode) {
            case 0:
                modeType = FaceVerifyStatus.Mode.REFLECTION;
                break;
            default:
                modeType = FaceVerifyStatus.Mode.ACT;
                break;

        }
        Bundle extras = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = null;
        // compareType must be non-null. A value other than "none" or "idCard" leaves inputData
        // null, and that null is still placed in the bundle.
        if (compareType.equals("none")) {
            // In "none" mode the input is the user's name, ID type and ID number, and faceId is
            // ignored.
            inputData = new WbCloudFaceVerifySdk.InputData(userName,
                    idType,
                    idNo,
                    orderNo,
                    appId,
                    version,
                    nonce,
                    userId,
                    sign,
                    modeType,
                    keyLicence);

        }else if (compareType.equals("idCard")) {
            // In "idCard" mode the input is identified by faceId, so userName, idType and idNo go
            // unused.
            inputData = new WbCloudFaceVerifySdk.InputData(faceId,
                    orderNo,
                    appId,
                    version,
                    nonce,
                    userId,
                    sign,
                    modeType,
                    keyLicence);
        }

        extras.putSerializable("inputData", inputData);
        extras.putBoolean("showSuccessPage", true);
        extras.putBoolean("showFailPage", true);
        extras.putString("colorMode", "white");
        extras.putBoolean("videoUpload", true);
        extras.putBoolean("enableCloseEyes", false);
        extras.putBoolean("playVoice", true);
        extras.putString("compareType", compareType);

        // Initialization gets the application context, while verification is started later with
        // the Activity itself.
        WbCloudFaceVerifySdk.getInstance().initSdk(activity.getApplicationContext(), extras, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                // Verification starts only from inside the login-success callback; a failed login
                // goes to onLoginFailed instead and never reaches here.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult verifyResult) {
                        if (verifyResult != null) {
                            if (verifyResult.isSuccess()) {
                                // On success the Flutter side receives a map with isSuccess, sign,
                                // liveRate, similarity, orderNo and userImageString.
                                final Map<String, Object> returnMap = new HashMap<String, Object>();
                                returnMap.put("isSuccess", verifyResult.isSuccess());
                                returnMap.put("sign", verifyResult.getSign());
                                returnMap.put("liveRate", verifyResult.getLiveRate());
                                returnMap.put("similarity", verifyResult.getSimilarity());
                                returnMap.put("orderNo", verifyResult.getOrderNo());
                                returnMap.put("userImageString", verifyResult.getUserImageString());
                                result.success(returnMap);
                            } else {
                                WbFaceError error = verifyResult.getError();
                                if (error != null) {
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        String liveRate = "对比失败，liveRate=" + verifyResult.getLiveRate()
                                                + "; similarity=" + verifyResult.getSimilarity();
                                    }
                                    // The SDK's error code and description are passed through
                                    // unchanged, and the details argument is always null.
                                    result.error(error.getCode(), error.getDesc(), null);
                                } else {
                                    result.error("-1", "刷脸验证失败", null);
                                }
                            }
                        } else {
                            // A null verification result is reported with the same fallback code
                            // "-1" used when the error object is missing.
                            result.error("-1", "刷脸验证失败", null);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                if (error != null) {
                    // A login failure is reported with the SDK's own code when an error object is
                    // present, or with "-1" otherwise.
                    result.error(error.getCode(), error.getDesc(), null);
                } else {
                    result.error("-1", "登录刷脸失败", null);
                }
            }
        });
    }
}
