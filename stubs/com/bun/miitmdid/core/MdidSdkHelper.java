// Stand-in for the MSA OAID SDK: the OAID comes from the app's vendor source (oaid.source), on a
// worker thread; no vendor and app ids are read. The ids arrive through the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import oaid.source.OaidManager;

public final class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20210928;
    public static final int INFO_DELAYED = 1008614;

    private MdidSdkHelper() {
    }

    public static boolean InitCert(Context context, String pem) {
        return !TextUtils.isEmpty(pem);
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            String oaid = OaidManager.getInstance().getOaid(app);
            listener.onSupport(new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return null;
                }

                @Override
                public String getAAID() {
                    return null;
                }
            });
        }, "msa-ids").start();
        return INFO_DELAYED;
    }
}
