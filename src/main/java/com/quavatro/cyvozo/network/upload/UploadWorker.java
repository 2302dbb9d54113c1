package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import this_.new__2;
import this_.null_.this__2;

/**
 * @desc 数据请求
 */
public class UploadWorker {
    public final static String TAG = "UploadWorker";


    /**
     * Runs the upload through RxUpload. The try__4 function maps a throwable to an RspUpLoad that
     * carries only the request param, and its other fields keep the defaults of new RspUpLoad().
     */
    public static new__2<RspUpLoad> upload(final UploadProgressListener uploadListener, final ReqUploadParam reqUploadParams) {
        new__2<RspUpLoad> observableFactory = new__2.do__13(reqUploadParams).do__19(new this__2<ReqUploadParam, new__2<RspUpLoad>>() {
            @Override
            public new__2<RspUpLoad> call(ReqUploadParam reqUploadParams) {
                return RxUpload.create().enqueue(reqUploadParams, uploadListener);
            }
        }).try__4(new this__2<Throwable, RspUpLoad>() {
                    @Override
                    public RspUpLoad call(Throwable throwable) {
                        String message = "call: throwable:" + throwable;
                        RspUpLoad res = new RspUpLoad();
                        res.setReqUploadParam(reqUploadParams);
                        return res;
                    }
                });
        return observableFactory;
    }


}
