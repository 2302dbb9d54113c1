// Stand-in for the face-verify SDK's status holder (its verification modes).
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION, ACT
    }
}
