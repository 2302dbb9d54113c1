// Stand-in for the face-verify SDK's result: the stand-in only makes failed ones.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
    private final String orderNo;
    private final WbFaceError error;

    public WbFaceVerifyResult(String orderNo, WbFaceError error) {
        this.orderNo = orderNo;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Null here, like the scores and image below; the SDK fills them.
     */
    public String getSign() {
        return null;
    }

    public String getLiveRate() {
        return null;
    }

    public String getSimilarity() {
        return null;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserImageString() {
        return null;
    }

    public WbFaceError getError() {
        return error;
    }
}
