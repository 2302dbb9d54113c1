/*
 * Sends HTTP requests through one OkHttpClient held by the singleton sInstance. The client is set
 * by either init overload, or created lazily by initIfNeed from the current Application when a
 * send method finds it unset. postAsyncHttp and getAsyncHttp both build their request with
 * buildRequest, enqueue it, and turn the reply into a String via getResponseBody, which is handed
 * to NetworkCallback either as is or after being parsed as JSON into the caller's BaseResponse.
 * putAsyncHttp uploads a file through buildPutRequest and reports to a ProgressListener instead.
 * Results and errors arrive on OkHttp's callback threads, not the caller's.
 */
package com.wellara.core.network;

import android.annotation.SuppressLint;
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
import com.wellara.core.network.utils.SSLFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Call;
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

public class IKNetworkManager {


    /**
     * Codes passed to onFailure: HTTP_EXCEPTION when the call fails with an IOException,
     * RESULT_EXCEPTION when an upload gets a non-2xx status, PARSE_EXCEPTION when a body that must
     * be parsed is not a JSON object.
     */
    public static final int HTTP_EXCEPTION = 1001;
    public static final int RESULT_EXCEPTION = 1002;
    public static final int PARSE_EXCEPTION = 1003;
    public static final IKNetworkManager sInstance = new IKNetworkManager();

    //请求方式
    public enum REQ_TYPE {
        GET,
        POST,
        PUT
    }

    public enum BUILD_TYPE {
        FORM_DATA,
        BYTE,
        JSON,
        TEXT

    }

    /**
     * Shared by every send method; it stays null until an init runs, and each send returns early
     * with only a log line if it is still null after initIfNeed.
     */
    public OkHttpClient mOkHttpClient;

    /**
     * onSuccess receives either the parsed result entity or the raw body String, depending on the
     * request's needParse flag; callers use the raw type, so nothing ties T to either.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode);
    }

    public static IKNetworkManager getInstance() {
        return sInstance;
    }


    /**
     * init
     *
     * @param client OkHttpClient
     */
    public void init(OkHttpClient client) {
        // Replaces any existing client without checks, unlike the Context overload.
        mOkHttpClient = client;
    }

