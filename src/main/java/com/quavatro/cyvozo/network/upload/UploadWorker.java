package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Observable;
import rx.functions.Func1;

/**
 * @desc 数据请求
 */
public class UploadWorker {
    public final static String TAG = "UploadWorker";


    /**
     * Runs the upload through RxUpload. Its onErrorReturn maps a throwable to an RspUpLoad that
     * carries only the request param, and its other fields keep the defaults of new RspUpLoad().
     */
    public static Observable<RspUpLoad> upload(final UploadProgressListener uploadListener, final ReqUploadParam reqUploadParams) {
        return Observable.just(reqUploadParams).flatMap(new Func1<ReqUploadParam, Observable<RspUpLoad>>() {
            @Override
            public Observable<RspUpLoad> call(ReqUploadParam reqUploadParams) {
                return RxUpload.create().enqueue(reqUploadParams, uploadListener);
            }
        }).onErrorReturn(new Func1<Throwable, RspUpLoad>() {
                    @Override
                    public RspUpLoad call(Throwable throwable) {
                        RspUpLoad res = new RspUpLoad();
                        res.setReqUploadParam(reqUploadParams);
                        return res;
                    }
                });
    }


}
