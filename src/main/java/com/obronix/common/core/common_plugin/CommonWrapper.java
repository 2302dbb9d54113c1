/*
 * Bridges a Flutter method channel to the shared connection service. Dart calls arrive in
 * onMethodCall, which configures the service, reports login or logout, and answers each call.
 * Connection events go back to Dart over the same channel through CommonPluginConnStateObserver.
 * saveChannel and saveContext must run before the first call, because "build" reads mContext and
 * events need mChannel. Events are dropped while mChannel is null.
 */
package com.obronix.common.core.common_plugin;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import app.conn.ConnectListener;
import app.conn.InkeProtocol;
import app.model.address.ServerAddress;
import net.renvatec.connection.login.LoginResultEvent;
import framework.support.service.ServiceRegistry;

public class CommonWrapper {

    /**
     * Creates the single shared instance lazily. The plugin callbacks and every observer act on
     * the fields of this one object.
     */
    public static Singleton<CommonWrapper> singleton = new Singleton<CommonWrapper>() {
        @Override
        public CommonWrapper create() {
            return new CommonWrapper();
        }
    };

    public static CommonWrapper getInstance() {
        return singleton.get();
    }

    public MethodChannel mChannel;
    public Context       mContext;

    /**
     * Method names invoked on the Dart side for each connection event, so the Dart handler must
     * match these exact strings.
     */
    public String onConnectSuccess = "onConnectSuccess";
    public String onConnectFail    = "onConnectFail";
    public String onConnectBreak   = "onConnectBreak";
    public String onLoginResult    = "onLoginResult";

    public String onExceptionCaught = "onExceptionCaught";

    /**
     * Removes the handler so no more Dart calls reach this object. mChannel stays set.
     */
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        mChannel.setMethodCallHandler(null);
    }

    /**
     * Dispatches on the method name, and every branch sends exactly one reply. An unknown name
     * gets notImplemented, so the Dart caller's future completes with a not-implemented error.
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if(call.method.equals("build")){
            NvwaConfigBuilder builder = new NvwaConfigBuilder();

            // The arguments must be a map. session and isPublicEnv are cast straight to Integer,
            // so Dart must send ints for them. Only the hosts come from the arguments, not the
            // URLs.
            HashMap<Object,Object> hashMap = (HashMap<Object, Object>) call.arguments;
            builder.setAppKey((String) hashMap.get("appKey"))
                   .setConnectionSession((Integer)hashMap.get("session"))
                   .setCv((String) hashMap.get("cv"))
                   .setPublicUrl("")
                   .setTestUrl("")
                   .setPublicHost((String) hashMap.get("host"))
                   .setTestHost((String) hashMap.get("testHost"))
                   .setIsPublicEnv((Integer)hashMap.get("isPublicEnv"))
                   .setConnStateObserver(new CommonPluginConnStateObserver())
                   .build();

            // The service receives the application context derived from the saved one. The config
            // has to be stored here before startRefreshConfig runs on it.
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).setConnRefreshConfigData(
                    (Application) mContext.getApplicationContext(),builder);
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).startRefreshConfig();
            result.success(null);
        }else if(call.method.equals("userDidLogin")){
            HashMap<Object,Object> hashMap = (HashMap<Object, Object>) call.arguments;
            // Going through toString accepts both Integer and Long, because the Flutter codec
            // sends small Dart ints as Integer and large ones as Long. For example, 42 arrives as
            // Integer, becomes "42" and then 42L.
            long userID = Long.parseLong(hashMap.get("userID").toString());
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).onLogin(userID,(String) hashMap.get("session"));
            result.success(null);
        }else if(call.method.equals("userDidLogout")){
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).logout();
            result.success(null);
        }
        else{
            result.notImplemented();
        }
    }

    public void saveChannel(MethodChannel channel) {
        this.mChannel = channel;
    }

    public void saveContext(Context context) {
        this.mContext = context;
    }

    /**
     * An inner, non-static class, so it reads the wrapper's current mChannel each time an event
     * fires. One is created per "build" call and handed to the service with the config.
     */
    public class CommonPluginConnStateObserver implements ConnectListener {
        /**
         * Platform channel calls must be made on the Android main thread, so calls from other
         * threads are posted there. If no channel has been saved yet, the event is silently
         * dropped.
         */
        private void invokeMethod(final String method,final  Map<Object,Object> arguments) {
            if (mChannel == null) {
                return;
            }
            if(MainThreadUtil.isOnUiThread()){
                mChannel.invokeMethod(method,arguments);
            }else {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod(method,arguments);
                    }
                });
            }
        }

        /**
         * Events with no Dart counterpart are left empty and ignored.
         */
        @Override
        public void onConnectStart() {
        }

        @Override
        public void onConnectCanceled(ServerAddress server, long costTime) {

        }

        @Override
        public void onConnectFailed(Throwable error, long costTime) {
            Map<Object,Object> arguments = new HashMap<>();
            // getMessage may return null, and that null is sent unchanged. cost is the time value
            // the service passed in.
            arguments.put("message",error.getMessage());
            arguments.put("cost", costTime);
            invokeMethod(onConnectFail,arguments);
        }

        @Override
        public void onConnectSuccess(ServerAddress server, long costTime) {
            Map<Object,Object> arguments = new HashMap<>();
            // The server address is sent as a Gson JSON string, because the channel codec cannot
            // carry the object itself.
            arguments.put("addr", GsonManager.getInstance().toJson(server));
            arguments.put("cost", costTime);
            invokeMethod(onConnectSuccess,arguments);
        }

        @Override
        public void onChannelActive() {

        }

        @Override
        public void onChannelInActive() {
            // A break is reported with no arguments at all.
            invokeMethod(onConnectBreak,null);
        }

        @Override
        public void onChannelRead(InkeProtocol protocol) {

        }

        @Override
        public void onShutdown() {

        }

        @Override
        public void onExceptionCaught(Throwable throwable) {
            Map<Object,Object> arguments = new HashMap<>();
            arguments.put("message",throwable.getMessage());
            invokeMethod(onExceptionCaught,arguments);
        }

        @Override
        public void onUserEvent(Object event) {
            // Only login results are forwarded, carrying just the success flag. Any other user
            // event is ignored.
            if (event instanceof LoginResultEvent) {
                LoginResultEvent result = (LoginResultEvent) event;
                Map<Object,Object> arguments = new HashMap<>();
                arguments.put("success",result.success);
                invokeMethod(onLoginResult,arguments);
            }
        }
    }
}
