package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.download.NetworkService;
import com.quavatro.cyvozo.network.http.WorkSchedulers;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import this_.for__2;
import this_.new__2;
import this_.null_.this__2;

/**
 * rx 上传器
 */
public class RxUpload {

    public static RxUpload create() {
        return new RxUpload();
    }

    /**
     * The upload manager is read once, when enqueue runs. Each run of the inner call builds a new
     * UploadAfterRequestOnSubscribe that adds its own upload task, and every run shares the same
     * param and listener.
     */
    public synchronized new__2<RspUpLoad> enqueue(ReqUploadParam reqDonwloadParam, UploadProgressListener listener) {
        UploadManager uploadManager = NetworkService.getUploadManager();
        final new__2<RspUpLoad> uploadResObservableFactory  = new__2.do__13(uploadManager)
                .do__21(WorkSchedulers.workThread()).do__19(new this__2<UploadManager, new__2<RspUpLoad>>() {
                    @Override
                    public new__2<RspUpLoad> call(UploadManager uploadManager) {
                        new__2<RspUpLoad> observable = new__2.do__11(new UploadAfterRequestOnSubscribe(uploadManager, reqDonwloadParam, listener), for__2.do_.BUFFER);

                        return observable;
                    }
                });

        return uploadResObservableFactory;
    }


}
