/*
 * Sends HTTP requests through one shared OkHttpClient: asynchronous GET or POST calls described by
 * a BaseRequest, and PUT file uploads described by an UploadRequest. Each public send method first
 * calls initIfNeed. If no client is set yet, initIfNeed finds the running Application by
 * reflection and builds a client with fixed timeouts and a 10 MB disk cache. If the client is
 * still null afterwards, the method logs and returns without calling any callback. GET and POST
 * results are parsed into the caller's BaseResponse before NetworkCallback.onSuccess gets the
 * entity, while uploads report start, finish or failure to a ProgressListener.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NewIkNetworkManager {
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same mOkHttpClient.
     */
    public static final NewIkNetworkManager sInstance = new NewIkNetworkManager();
    /**
     * Null until init(Context) or init(OkHttpClient) runs; each send method checks it after
     * initIfNeed and drops the request if it is still null.
     */
    public OkHttpClient mOkHttpClient;

    /**
     * 请求类型
     */
    public enum REQ_TYPE {
        /**
         * In buildRequest a GET builds a request without a body, and its buildType is ignored.
         */
        GET,
        /**
         * POST请求
         */
        POST,
        /**
         * PUT请求，用于上传文件
         */
        PUT
    }

    /**
     * 请求体类型
     */
    public enum BUILD_TYPE {
        /**
         * Only read for POST requests, where it picks the RequestBodyConvert method: TEXT converts
         * reqBody, BYTE converts extInfo, and FORM_DATA and JSON pass the whole BaseRequest.
         */
        FORM_DATA,
        BYTE,
        JSON,
        TEXT
    }

    /**
     * 请求回调接口
     */
    public interface NetworkCallback<T> {

        /**
         * Called for every response the server returns, without checking the HTTP status code,
         * with whatever getResultEntity returns after parsing.
         */
        void onSuccess(T entity);

        /**
         * Both getAsyncHttp and postAsyncHttp pass 1001 here when OkHttp reports an IOException
         * for the call.
         */
        void onFailure(int errorCode);

    }

    public static NewIkNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * Lets callers send without calling init themselves; any reflection failure is printed and
     * swallowed, which leaves mOkHttpClient null.
     */
    private void initIfNeed() {
        // 未初始化时，通过反射获取当前Application进行初始化
        if (null == mOkHttpClient) {
            try {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                // currentApplication is static, so invoke gets a null target and no arguments.
                Application app = (Application) method.invoke(null, (Object[]) null);
                if (null != app) {
                    init(app);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // With no context there is nowhere to put the cache, so the client stays unset.
        if (null == context) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        // A second init(Context) keeps the first client, while init(OkHttpClient) below overwrites
        // it without this check.
        if (null != mOkHttpClient) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");

        File cacheFile = null;
        // Uses the external cache when external storage is mounted and the internal cache
        // otherwise; either can still be null, so the files directory is the final fallback.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFile = context.getExternalCacheDir();
        } else {
            cacheFile = context.getCacheDir();
        }

        if (null == cacheFile) {
            cacheFile = context.getFilesDir();
        }

        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        okClientBuilder.writeTimeout(20, TimeUnit.SECONDS);
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache.
        okClientBuilder.cache(new Cache(cacheFile.getAbsoluteFile(), 10 * 1024 * 1024));// 10M

        init(okClientBuilder.build());
    }

    /**
     * 初始化,保存OkHttpClient
     *
     * @param client okhttp的请求实例
     */
    public void init(OkHttpClient client) {
        // Replaces any existing client unconditionally, so a caller can install its own configured
        // client before or after the default one is built.
        mOkHttpClient = client;
    }

    /**
     * The HTTP method comes from baseRequest.reqType through buildRequest, not from this method;
     * baseResponse is filled in on OkHttp's callback thread.
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest baseRequest, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();

        if(null == mOkHttpClient) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }

        Request request = null;

        // Any Throwable from the body converters is printed and turns into a null request, so the
        // call is dropped below with only a log line.
        try{
             request = buildRequest(baseRequest);
        }catch (Throwable e){
            e.printStackTrace();
        }

        //return if request is null
        if (null == request) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);

        String requestInfo = "request = " + request.toString();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String failureInfo = "request onFailure call = " + call.toString() + " eee = ";

                if(null != callback) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Decodes the body with the charset from its Content-Type, or UTF-8.
                String result = getResponseBody(response);

                // Parsing happens only when there is a callback to receive the result.
                if (null != callback) {

                    try {
                        // parserBody receives both the raw text and its JSONObject; a body that is
                        // not a JSON object throws JSONException, which is printed, and onSuccess
                        // still runs.
                        baseResponse.parserBody(result, new JSONObject(result));
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    /**
     * Same flow as getAsyncHttp, except that it logs the body and reads it with
     * ResponseBody.string(), which also closes the body.
     */
    public <T extends BaseResponse> void postAsyncHttp(BaseRequest baseRequest, final T baseResponse, final NetworkCallback callback)
    {

        initIfNeed();

        if(null == mOkHttpClient) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;

        try{
            request = buildRequest(baseRequest);
        }catch (Throwable e){
            e.printStackTrace();
        }

        //return if request is null
        if (null == request)
        {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if(null != callback)
                {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result = response.body().string();

                NetworkLogger.i(result);

                if (null != callback)
                {
                    try {
                        baseResponse.parserBody(result, new JSONObject(result));
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    /**
     * Each entry of param becomes a request header on the upload; the type parameter T is not
     * used.
     */
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest baseRequest, final LinkedHashMap<String, String> param, final ProgressListener listener)
    {

        initIfNeed();

        if(null == mOkHttpClient)
        {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        // Returns null when the file at filePath does not exist, which ends the upload with only a
        // log line and no listener call.
        Request request = buildPutRequest(baseRequest, param, listener);

        //return if request is null
        if (null == request)
        {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);

        if(null != listener)
        {
            // onStart runs on the caller's thread before the call is queued, so it always comes
            // before onFinished or onFailure.
            listener.onStart();
        }

        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if(null != listener)
                {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                // The body is not read, so closing first frees the connection; isSuccessful only
                // checks the status code (200 to 299), so it still works after close.
                response.close();
                if (response.isSuccessful())
                {
                    if(null != listener)
                    {
                        listener.onFinished();
                    }
                }
                else {
                    if(null != listener)
                    {
                        // 1002 marks a reply with a non-2xx status, as opposed to 1001 for a
                        // transport failure.
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    private Request buildPutRequest(final UploadRequest baseRequest,  LinkedHashMap<String, String> head, final ProgressListener listener) {
        File file = new File(baseRequest.filePath);
        if(!file.exists()) {
            return null;
        }
        // Wraps the file together with the listener so that upload progress can be reported while
        // the body is written.
        ProgressRequestBody requestFileBody = new ProgressRequestBody(System.identityHashCode(file), RequestBodyConvert.TEXT_ONLY, file, listener);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(baseRequest.reqUrl);
        requestBuilder.put(requestFileBody);
        // Headers set this way replace any headers already on the builder.
        Headers headers = Headers.of(head);
        requestBuilder.headers(headers);

        return requestBuilder.build();
    }

    /**
     * 组装请求类
     */
    private Request buildRequest(final BaseRequest baseRequest)
    {
        //return if baseRequest is null
        if(null == baseRequest)
        {
            return null;
        }

        Request request = null;
        // Only GET and POST are handled here; a PUT BaseRequest leaves request null, and the
        // caller then drops it.
        switch (baseRequest.reqType)
        {
            case GET :
            {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(baseRequest.reqUrl);
                // Same as requestBuilder.get(): a GET with no body.
                requestBuilder.method("GET",null);
                request = requestBuilder.build();
            }
            break;

            case POST :
            {
                RequestBody requestBody = null;
                // The four cases cover every BUILD_TYPE value, so requestBody is set whenever
                // buildType is not null.
                switch (baseRequest.buildType)
                {
                    case TEXT:
                    {
                        requestBody = RequestBodyConvert.
                                mapForBody(baseRequest.reqBody);
                    }
                    break;
                    case FORM_DATA:
                    {
                        requestBody = RequestBodyConvert.
                                convertForForm(baseRequest);
                    }
                    break;
                    case BYTE:
                    {
                        requestBody = RequestBodyConvert.
                                convertForByte(baseRequest.extInfo);
                    }
                    break;
                    case JSON:
                    {
                        requestBody = RequestBodyConvert.
                                convertForJSON(baseRequest);
                    }
                    break;
                }

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(baseRequest.reqUrl);
                requestBuilder.post(requestBody);
                request = requestBuilder.build();
            }
            break;
        }

        return request;
    }

    /**
     * 获取response参数
     */
    private String getResponseBody(Response response)
    {
        // Reads the whole body into memory and decodes a copy of it, so the response's own buffer
        // is left unread.
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            // Asks for up to Long.MAX_VALUE bytes, which buffers the body until EOF; an
            // IOException is printed, and the bytes buffered so far are still returned.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();

        // Reading the clone leaves the source buffer untouched.
        Buffer clone = buffer.clone();
        //解析response content
        MediaType mediaType = responseBody.contentType();
        Charset charset = UTF8;
        if(mediaType != null) {
            try {
                // A Content-Type such as "text/plain; charset=ISO-8859-1" selects that charset;
                // without a charset parameter, UTF-8 is used.
                charset = mediaType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return clone.readString(charset);
    }
}
