/*
 * Connects a Flutter method channel to the IKLocationManager singleton. onMethodCall maps each
 * call name to a query, a setting change or a location request, and asynchronous requests answer
 * their Result later from a listener callback. replyLocation turns an IKLocation into the
 * string-keyed map sent back to Dart. appContext comes from onAttachedToEngine, while the activity
 * and its binding come and go with the activity callbacks, and permission requests need both.
 * Concurrent permission requests queue in pendingResults, and one shared listener answers them all
 * when the system dialog returns.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavatro.cyvozo.location.IKLocationManager;
import com.quavatro.cyvozo.location.config.IKLocationConfig;
import com.quavatro.cyvozo.location.listener.IKLocationUpdateListener;
import com.quavatro.cyvozo.location.model.IKLocation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Request code that marks the plugin's permission dialog; the listener ignores results that
     * carry any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 5371;

    /**
     * Results waiting for the permission dialog, guarded by synchronizing on this list. A
     * non-empty list means a dialog is already pending, so new requests only join it.
     */
    public final List<MethodChannel.Result> pendingResults = new ArrayList<>();

    /**
     * Held weakly so the plugin does not keep an activity alive; set to null on detach.
     */
    public WeakReference<Activity> activityRef;
    public ActivityPluginBinding activityBinding;
    /**
     * Used to register the permission listener only when activityBinding is null.
     */
    public PluginRegistry.Registrar registrar;
    /**
     * Created by the first permission request that needs it and reused afterwards; it is added
     * again to each newly attached activity binding.
     */
    public PluginRegistry.RequestPermissionsResultListener permissionListener;
    public MethodChannel channel;
    public Context appContext;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        appContext = flutterPluginBinding.getApplicationContext();
        // An existing channel is kept, so attaching the same plugin object again does not build a
        // second one.
        if (this.channel == null) {
            this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_location");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        this.activityRef = new WeakReference<>(activity);
        activityBinding = binding;
        // A listener made for an earlier activity hears this one's answers too.
        if (permissionListener != null) {
            binding.addRequestPermissionsResultListener(permissionListener);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activityRef = null;
        activityBinding = null;
    }



    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        final String method = call.method;
        if (TextUtils.isEmpty(method)) {
            // A null or empty method name gets error code "-1" rather than notImplemented.
            result.error(String.valueOf(-1), "Bad method call!", "method is miss or null!");
            return;
        }
        switch (method) {
            case "isLocationServiceEnable":
                // 判断App是否允许使用GPS设备
                isLocationServiceEnabled(result);
                break;
            case "requestLocationService":
                // Replies null at once; the outcome of the service request is not reported back.
                requestLocationService();
                result.success(null);
                break;
            case "updateThirdPartLocation":
            case "updateLocation":
            case "updateAMapLocation":
                // update third-party location info
                requestThirdPartyLocation(result);
                break;
            case "updateSystemLocation":
                // update system location info
                requestSystemLocation(result);
                break;
            case "location": {
                // 获取最后一次数据
                IKLocation location = IKLocationManager.getInstance().getLastKnownThirdPartyLocation();
                // No new fix is requested, and a null cached location becomes the error reply in
                // replyLocation.
                replyLocation(result, location);
                break;
            }
            case "isLocationAuthorizationEnable":
            case "hasLocationPermission":
                //判断主动权限是否获取
                boolean hasPermission = IKLocationManager.getInstance().hasLooseLocationPermission() ||
                        IKLocationManager.getInstance().hasStrictLocationPermission();
                // True when either the loose or the strict check passes, whereas
                // requestLocationPermission checks only ACCESS_FINE_LOCATION.
                result.success(hasPermission);
                break;
            case "requestLocationAuthorization":
            case "requestLocationPermission":
                requestLocationPermission(result);
                break;
            case "init":
                initLocation(call, result);
                break;
            case "currentThirdPartLocationService": {
                String serviceName = IKLocationManager.getInstance().getCurrentThirdPartyLocatorName();
                result.success(serviceName);
                break;
            }
            case "availableThirdPartLocationService": {
                Set<String> serviceNameSet = IKLocationManager.getInstance().getAllThirdPartyLocatorNames();
                // The set is copied into an ArrayList, a type the standard method codec can
                // encode.
                result.success(new ArrayList<>(serviceNameSet));
                break;
            }
            case "switchThirdPartLocationService": {
                // A missing or non-String argument, or a switch the manager refuses, answers false
                // instead of an error.
                Object objServiceName = call.argument("service");
                if (objServiceName instanceof String) {
                    if (IKLocationManager.getInstance().switchThirdPartyLocator((String) objServiceName)) {
                        result.success(true);
                        return;
                    }
                }
                result.success(false);
                break;
            }
            case "setLocationEnable": {
                // The whole argument must be a Boolean. Null answers an error with an empty code,
                // and a value of another type makes the cast throw.
                Boolean enableLocation = (Boolean) call.arguments;
                if (enableLocation == null) {
                    result.error("", "argument is null", "argument is null");
                    return;
                }
                IKLocationManager.getInstance().setEnable(enableLocation);
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Builds a fresh config on each call. Only apiKey and timeoutLimit come from the arguments,
     * and the other fields keep the IKLocationConfig defaults. The manager is initialised before
     * the preferred locator is switched, and the call answers true even if that switch fails.
     */
    public final void initLocation(MethodCall call, MethodChannel.Result result) {
        IKLocationConfig currentConfig = new IKLocationConfig();

        String apiKey = call.argument("apiKey");
        if (!TextUtils.isEmpty(apiKey)) {
            currentConfig.apiKey = apiKey;
        }

        Object timeoutLimit = call.argument("timeoutLimit");
        if (timeoutLimit instanceof Number) {
            // timeoutLimit is in seconds and httpTimeOut in milliseconds: 15 gives 15000, and 2.5
            // is truncated by longValue to 2, giving 2000.
            currentConfig.httpTimeOut = (int)(((Number) timeoutLimit).longValue() * 1000);
        }
        // 参数缺失
        if (appContext == null) {
            result.error(String.valueOf(-1), "params error!", "appContext is null!");
            return;
        }
        IKLocationManager.getInstance().init(appContext, currentConfig, new LocationLogBridge());

        // The optional string resource DEFAULT_LOCATION_SERVICE names the preferred locator. It is
        // lower-cased with the default locale, so a value "Name" is tried as "name".
        String serviceName = ResourceStrings.getStringResource(appContext, "DEFAULT_LOCATION_SERVICE");
        if (!TextUtils.isEmpty(serviceName)) {
            String serviceNameTo = serviceName.toLowerCase(Locale.getDefault());
            if (!IKLocationManager.getInstance().switchThirdPartyLocator(serviceNameTo)) {
                PluginLog.logInfo("init --> can't switch to preferred locator whose name is " + serviceNameTo);
            }
        }
        result.success(true);
    }

    /**
     * Sends a map of eleven fields, three of them under keys that differ from the field names:
     * originCountry goes out as countryCode, cityCode as citycode and adCode as adcode. A null
     * location answers error code "-1" instead.
     */
    public final void replyLocation(MethodChannel.Result result, IKLocation loc) {
        if (loc == null) {
            result.error(String.valueOf(-1),
                    "Location result is null!", "Get Location failed.Permission denied or other error!");
        } else {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("longitude", loc.longitude);
            retMap.put("latitude", loc.latitude);
            retMap.put("city", loc.city);
            retMap.put("countryCode", loc.originCountry);
            retMap.put("country", loc.country);
            retMap.put("province", loc.province);
            retMap.put("district", loc.district);
            retMap.put("citycode", loc.cityCode);
            retMap.put("adcode", loc.adCode);
            retMap.put("street", loc.street);
            retMap.put("locationSource", loc.locationSource);
            result.success(retMap);
        }
    }

    /**
     * 判断App是否允许使用GPS
     *
     * @param result 结果
     */
    public final void isLocationServiceEnabled(MethodChannel.Result result) {
        // Without a context the reply is an error with an empty code.
        if (appContext == null) {
            result.error("", "android context = null", "");
            return;
        }
        result.success(IKLocationManager.getInstance().isLocationServiceEnable(appContext));
    }

    public final void requestLocationService() {
        IKLocationManager.getInstance().requestLocationService();
    }

    /**
     * Answers false when no live activity is attached and true at once when fine location is
     * already granted. Otherwise it queues result and shows the system dialog, or joins one
     * already shown.
     */
    public final void requestLocationPermission(final MethodChannel.Result result) {

        Activity activity = (activityRef == null) ? null : activityRef.get();
        if ((activity == null) || activity.isFinishing()) {
            PluginLog.logError("requestLocationPermission --> activity is null or is finishing");
            result.success(false);
            return;
        }

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            result.success(true);
            return;
        }

        synchronized (pendingResults) {
            // Only the first waiter starts the dialog; later callers are answered by the same
            // callback.
            if (pendingResults.isEmpty()) {
                ActivityPluginBinding aBinding = activityBinding;
                PluginRegistry.Registrar reg = registrar;
                // With neither a binding nor a registrar the result could never be heard, so the
                // caller is answered false instead of being queued.
                if ((aBinding == null) && (reg == null)) {
                    PluginLog.logError("requestLocationPermission --> mActivityBinding && register == null");
                    result.success(false);
                    return;
                }
                // The listener is made once per plugin object and kept across requests and
                // activities.
                if (permissionListener == null) {
                    permissionListener = new PluginRegistry.RequestPermissionsResultListener() {
                        @Override
                        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            boolean hasAuthorized = false;
                            if ((requestCode == REQUEST_PERMISSION_CODE)) {
                                // Only the first entry matters because a single permission was
                                // requested; an empty grantResults array counts as denied.
                                hasAuthorized = ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                                synchronized (pendingResults) {
                                    for (MethodChannel.Result r : pendingResults) {
                                        if (r != null) {
                                            r.success(hasAuthorized);
                                        }
                                    }
                                    // Clearing lets the next request open a new dialog.
                                    pendingResults.clear();
                                }
                            }
                            // Returning false leaves the result unclaimed, so other registered
                            // listeners still receive it.
                            return false;
                        }
                    };
                    if (aBinding != null) {
                        aBinding.addRequestPermissionsResultListener(permissionListener);
                    } else {
                        reg.addRequestPermissionsResultListener(permissionListener);
                    }
                }
                // Queued before the dialog starts. The callback locks the same list, so it cannot
                // drain the list before this result is in it.
                pendingResults.add(result);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_CODE);
            } else {
                pendingResults.add(result);
            }
        }
    }

    public final void requestSystemLocation(final MethodChannel.Result result) {
        // A new Object's hashCode is appended to vary the request key between calls. Success
        // replies through replyLocation, and failure passes the manager's code on as the error
        // code.
        IKLocationManager.getInstance().requestSystemLocation("system_location" + new Object().hashCode(), new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateSuccess(IKLocation ikLocation) {
                replyLocation(result, ikLocation);
            }

            @Override
            public void onLocationUpdateFailed(int errCode, String errMsg) {
                result.error(String.valueOf(errCode), "Get System Location Failed!", errMsg);
            }
        });
    }

    public final void requestThirdPartyLocation(final MethodChannel.Result result) {
        // Same pattern as requestSystemLocation, using the third-party locator and its own key
        // prefix.
        IKLocationManager.getInstance().requestThirdPartyLocation("thirdparty_location" + new Object().hashCode(), new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateSuccess(IKLocation ikLocation) {
                replyLocation(result, ikLocation);
            }

            @Override
            public void onLocationUpdateFailed(int errCode, String errMsg) {
                result.error(String.valueOf(errCode), "Get ThirdParty Location Failed!", errMsg);
            }
        });
    }
}
