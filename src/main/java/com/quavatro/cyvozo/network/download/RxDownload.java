/*
 * Wraps one download request as an Observable. The shared DownloadManager is fetched when enqueue
 * is called. On subscription, init runs on a work thread and a DownloadAfterRequestOnSubscribe
 * stream is created for the request.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.WorkSchedulers;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@Deprecated
public class RxDownload {
    public static RxDownload create() {

        RxDownload rxDownload = new RxDownload();
        return rxDownload;
    }

    public Observable<RspDownloadInfo> enqueue(final ReqDonwloadParam reqDonwloadParam, final DownloadListener downloadListener) {
        return Observable.just(NetworkService.getDownloadManager())
                .subscribeOn(WorkSchedulers.workThread())
                .doOnNext(new Action1<DownloadManager>() {
                    @Override
                    public void call(DownloadManager mDownloadManager) {
                        // init runs on every enqueue, each time before the task is added.
                        mDownloadManager.init();
                    }
                })
                .flatMap(new Func1<DownloadManager, Observable<RspDownloadInfo>>() {
                    @Override
                    public Observable<RspDownloadInfo> call(DownloadManager mDownloadManager) {
                        // BUFFER queues items the emitter sends while downstream has not requested
                        // them yet, instead of dropping them.
                        return Observable.create(new DownloadAfterRequestOnSubscribe(mDownloadManager, reqDonwloadParam, downloadListener), Emitter.BackpressureMode.BUFFER);
                    }
                });
    }
}
