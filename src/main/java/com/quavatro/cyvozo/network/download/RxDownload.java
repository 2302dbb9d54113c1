package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.WorkSchedulers;

import reactive.Emitter;
import reactive.ObservableFactory;
import reactive.functions.Callback;
import reactive.functions.Func;

/**
 * Each enqueue builds a new chain; this object holds no state.
 */
@Deprecated
public class RxDownload {
    public static RxDownload create() {

        RxDownload rxDownload = new RxDownload();
        return rxDownload;
    }

    public ObservableFactory<RspDownloadInfo> enqueue(final ReqDonwloadParam reqDonwloadParam, final DownloadListener downloadListener) {
        // The manager is looked up when enqueue is called, not when the chain is subscribed.
        return ObservableFactory.just(NetworkService.getDownloadManager())
                .subscribeOn(WorkSchedulers.workThread())
                .doOnNext(new Callback<DownloadManager>() {
                    @Override
                    public void call(DownloadManager mDownloadManager) {
                        // init() runs on every subscription, on the work thread.
                        mDownloadManager.init();
                    }
                })
                .flatMap(new Func<DownloadManager, ObservableFactory<RspDownloadInfo>>() {
                    @Override
                    public ObservableFactory<RspDownloadInfo> call(DownloadManager mDownloadManager) {
                        // BUFFER keeps every item when the subscriber is slower than the download.
                        return ObservableFactory.create(new DownloadAfterRequestOnSubscribe(mDownloadManager, reqDonwloadParam, downloadListener), Emitter.BackpressureMode.BUFFER);
                    }
                });
    }
}
