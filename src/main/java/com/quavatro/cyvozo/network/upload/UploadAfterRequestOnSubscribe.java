/*
 * Turns one upload request into a single RspUpLoad emission. On subscription it builds a PUT or
 * POST request with headers and a bytes or file body. It hands that request and a listener to the
 * upload manager under the param's task tag. Manager callbacks are relayed to the optional
 * progress listener on the main thread. Finish and error each emit one result and then complete
 * the emitter. parseNetworkResponse turns the HTTP response into that result.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * 上传请求的 OnSubscribe
 */
public class UploadAfterRequestOnSubscribe implements Action1<Emitter<RspUpLoad>> {


    public ReqUploadParam mReqUploadParam;
    public UploadProgressListener uploadListener;
    public UploadManager uploadManager;

    public UploadAfterRequestOnSubscribe(UploadManager uploadManager, ReqUploadParam reqUploadParam, UploadProgressListener listener) {
        this.uploadManager = uploadManager;
        this.mReqUploadParam = reqUploadParam;
        this.uploadListener = listener;
    }

    /**
     * Copies every header map entry into a new HttpHeaders; a null map yields empty headers.
     */
    private HttpHeaders addHeader(Map<String, String> headerMap) {
        HttpHeaders headerParams = new HttpHeaders();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                headerParams.put(key, headerMap.get(key));
            }
        }
        return headerParams;
    }


    @Override
    public void call(final Emitter<RspUpLoad> uploadInfoEmitter) {

        BaseBodyRequest request;

        // Only an exact, case-sensitive "PUT" builds a PutRequest, so "put" or "POST" both become
        // POST; a null method throws here.
        if (mReqUploadParam.method.equals("PUT")) {
            request = new PutRequest(mReqUploadParam.requestUrl);
        } else {
            request = new PostRequest(mReqUploadParam.requestUrl);
        }

        request.headers(addHeader(mReqUploadParam.headerMap));//添加头部

        // Bytes win over the file when both are set; with neither set, no body is attached here.
        if (mReqUploadParam.bytes != null) {
            request.upBytes(mReqUploadParam.bytes);
        } else if (mReqUploadParam.file != null) {
            request.params(mReqUploadParam.file);
        }


        UploadListener listener = new UploadListener<RspUpLoad>() {
            @Override
            public void onAdd(final UploadInfo uploadInfo) {
                if (null != uploadListener) {
                    // Posting to the main looper runs the caller's listener on the UI thread,
                    // whichever thread the manager calls back on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onAdd(uploadInfo);

                        }
                    });

                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, Exception e) {
                if (null != uploadListener) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onError(uploadInfo, errorMsg, e);
                        }
                    });
                }
                // Errors become a failed RspUpLoad carrying the message and request param instead
                // of an onError signal, so subscribers always receive a value and then a normal
                // completion.
                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setSuccess(false);
                rspUpLoad.setErrorMessage(errorMsg);
                rspUpLoad.setReqUploadParam(mReqUploadParam);
                uploadInfoEmitter.onNext(rspUpLoad);
                uploadInfoEmitter.onCompleted();

                Log.getStackTraceString(e);
            }

            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                if (null != uploadListener) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onProgress(uploadInfo);
                        }
                    });

                }
            }

            @Override
            public void onFinish(RspUpLoad res) {
                if (null != uploadListener) {
                    // subscribeOn the main thread makes doOnNext, and so the caller's onFinish,
                    // run on the UI thread.
                    Observable.just(res).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<RspUpLoad>() {
                        @Override
                        public void call(RspUpLoad res) {
                            uploadListener.onFinish(res);
                        }
                    }).subscribe(new DefaultSubscriber("UploadAfterRequestOnSubscribe UploadListener<RspUpLoad> listener  onFinish"));

                }
                // Emitted without waiting for the main-thread delivery above, so the two may
                // happen in either order.
                uploadInfoEmitter.onNext(res);
                uploadInfoEmitter.onCompleted();
            }

            @Override
            public RspUpLoad parseNetworkResponse(Response response) {
                RspUpLoad res = new RspUpLoad();
                res.setReqUploadParam(mReqUploadParam);

                // For a 2xx status the body is read as a string: an empty body counts as success
                // with error code 0, while any other body is handed to res.parser.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    res.setHeaders(response.headers());
                    if (TextUtils.isEmpty(string)) {
                        res.setSuccess(true);
                        res.setErrorCode(0);
                    } else {
                        res.parser(string);
                    }
                } else {
                    // On the other branch, message() supplies the error message.
                    res.setSuccess(false);
                    res.setErrorMessage(response.message());

                }
                return res;
            }
        };

        // Unsubscribing calls this cancellation, which does nothing to the task already handed to
        // the upload manager.
        uploadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() {
            }
        });
        uploadManager.addTask(mReqUploadParam.taskTag, request, listener);

    }

}
