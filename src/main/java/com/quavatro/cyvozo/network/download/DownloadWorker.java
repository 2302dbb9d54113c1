/*
 * Static entry points for downloads through the shared DownloadManager obtained from
 * NetworkService. download makes sure each request's target folder exists, turns each request into
 * its own download stream via RxDownload, and merges those streams into one Observable. The
 * remaining methods forward task control to the same manager by task key: stop, pause, restart,
 * remove, start all and lookup.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Desc：下载任务的执行器
 */
public class DownloadWorker {
    public static final String TAG = "DownloadWorker";

    /**
     * Same as the two-argument download with a null listener, so no callbacks are posted to the
     * main thread.
     */
    public static Observable<RspDownloadInfo> download(final ReqDonwloadParam... mReqDonwloadParams) {
        return download(null, mReqDonwloadParams);
    }

    /**
     * 下载
     */
    public static synchronized Observable<RspDownloadInfo> download(final DownloadListener downloadListener, final ReqDonwloadParam... mReqDonwloadParams) {
        // The lock covers only building the chain; folders are made and downloads enqueued later,
        // on subscription. flatMap subscribes to every request's stream, so downloads run in
        // parallel and items arrive in the order tasks end, not request order.
        return Observable.from(mReqDonwloadParams)//
                .doOnNext(new Action1<ReqDonwloadParam>() {
                    @Override
                    public void call(ReqDonwloadParam mParam) {
                        // Runs before this request's stream is created, so the folder exists
                        // before the manager's addTask is reached.
                        fileMkdirs(mParam.folder);
                    }
                })//
                .flatMap(new Func1<ReqDonwloadParam, Observable<RspDownloadInfo>>() {
                    @Override
                    public Observable<RspDownloadInfo> call(ReqDonwloadParam mParam) {
                        return RxDownload.create().enqueue(mParam, downloadListener);
                    }
                })//
                .onErrorReturn(new Func1<Throwable, RspDownloadInfo>() {
                    @Override
                    public RspDownloadInfo call(Throwable throwable) {
                        String message = "call: throwable" + throwable.toString();
                        // Thrown on, so subscribers get the error rather than a null item.
                        throw new RuntimeException(message, throwable);
                    }
                });
    }

    /**
     * 创建文件夹
     */
    public static String fileMkdirs(String folder) {
        // DownloadUtils.makeRootDirectory is tried first, and mkdirs is the fallback if the folder
        // still does not exist. If both fail, nothing reports it and the same path is returned.
        File file = new File(folder);
        if (!file.exists()) {
            DownloadUtils.makeRootDirectory(folder);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    /**
     * 取消任务
     */
    public static void removeTask(String taskKey) {

        // Calls the manager's two-argument removeTask with false. The two-argument method below
        // instead calls the manager's one-argument form.
        NetworkService.getDownloadManager().removeTask(taskKey, false);
    }

    /**
     * 停止任务
     */
    public static void stopAllTask(String taskKey) {

        // Stops only the task for taskKey, through the same manager call as stopTask.
        NetworkService.getDownloadManager().stopTask(taskKey);
    }

    /**
     * 停止任务
     */
    public static void stopTask(String taskKey) {

        NetworkService.getDownloadManager().stopTask(taskKey);
    }

    /**
     * 暂停任务
     */
    public static void pauseTask(String taskKey) {

        NetworkService.getDownloadManager().pauseTask(taskKey);
    }

    /**
     * 全部暂停
     */
    public static void pauseAllTask() {

        NetworkService.getDownloadManager().pauseAllTask();
    }

    /**
     * 重新开始任务
     */
    public static void restartTaskByKey(String taskKey) {

        NetworkService.getDownloadManager().restartTask(taskKey);
    }

    /**
     * 取消任务，delete 参数未被使用
     */
    public static void removeTask(String taskKey, boolean delete) {

        NetworkService.getDownloadManager().removeTask(taskKey);

    }

    /**
     * 移除全部任务
     */
    public static void removeAllTask() {
        NetworkService.getDownloadManager().removeAllTask();

    }

    /**
     * 启动全部任务
     */
    public static void startAllTask() {

        NetworkService.getDownloadManager().startAllTask();
    }

    /**
     * 获取下载信息
     */
    public static RspDownloadInfo getDownloadInfo(String taskKey) {
        return NetworkService.getDownloadManager().getDownloadInfo(taskKey);
    }

}
