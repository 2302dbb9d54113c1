/*
 * Registers a Flutter method channel whose handler answers every call with notImplemented. At
 * attach time it reads an API key from the application's manifest meta-data. If that key is
 * non-empty, it passes the key to TencentLocationManagerOptions and logs that the key was set. The
 * handler is cleared again on detach.
 */
package app.location.txmap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LocationTxmapPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    /**
     * Returns null when there is no package manager, when the meta-data bundle is missing or when
     * the package lookup fails. Otherwise it returns the bundle's string for key, which is null
     * when the entry is absent.
     */
    public final String readMetaData(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        } else {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData == null) {
                    return null;
                }
                return info.metaData.getString(key);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_location_txmap_kernel");
        channel.setMethodCallHandler(this);

        String key = this.readMetaData(flutterPluginBinding.getApplicationContext(), "TXMAP_APIKEY");
        // Both null and empty values skip the call, so without the meta-data entry the location
        // options are left untouched.
        if (!TextUtils.isEmpty(key)) {
            TencentLocationManagerOptions.setKey(key);
            IKLog.i("InkeLocationTxmapKernelPlugin", "已配置腾讯定位apiKey");
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        result.notImplemented();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
