/*
 * Bridges the "talrivan_network" method channel to HTTP calls made through FlutterHttpClient and
 * to typed file uploads made through the IKUploadManager singleton. onMethodCall dispatches by
 * method name. Each HTTP handler reads the url, headers, query parameters and three timeouts from
 * the call arguments. It wraps the Flutter result in MainThreadResult and hands an OkHttp callback
 * to the matching async FlutterHttpClient method. Response bodies go back to Dart as raw strings,
 * transport failures go through FlutterHttpClient.handleError, and typed uploads answer with a
 * JSON string built by the shared Gson instance.
 */
package com.talrivan.network.talrivan_network;

import android.content.Context;

import com.google.gson.Gson;
import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;

import app.flutter.network.FlutterHttpClient;
import app.flutter.network.MainThreadResult;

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

/** TalrivanNetworkPlugin */
public class TalrivanNetworkPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Static, so only the messenger from the most recent constructor call is kept; each new instance
   * overwrites it.
   */
  static BinaryMessenger binaryMessenger;
  /**
   * One Gson shared by all instances, used only to serialize uploadWithType results.
   */
  private static Gson gson = new Gson();

  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "talrivan_network");
    channel.setMethodCallHandler(new TalrivanNetworkPlugin(registrar.messenger()));
  }

  public TalrivanNetworkPlugin(BinaryMessenger binaryMessenger) {
    TalrivanNetworkPlugin.binaryMessenger = binaryMessenger;
  }

  /**
   * Passes the upload configuration to the IKUploadManager singleton, the same instance that
   * uploadWithType uses.
   */
  public static void init(Context context, UploadConfig mConfig) {
    IKUploadManager.getInstance().init(mConfig);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each case delegates and then breaks; an unknown name falls to notImplemented, so Dart sees a
    // MissingPluginException.
    switch (call.method) {
      case "setLogEnable":
        this.setLogEnable(call, result);
        break;
      case "get":
        this.ikHttpGet(call, result);
        break;
      case "post":
        this.ikHttpPost(call, result);
        break;
      case "put":
        this.ikHttpPut(call, result);
        break;
      case "upload":
        this.ikHttpUpload(call, result);
        break;
      case "download":
        this.ikHttpDownload(call, result);
        break;
      case "uploadWithType":
        this.uploadWithType(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * setLogEnable
   *
   * @param call   method call
   * @param result callback
   */
  private void setLogEnable(MethodCall call, final MethodChannel.Result result) {
    Boolean enableLog = call.argument("enableLog");
    // The argument is handed over as read; unlike the timeouts, no default is applied here.
    FlutterHttpClient.setLogEnabled(enableLog);
    // Replies null once the flag is set, since the call has no value to return.
    result.success(null);
  }

  /**
   * Http GET请求
   *
   * @param call   method call
   * @param result callback
   */
  private void ikHttpGet(MethodCall call, final MethodChannel.Result result) {
    String url = call.argument("url");
    Map headers = call.argument("headers");
    Map query = call.argument("queryParams");
    // Absent or null timeout arguments become 0; FlutterHttpClient decides what 0 means.
    int connectTimeout = getTimeout(call, "connectTimeout");
    int readTimeout = getTimeout(call, "readTimeout");
    int writeTimeout = getTimeout(call, "writeTimeout");

    // The OkHttp callbacks below report only through this wrapper, never through the raw result.
    final MainThreadResult resultWrapper = new MainThreadResult(result);
    FlutterHttpClient.getAsync(url, headers, query, new Callback() {
      @Override
      public void onFailure(Call request, IOException e) {
        FlutterHttpClient.handleError(e, resultWrapper);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status or a missing body still ends in success with an empty string, so a 404
        // reaches Dart as "" and not as an error; only IOExceptions reach onFailure.
        String json = "";
        if (response.isSuccessful() && response.body() != null) {
          json = response.body().string();
        }
        // Closing after string() releases the connection; json already holds the body, so the
        // reply needs nothing more from the response.
        response.close();
        resultWrapper.success(json);
      }
    }, connectTimeout, readTimeout, writeTimeout);
  }

  /**
   * Http POST请求
   *
   * @param call   method call
   * @param result callback
   */
  private void ikHttpPost(MethodCall call, final MethodChannel.Result result) {
    String url = call.argument("url");
    // Read as Object, so POST passes any body shape through to FlutterHttpClient.postAsync, while PUT
    // requires a Map.
    Object requestParams = call.argument("body");
    Map query = call.argument("queryParams");
    Map headers = call.argument("headers");
    int connectTimeout = getTimeout(call, "connectTimeout");
    int readTimeout = getTimeout(call, "readTimeout");
    int writeTimeout = getTimeout(call, "writeTimeout");

    final MainThreadResult resultWrapper = new MainThreadResult(result);
    FlutterHttpClient.postAsync(url, requestParams, query, headers, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        FlutterHttpClient.handleError(e, resultWrapper);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String json = "";
        if (response.isSuccessful() && response.body() != null) {
          json = response.body().string();
        }
        response.close();
        resultWrapper.success(json);
      }
    }, connectTimeout, readTimeout, writeTimeout);
  }

  /**
   * Http PUT请求
   *
   * @param call   method call
   * @param result callback
   */
  private void ikHttpPut(MethodCall call, final MethodChannel.Result result) {
    String url = call.argument("url");
    // A body that is not a Map throws ClassCastException at this assignment, before any request is
    // made.
    Map bodyParams = call.argument("body");
    Map query = call.argument("queryParams");
    Map headers = call.argument("headers");
    int connectTimeout = getTimeout(call, "connectTimeout");
    int readTimeout = getTimeout(call, "readTimeout");
    int writeTimeout = getTimeout(call, "writeTimeout");

    final MainThreadResult resultWrapper = new MainThreadResult(result);
    FlutterHttpClient.putAsync(url, bodyParams, query, headers, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        FlutterHttpClient.handleError(e, resultWrapper);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String json = "";
        if (response.isSuccessful() && response.body() != null) {
          json = response.body().string();
        }
        response.close();
        resultWrapper.success(json);
      }
    }, connectTimeout, readTimeout, writeTimeout);
  }

  /**
   * Http 上传请求
   *
   * @param call   method call
   * @param result callback
   */
  private void ikHttpUpload(MethodCall call, final MethodChannel.Result result) {
    String url = call.argument("url");
    // The file is referenced only by its path; opening it is left to uploadAsync.
    String filePath = call.argument("filePath");
    Map query = call.argument("queryParams");
    Map headers = call.argument("headers");
    int connectTimeout = getTimeout(call, "connectTimeout");
    int readTimeout = getTimeout(call, "readTimeout");
    int writeTimeout = getTimeout(call, "writeTimeout");

    final MainThreadResult resultWrapper = new MainThreadResult(result);
    FlutterHttpClient.uploadAsync(url, filePath, query, headers, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        FlutterHttpClient.handleError(e, resultWrapper);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String json = "";
        if (response.isSuccessful() && response.body() != null) {
          json = response.body().string();
        }
        response.close();
        resultWrapper.success(json);
      }
    }, connectTimeout, readTimeout, writeTimeout);
  }

  /**
   * Http 下载请求
   *
   * @param call   method call
   * @param result callback
   */
  private void ikHttpDownload(MethodCall call, final MethodChannel.Result result) {
    String url = call.argument("url");
    // Download reuses the filePath key, here as the destination rather than a source; no headers
    // or query parameters are read for this verb.
    String savePath = call.argument("filePath");
    int connectTimeout = getTimeout(call, "connectTimeout");
    int readTimeout = getTimeout(call, "readTimeout");
    int writeTimeout = getTimeout(call, "writeTimeout");

    final MainThreadResult resultWrapper = new MainThreadResult(result);
    // Unlike the other verbs, no callback is built here; FlutterHttpClient reports the outcome through
    // the wrapper itself.
    FlutterHttpClient.downloadAsync(url, savePath, resultWrapper, connectTimeout, readTimeout, writeTimeout);
  }

  /**
   * Uploads a local file through IKUploadManager by type and opt, and answers with a JSON string,
   * not a map: {"dm_error":0,"err_msg":...,"data":{"url":...,"md5":...}} on success, or dm_error
   * set to the error code plus err_msg on failure. Failures are also delivered through
   * result.success, so Dart must inspect dm_error and cannot rely on catching an error.
   */
  private void uploadWithType(MethodCall call, final MethodChannel.Result result) {

    String type = call.argument("type");
    String filePath = call.argument("filePath");
    String opt = call.argument("opt");
    String task = call.argument("task");

    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("task", task);

    // The listener replies on result directly, without a MainThreadResult wrapper; start and
    // progress events are ignored, so Dart receives only the final outcome.
    IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(type, filePath, opt, new UploadListener() {
      @Override
      public void onStart() {

      }

      @Override
      public void onProgress(long progress, long total) {

      }

      @Override
      public void onSuccess(String url, String md5) {
        HashMap<String, Object> resultMap = new HashMap<>();
        // 0 marks success in the same dm_error field that carries the manager's error code on
        // failure.
        resultMap.put("dm_error", 0);
        resultMap.put("err_msg", "上传成功");
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("md5", md5);
        resultMap.put("data", data);

        String json = gson.toJson(resultMap);
        result.success(json);
      }

      @Override
      public void onFailure(int errCode, String err) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("dm_error", errCode);
        resultMap.put("err_msg", err);
        String json = gson.toJson(resultMap);
        result.success(json);
      }
    });
  }

  /**
   * Reads an optional integer timeout: a missing key or a null value yields 0, otherwise the boxed
   * number is unboxed, so {"readTimeout": 5000} gives 5000 and {} gives 0. A non-integer value
   * such as 5000.0 fails the Integer cast.
   */
  private int getTimeout(MethodCall methodCall, String key) {
    int value = 0;
    if (methodCall.hasArgument(key)) {
      Integer argument = methodCall.argument(key);
      if (argument != null) {
        value = argument;
      }
    }
    return value;
  }
}
