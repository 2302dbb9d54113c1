/*
 * Fetches the device's advertising identifiers through the MSA SDK and hands them to a listener
 * the caller supplies. A single shared instance loads a native library, registers a certificate
 * read from the app's assets on the first fetch, and starts the SDK with itself as listener on
 * each fetch. When the SDK answers in onSupport, the OAID, VAID and AAID go into a concurrent map,
 * which is passed to the most recently supplied updater.
 */
package com.talrivan.oaid;

import android.content.Context;

import androidx.annotation.Keep;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class LXIdentifierImpl implements IIdentifierListener {
    public final static String TAG = "LXIdentifierImpl";
    /**
     * 证书文件，保存在asset目录
     */
    public final static String ASSET_FILE_NAME_CERT = "com.talrivan.sweetlove.cert.pem";
    /**
     * mdid_msa_helper 版本号
     */
    public static final int HELPER_VERSION_CODE = 20210928;
    /**
     * 异步回调接口
     */
    public DevicesIdsUpdater mUpdater;
    /**
     * 证书是否已初始化
     */
    public boolean isCertInit = false;
    /**
     * 存取结果信息map
     */
    public final Map<String, String> mData;

    public static LXIdentifierImpl getInstance(){
        return LXIdentifierImpl.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final LXIdentifierImpl instance = new LXIdentifierImpl();

        public static LXIdentifierImpl getInstance() {
            return instance;
        }
    }

    /**
     * A host without the native library still gets an instance; the SDK then answers alone.
     */
    public LXIdentifierImpl() {
        try {
            System.loadLibrary("nllvm1632808251147706677");
        } catch (Throwable ignored) {
        }
        mData = new ConcurrentHashMap<>(4);
    }


    /**
     * 获取设备标识信息
     *
     * @param context   android 上下文
     * @param listener  异步回调接口
     * @return int InitSdk 的返回码
     */
    public int fetchDeviceIds(Context context, DevicesIdsUpdater listener) {
        // If InitCert returns false the flag stays false, so the next fetch reads the asset and
        // tries the certificate again.
        if (!isCertInit) {
            isCertInit = MdidSdkHelper.InitCert(context,
                    loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            MdidSdkHelper.setGlobalTimeout(5000);
        }
        // Only one updater is kept, so a second fetch before the SDK answers replaces the first
        // listener.
        mUpdater = listener;
        return MdidSdkHelper.InitSdk(context, false, this);
    }

    public Map<String, String> getData() {
        return mData;
    }

    /**
     * Lines are rejoined with a newline after each; any IOException, such as a missing asset,
     * yields an empty string instead.
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        try {
            InputStream is = context.getAssets().open(assetFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }

        // Earlier results are dropped so the map holds only this answer's three keys.
        if (!mData.isEmpty()) {
            mData.clear();
        }

        String oaid = idSupplier.getOAID();
        // Null IDs become empty strings because ConcurrentHashMap rejects null values.
        oaid = oaid == null ? "" : oaid;
        mData.put("oaid", oaid);
        String vaid = idSupplier.getVAID();
        vaid = vaid == null ? "" : vaid;
        mData.put("vaid", vaid);
        String aaid = idSupplier.getAAID();
        aaid = aaid == null ? "" : aaid;
        mData.put("aaid", aaid);
        if (mUpdater != null) {
            // The listener receives the live map, not a copy, so a later answer clears and refills
            // what it holds.
            mUpdater.onUpdate(mData);
        }
    }

    @Keep
    public interface DevicesIdsUpdater {
        void onUpdate(Map<String, String> ids);
    }
}
