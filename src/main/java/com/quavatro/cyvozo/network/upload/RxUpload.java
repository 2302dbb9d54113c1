/*
 * Builds a lazy Observable for one upload. It takes the upload manager from NetworkService and
 * switches to the work-thread scheduler. There it creates an emitter-based Observable from
 * UploadAfterRequestOnSubscribe, which buffers results when the subscriber lags.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.download.NetworkService;
import com.quavatro.cyvozo.network.http.WorkSchedulers;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

/**
 * rx 上传器
 */
public class RxUpload {

    public static RxUpload create() {
        return new RxUpload();
    }

    /**
     * The lock only covers building the chain; the upload itself starts when the returned
     * Observable is subscribed.
     */
    public synchronized Observable<RspUpLoad> enqueue(ReqUploadParam reqUploadParam, UploadProgressListener listener) {
        UploadManager uploadManager = NetworkService.getUploadManager();
        return Observable.just(uploadManager)
                .observeOn(WorkSchedulers.workThread()).flatMap(new Func1<UploadManager, Observable<RspUpLoad>>() {
                    @Override
                    public Observable<RspUpLoad> call(UploadManager uploadManager) {
                        return Observable.create(new UploadAfterRequestOnSubscribe(uploadManager, reqUploadParam, listener), Emitter.BackpressureMode.BUFFER);
                    }
                });
    }


}