    /**
     * init OkHttpClient
     *
     * @param context context
     */
    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }
        // A second Context init keeps the first client, so timeouts and cache are fixed by
        // whichever init ran first.
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }
        NetworkLogger.i("IKNetworkManager init");

        // 指定缓存路径,缓存大小10Mb
        File cacheDirectory;
        // Prefers external cache storage when it is mounted; if the chosen directory comes back
        // null, the app's files directory is used instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = context.getExternalCacheDir();
        } else {
            cacheDirectory = context.getCacheDir();
        }
        if (cacheDirectory == null) {
            cacheDirectory = context.getFilesDir();
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache, with a 15 s connect timeout
        // and 20 s read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .cache(new Cache(cacheDirectory.getAbsoluteFile(), 10 * 1024 * 1024))
                .sslSocketFactory(SSLFactory.sslContext.getSocketFactory());

        // Goes through the client overload so both init paths set mOkHttpClient in one place.
        init(builder.build());
    }

    private Request buildRequest(BaseRequest obj) {
        if (null == obj) {
            return null;
        }
        Request request = null;
        RequestBody body = null;
        // Only reqType picks the verb; PUT has no case, so a PUT BaseRequest leaves request null
        // and the caller logs and drops it. A null reqType or buildType makes the switch throw,
        // which the callers catch, with the same result.
        switch (obj.reqType) {
            case POST:
                // buildType picks the body encoder, and only POST uses it; BYTE reads extInfo,
                // TEXT and JSON read reqBody, and FORM_DATA reads the whole request.
                switch (obj.buildType) {
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(obj);
                        break;
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(obj);
                        break;
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(obj.extInfo);
                        break;
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(obj.reqBody);
                        break;
                }
                Request.Builder builder = new Request.Builder().url(obj.reqUrl).post(body);
                Map<String, String> headers = obj.headers;
                if (headers != null) {
                    // Headers.of replaces every header on the builder with exactly this map.
                    builder.headers(Headers.of(headers));
                }
                request = builder.build();
                break;

            case GET:
                // GET carries no body, so any reqBody or extInfo is ignored.
                Request.Builder build = new Request.Builder().url(obj.reqUrl).method("GET", null);
                Map<String, String> header = obj.headers;
                if (header != null) {
                    build.headers(Headers.of(header));
                }
                request = build.build();
                break;
        }

        return request;
    }

    private Request buildPutRequest(UploadRequest request, ProgressListener listener) {
        // A missing file returns null, which putAsyncHttp logs and drops without calling the
        // listener at all.
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }
        // The progress body gets an id from the identity hash of this new File object, and the
        // listener it reports upload progress to.
        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(file),
                MediaType.parse(request.contentType), file, listener);
        Request.Builder build = new Request.Builder().url(request.reqUrl);
        build.put(body);
        Map<String, String> headers = request.headers;
        if (headers != null) {
            build.headers(Headers.of(headers));
        }
        return build.build();
    }

    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req, final T t, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request request = null;
        // Any error while building, including the size check in convertForByte, is printed and
        // ends in the null-request path below.
        try {
            request = buildRequest(req);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (null != callback) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Runs for every HTTP status, not only 2xx; the body text takes the same path
                // whatever the code.
                String bodyString = getResponseBody(response);
                // With needParse, t is filled from the JSON object and its result entity is
                // delivered; otherwise the raw string is. With a null callback the body is still
                // read but nothing is reported.
                if (req.needParse) {

                    if (null != callback) {
                        try {
                            // A body such as "[]" or empty text is not a JSON object, so it throws
                            // and becomes PARSE_EXCEPTION.
                            JSONObject jsonObj = new JSONObject(bodyString);
                            t.parserBody(bodyString, jsonObj);
                            callback.onSuccess(t.getResultEntity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(PARSE_EXCEPTION);
                        }
                    }

                } else {

                    if (null != callback) {
                        callback.onSuccess(bodyString);
                    }
                }


            }
        });

    }

    /**
     * Same flow as postAsyncHttp; the verb still comes from req.reqType, not from this method's
     * name.
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req, final T t, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request request = null;
        try {
            request = buildRequest(req);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (null != callback) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {

                String bodyString = getResponseBody(response);
                if (req.needParse) {

                    if (null != callback) {


                        try {
                            JSONObject jsonObj = new JSONObject(bodyString);
                            t.parserBody(bodyString, jsonObj);
                            callback.onSuccess(t.getResultEntity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(PARSE_EXCEPTION);
                        }
                    }
                } else {

                    if (null != callback) {
                        callback.onSuccess(bodyString);
                    }

                }

            }
        });

    }


    /**
     * Overwrites the request's own headers with the given map, then delegates.
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> headers, final ProgressListener listener) {
        request.headers = headers;
        putAsyncHttp(request, listener);
    }

    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request req = buildPutRequest(request, listener);
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call call = mOkHttpClient.newCall(req);
        // onStart fires before enqueue, so the listener sees a start even when the call then
        // fails.
        if (listener != null) {
            listener.onStart();
        }
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closes the body at once since only the status matters; isSuccessful still reads
                // the status code after closing.
                response.close();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(RESULT_EXCEPTION, "Result Error");
                    }
                }
            }
        });


    }


    private String getResponseBody(Response response) {
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody body = response.body();
        BufferedSource source = body.source();
        try {
            // Buffers the whole body in memory before decoding; an IOException while reading is
            // printed and whatever was buffered so far is decoded.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // Uses the Content-Type charset parameter and falls back to UTF-8 when it is
                // absent; if it throws UnsupportedCharsetException, that is printed and UTF-8
                // stays.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }

        }
        // Reads from a clone, so the source's own buffer is left unconsumed.
        return buffer.clone().readString(charset);
    }

    /**
     * 当用户忘记初始化时框架帮忙初始化一下
     */
    private void initIfNeed() {
        // Finds the current Application through ActivityThread.currentApplication by reflection,
        // so sending works even if no init ran; any reflection failure is printed and the client
        // stays null.
        if (mOkHttpClient == null) {
            try {
                @SuppressLint("PrivateApi") final Class<?> activityThread = Class.forName("android.app.ActivityThread");
                final Method method = activityThread.getMethod("currentApplication");
                final Application app = (Application) method.invoke(null);
                if (app != null) {
                    init((Context) app);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
