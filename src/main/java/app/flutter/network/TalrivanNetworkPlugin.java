/*
 * Receives calls on the talrivan_network channel and routes each by name to a handler, which reads
 * its arguments and hands the work to FlutterHttpClient or the upload manager. HTTP handlers wrap
 * the Result in MainThreadResult first, because FlutterHttpClient replies from OkHttp threads.
 * Timeouts come from getIntArgument, where a missing key becomes 0 and so keeps the client
 * default. GET, POST, PUT and upload reply with the response body as a string, and download
 * replies with the url once the file is written.
 */
package app.flutter.network;

import android.content.Context;

import com.google.gson.Gson;
import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 接收并处理 flutter 侧的网络请求消息
 */

public class TalrivanNetworkPlugin implements MethodChannel.MethodCallHandler {

    public TalrivanNetworkPlugin(BinaryMessenger messenger) {
    }
    /**
     * One shared Gson instance turns upload results into JSON strings; a Gson instance can be used
     * from several threads.
     */
    public static Gson gson=new Gson();

    public static Gson getGson(){
        return gson;
    }

    /**
     * 初始化上传
     */
    public static void initUpload(Context context, UploadConfig config){
        IKUploadManager.getInstance().init(config);
    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

        // Method names must match the Dart side, and an unknown name gets
        // notImplemented.
        switch (methodCall.method) {
            case "get": {
                get(methodCall, result);
                break;
            }
            case "post": {
                post(methodCall, result);
                break;
            }
            case "put": {
                put(methodCall, result);
                break;
            }
            case "upload": {
                upload(methodCall, result);
                break;
            }
            case "download": {
                download(methodCall, result);
                break;
            }
            case "uploadWithType":{
                uploadWithType(methodCall, result);

                break;
            }
            case "setLogEnable": {
                setLogEnable(methodCall, result);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Both outcomes reply through result.success with a JSON string, never result.error. A failure
     * carries dm_error set to the upload error code plus err_msg; a success carries dm_error 0 and
     * data holding url and md5. The Dart side must check dm_error to tell them apart.
     */
    public final void uploadWithType(MethodCall methodCall, MethodChannel.Result result) {

        String type = methodCall.argument("type");
        String filePath = methodCall.argument("filePath");
        String opt = methodCall.argument("opt");
        String task=methodCall.argument("task");
        Map extra = new HashMap();
        extra.put("task",task);

        IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(type, filePath, opt, new UploadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                HashMap hashMap = new HashMap();
                hashMap.put("dm_error",errorCode);
                hashMap.put("err_msg",msg);
                String resultStr = TalrivanNetworkPlugin.getGson().toJson(hashMap);
                result.success(resultStr);
            }

            @Override
            public void onSuccess(String uploadUrl, String md5) {
                HashMap hashMap = new HashMap();
                hashMap.put("dm_error",0);
                hashMap.put("err_msg","上传成功");
                HashMap map = new HashMap();
                map.put("url",uploadUrl);
                map.put("md5",md5);
                hashMap.put("data",map);
                String resultStr = TalrivanNetworkPlugin.getGson().toJson(hashMap);
                result.success(resultStr);
            }

            @Override
            public void onProgress(long uploadSize, long totalSize) {

            }
        });

    }

    /**
     * Entry point for registrar-based registration; it only forwards to register.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        register(registrar);
    }

    public static void register(PluginRegistry.Registrar registrar) {
        // The channel name must match the one the Dart side opens, and one plugin instance handles
        // every call on it.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "talrivan_network");
        channel.setMethodCallHandler(new TalrivanNetworkPlugin(registrar.messenger()));
    }

    public final void upload(MethodCall methodCall, MethodChannel.Result result) {
        String url = methodCall.argument("url");
        String filePath = methodCall.argument("filePath");
        Map paramMap = methodCall.argument("queryParams");
        Map headers = methodCall.argument("headers");
        int connectTimeout = getIntArgument(methodCall, "connectTimeout");
        int readTimeout = getIntArgument(methodCall, "readTimeout");
        int writeTimeout = getIntArgument(methodCall, "writeTimeout");
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        FlutterHttpClient.uploadAsync(url, filePath, paramMap, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttpClient.handleError(e, mainThreadResult);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a null body still replies success with an empty string. Only
                // transport IOExceptions go through handleError and become error replies. The
                // response is closed before replying in both cases.
                String res = "";
                if (response.isSuccessful()) {
                    if (null != response.body()) {
                        res = response.body().string();
                    }
                }

                response.close();
                mainThreadResult.success(res);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * Unlike the other handlers, the Result goes straight into downloadAsync, which replies itself
     * rather than through a Callback.
     */
    public final void download(MethodCall methodCall, MethodChannel.Result result) {
        final String url = methodCall.argument("url");
        final String filePath = methodCall.argument("filePath");
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        int connectTimeout = getIntArgument(methodCall, "connectTimeout");
        int readTimeout = getIntArgument(methodCall, "readTimeout");
        int writeTimeout = getIntArgument(methodCall, "writeTimeout");
        FlutterHttpClient.downloadAsync(url, filePath, mainThreadResult, connectTimeout, readTimeout, writeTimeout);
    }

    public final void put(MethodCall methodCall, MethodChannel.Result result) {
        String url = methodCall.argument("url");
        // body must decode to a Map, because putAsync always sends it as JSON.
        Map bodyMap = methodCall.argument("body");
        Map paramMap = methodCall.argument("queryParams");
        Map headers = methodCall.argument("headers");
        int connectTimeout = getIntArgument(methodCall, "connectTimeout");
        int readTimeout = getIntArgument(methodCall, "readTimeout");
        int writeTimeout = getIntArgument(methodCall, "writeTimeout");
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        FlutterHttpClient.putAsync(url, bodyMap, paramMap, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttpClient.handleError(e, mainThreadResult);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same reply rule as upload: an HTTP error status still replies success with an
                // empty string.
                String res = "";
                if (response.isSuccessful()) {
                    if (null != response.body()) {
                        res = response.body().string();
                    }
                }

                response.close();
                mainThreadResult.success(res);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    public final void post(MethodCall methodCall, MethodChannel.Result result) {
        String url = methodCall.argument("url");
        // Kept as Object because a Uint8List from Dart arrives as byte[] and is sent raw; anything
        // else must be a Map and is sent as JSON.
        Object bodyMap = methodCall.argument("body");
        Map paramMap = methodCall.argument("queryParams");
        Map headers = methodCall.argument("headers");
        int connectTimeout = getIntArgument(methodCall, "connectTimeout");
        int readTimeout = getIntArgument(methodCall, "readTimeout");
        int writeTimeout = getIntArgument(methodCall, "writeTimeout");
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        FlutterHttpClient.postAsync(url, bodyMap, paramMap, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttpClient.handleError(e, mainThreadResult);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = "";
                if (response.isSuccessful()) {
                    if (null != response.body()) {
                        res = response.body().string();
                    }
                }

                response.close();
                mainThreadResult.success(res);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    public final void get(MethodCall methodCall, MethodChannel.Result result) {
        String url = methodCall.argument("url");
        Map headers = methodCall.argument("headers");
        Map paramMap = methodCall.argument("queryParams");
        int connectTimeout = getIntArgument(methodCall, "connectTimeout");
        int readTimeout = getIntArgument(methodCall, "readTimeout");
        int writeTimeout = getIntArgument(methodCall, "writeTimeout");
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        // getAsync takes headers before paramMap, the reverse of the other async methods.
        FlutterHttpClient.getAsync(url, headers, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttpClient.handleError(e, mainThreadResult);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = "";
                if (response.isSuccessful()) {
                    if (null != response.body()) {
                        res = response.body().string();
                    }
                }
                response.close();
                mainThreadResult.success(res);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    public final void setLogEnable(MethodCall methodCall, MethodChannel.Result result) {
        // The value is unboxed from Boolean, so a missing enableLog throws NullPointerException
        // before logging changes. Otherwise the handler replies success with null once the flag is
        // applied.
        boolean isOpen  = methodCall.argument("enableLog");
        FlutterHttpClient.setLogEnabled(isOpen);
        result.success(null);
    }

    /**
     * Returns 0 when the key is missing or its value is null, and the FlutterHttpClient methods
     * treat 0 as keep the default. For example, passing only readTimeout 8000 gives 0, 8000, 0, so
     * only the read timeout is overridden. A Dart int too large for 32 bits arrives as Long and
     * fails the Integer cast.
     */
    public final int getIntArgument(MethodCall methodCall, String key) {
        if (methodCall.hasArgument(key)) {
            Integer value = methodCall.argument(key);
            if (value != null) {
                return value.intValue();
            }
        }
        return 0;
    }

}
