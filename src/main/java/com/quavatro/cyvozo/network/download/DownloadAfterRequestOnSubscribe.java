/*
 * Turns one download task into an RxJava stream. On subscription it registers the request with the
 * download manager and turns the manager's listener callbacks into one emitted RspDownloadInfo,
 * followed by completion. Callbacks to the caller's listener are reposted to the Android main
 * thread, while emitter events fire on whatever thread the manager calls back on. Unsubscribing
 * stops the task by its tag. If the manager already holds info for the same tag, the new listener
 * is combined with the existing one rather than set alone.
 */
package com.quavatro.cyvozo.network.download;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.download.listener.ProxyDownloadListener;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.request.GetRequest;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Desc：下载的请求
 */
public class DownloadAfterRequestOnSubscribe implements Action1<Emitter<RspDownloadInfo>> {
    public static final String TAG = "DownloadAfterRequestOnSubscribe";
    public DownloadManager downloadManager;
    public ReqDonwloadParam reqDonwloadParam;
    public DownloadListener downloadListener;

    public DownloadAfterRequestOnSubscribe(DownloadManager downloadManager, ReqDonwloadParam reqDonwloadParam, DownloadListener downloadListener) {
        this.reqDonwloadParam = reqDonwloadParam;
        this.downloadManager = downloadManager;
        this.downloadListener = downloadListener;
        if (downloadListener != null) {
            // onStartExecutor fires on construction, before call runs. Construction happens when
            // RxDownload's flatMap builds this object, so this callback is not moved to the main
            // thread.
            downloadListener.onStartExecutor(reqDonwloadParam.taskTag);
        }

    }

    @Override
    public void call(final Emitter<RspDownloadInfo> rspDownloadInfoEmitter) {

        GetRequest getRequest = new GetRequest(reqDonwloadParam.requestUrl);
        // Wraps the caller's listener: each callback is posted to the main looper through a fresh
        // Handler, and finish or error also emits the info and completes the stream.
        DownloadListener customDownloadListener = new DownloadListener() {
            @Override
            public void onProgress(final RspDownloadInfo downloadInfo) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 放在主线程执行回调
                            downloadListener.onProgress(downloadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final RspDownloadInfo downloadInfo, final String error, final Exception e) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onError(downloadInfo, error, e);
                        }
                    });
                }
                // An error is emitted as a normal item, not as a stream error, and ends the stream.
                rspDownloadInfoEmitter.onNext(downloadInfo);
                rspDownloadInfoEmitter.onCompleted();
            }

            @Override
            public void onFinish(final RspDownloadInfo downloadInfo) {
                if (downloadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onFinish(downloadInfo);
                        }
                    });
                }
                rspDownloadInfoEmitter.onNext(downloadInfo);
                rspDownloadInfoEmitter.onCompleted();
            }
        };

        // Unsubscribing from the stream stops the manager's task with this tag.
        rspDownloadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() {
                downloadManager.stopTask(reqDonwloadParam.taskTag);
            }
        });

        // 如果此前已经下载过，可以拿到当前下载的对象
        RspDownloadInfo cacheDownLoadInfo = downloadManager.getDownloadInfo(reqDonwloadParam.taskTag);

        if (cacheDownLoadInfo != null) {

            DownloadListener cacheDownLoadListener = cacheDownLoadInfo.getListener();

            // The existing listener on the cached info is combined with the new one. The result
            // becomes both the cached info's listener and the listener passed to addTask below.
            customDownloadListener = new ProxyDownloadListener(cacheDownLoadListener, customDownloadListener);
            cacheDownLoadInfo.setListener(customDownloadListener);
        }
        RspDownloadInfo downloadInfo = downloadManager.addTask(reqDonwloadParam.fileName, reqDonwloadParam.taskTag, reqDonwloadParam.folder, getRequest, customDownloadListener);
        // 状态 4 表示已下载完成
        if (downloadInfo.getState() == 4) {
            // Drives the wrapper directly for a finished task; its onFinish also emits the info
            // and completes the stream.
            customDownloadListener.onProgress(downloadInfo);
            customDownloadListener.onFinish(downloadInfo);
            rspDownloadInfoEmitter.onNext(downloadInfo);
        }
    }
}
