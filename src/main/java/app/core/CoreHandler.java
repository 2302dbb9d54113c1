/*
 * Main install handler: handleMessage dispatches on message.what to methods that wrap the work in
 * tasks and run them on installExecutor. Install and wake-up requests are chained through a
 * DelayedTask that is also handed wakeUpExecutor. Both pools are built here with three fixed
 * threads, a ten-slot queue and a rejection handler that drops overflow. Static forwarders let the
 * task classes reach the reporter, ad cache, URL builder, JSON parser and cached page info. The
 * tasks share state through fields inherited from InstallHandler, such as recorder, resultWaiter
 * and appKey.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.install.data.Recorder;
import app.install.Reporter;
import app.install.data.ResultWaiter;
import app.install.data.ServerHosts;
import app.install.advertising.AdCache;
import app.install.page.PageInfo;
import app.install.task.DelayedTask;
import app.device.util.Tag;
import app.apk.visitor.InstallInfo;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.listener.GetUpdateApkListener;
import com.fm.openinstall.model.AppData;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装相关 Main 核心处理器
 */
public class CoreHandler extends InstallHandler {
    /**
     * Created in the constructor; ReportRunnable reaches it through getCache to prefetch and read
     * the OAID.
     */
    public AdCache pendingCache = null;
    /**
     * Used by ReportRunnable to start the init report and to supply the gReferrer value.
     */
    public Reporter reporter = null;

    public CoreHandler(Context context, Looper looper, ResultWaiter waiter, Recorder recorder, InstallInfo installInfo, Configuration configuration) {
        super(context, looper, waiter, recorder, installInfo, configuration);
        Tag.create("CoreHandler");
        reporter = new Reporter();// 实例化 信息上报顶层
        pendingCache = new AdCache();// 实例化 Ad 缓存
    }

    /**
     * Static forwarders, so tasks that hold a CoreHandler can call its instance methods and read
     * its fields.
     */
    public static PageInfo resolveCached(CoreHandler coreHandler, PageInfo pageInfo) {
        return coreHandler.resolveCachedInstance(pageInfo);
    }

    public static Reporter getReporter(CoreHandler coreHandler) {
        return coreHandler.reporter;
    }

    public static AppData parseAppData(CoreHandler coreHandler, String data) throws JSONException {
        return coreHandler.parseAppDataInstance(data);
    }

    public static String buildUrl(CoreHandler coreHandler, boolean flag, String path) {
        return coreHandler.buildUrlInstance(flag, path);
    }

    public static AdCache getCache(CoreHandler coreHandler) {
        return coreHandler.pendingCache;
    }


    /**
     * 提交信息
     */
    public final void submitReport() {
        // Runs on installExecutor; when that pool's queue is full, QuietRejectionHandler drops the
        // task without any error.
        installExecutor.execute(new SubmitReportRunnable(this));
    }


    /**
     * long 类型的延时值，非正数时取 10
     */
    public final long sanitizeDelay(long delay) {
        // Zero or negative falls back to 10, e.g. 0 gives 10, -5 gives 10, 3000 stays 3000.
        return delay <= 0 ? 10 : delay;
    }

    /**
     * 已有缓存的 PageInfo 时返回它，否则缓存传入的 PageInfo 并返回
     */
    public final PageInfo resolveCachedInstance(PageInfo pageInfo) {
        // The first stored PageInfo wins, and later calls get it back whatever they pass. With
        // nothing cached and a null argument, null is stored and returned.
        PageInfo cached = recorder.getCached();
        if (cached != null) {
            return cached;
        } else {
            recorder.putCached(pageInfo);
            return pageInfo;
        }
    }

    /**
     * 使用 Url 封装数据
     */
    public final String buildUrlInstance(boolean cache, String path) {
        return String.format("https://%s/api/v2/android/%s/%s", cache ? ServerHosts.getStatHost() : ServerHosts.getApiHost(), appKey, path);
    }

    /**
     * 创建线程池
     */
    @Override
    public ThreadPoolExecutor newInstallExecutor() {
        // Three core and three maximum threads with a queue of ten, so at most 13 tasks are held
        // at once; any further task goes to QuietRejectionHandler and is lost.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), new InstallThreadFactory(this), new QuietRejectionHandler(this));
        // Lets idle core threads end after 60 seconds, so the pool holds no threads when quiet.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 在 Activity 的 DecorView 上执行 PostInitRunnable
     */
    public void postToDecorView(Activity activity) {
        // The runnable runs later on the UI thread through the view's message queue, not within
        // this call.
        activity.getWindow().getDecorView().post(new PostInitRunnable(this));
    }

    /**
     * 使用 JSONStr 解析 AppData 中所需数据
     */
    public final AppData parseAppDataInstance(String jsonStr) throws JSONException {
        // Null or empty input gives null rather than an empty AppData; malformed JSON throws
        // JSONException to the caller.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // Unlike d below, c is not checked for JSON null before it is read.
        if (jsonObject.has("c")) {
            appData.setChannel(jsonObject.optString("c"));
        }
        // d is copied only when present and not JSON null; otherwise the data stays unset.
        if (jsonObject.has("d") && !jsonObject.isNull("d")) {
            appData.setData(jsonObject.optString("d"));
        }
        return appData;
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public void handleMessage(Message message) {
        // message.what 区分请求类型
        switch (message.what) {
            // Codes: 1 runs the init report, 2 wake-up, 3 install, 12 URI check, 11 submit report,
            // 31 APK update and 0 shutdown; any other code is ignored.
            case 1: {
                submitReportTask();
            }
            break;
            case 2: {
                // For codes 2, 3, 12 and 31, obj must be a MessageData whose target and listener
                // have the cast types, or a ClassCastException is thrown.
                MessageData data = (MessageData) message.obj;
                Uri uri = (Uri) data.getTarget();
                AppWakeUpListener wakeupListener = (AppWakeUpListener) data.getListener();
                queueWakeUp(uri, wakeupListener);
            }
            break;
            case 3: {
                MessageData data = (MessageData) message.obj;
                AppInstallListener listener = (AppInstallListener) data.getListener();
                // The timestamp field carries the install timeout, which sanitizeDelay replaces
                // with 10 when it is not positive.
                long timeout = data.getTimestamp();
                timeout = sanitizeDelay(timeout);
                queueInstall(timeout, listener);
            }
            break;
            case 12: {
                MessageData data = (MessageData) message.obj;
                Uri uri = (Uri) data.getTarget();
                submitUriCheck(uri);
            }
            break;
            case 11: {
                submitReport();
            }
            break;
            case 31: {
                MessageData data = (MessageData) message.obj;
                GetUpdateApkListener listener = (GetUpdateApkListener) data.getListener();
                checkUpdateApk(listener);
            }
            break;
            case 0:
                shutdown();
                break;
        }
    }

    @Override
    public ThreadPoolExecutor newWakeUpExecutor() {
        // Same sizing as the install pool; overflow goes to SilentRejectionHandler and is dropped.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), new WakeUpThreadFactory(this), new SilentRejectionHandler(this));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }


    /**
     * 请求安装
     */
    public final void queueInstall(long timeout, AppInstallListener listener) {
        // The DelayedTask runs on installExecutor and is given wakeUpExecutor, an InitCallable
        // that waits up to timeout for init, and an InstallRunnable holding the listener.
        InitCallable callable = new InitCallable(this, timeout);
        InstallRunnable runnable = new InstallRunnable(this, listener);
        DelayedTask delayedTask = new DelayedTask(wakeUpExecutor, callable, runnable);
        // The same timeout also becomes the task's delay.
        delayedTask.setDelay(timeout);
        installExecutor.execute(delayedTask);
    }

    /**
     * 提交 Uri Check 任务
     */
    public final void submitUriCheck(Uri uri) {
        UriCheckTask uriCheckTask = new UriCheckTask(this, uri);
        installExecutor.execute(uriCheckTask);
    }

    // 处理唤醒请求
    public final void queueWakeUp(Uri uri, AppWakeUpListener appWakeUpListener) {
        // Same pairing as queueInstall, but no delay is set, and both tasks get the uri.
        WakeUpUriTask checkUriWorkerTask = new WakeUpUriTask(this, uri);
        WakeUpTask initWorkerTask = new WakeUpTask(this, appWakeUpListener, uri);
        DelayedTask delayedTask = new DelayedTask(wakeUpExecutor, checkUriWorkerTask, initWorkerTask);
        installExecutor.execute(delayedTask);
    }

    /**
     * 检查更新 APK
     */
    public final void checkUpdateApk(GetUpdateApkListener listener) {
        // Source is the installed APK's path; the target is "<package name>.apk" in the app's
        // files directory.
        String source = context.getApplicationInfo().sourceDir;
        String target = context.getFilesDir() + File.separator + context.getPackageName() + ".apk";
        FileCopyTask fileCopyTask = new FileCopyTask(this, source, target, listener);
        installExecutor.execute(fileCopyTask);
    }

    // 处理数据上报任务
    public final void submitReportTask() {
        // Unlike submitReport, this runs ReportRunnable, which performs the init request or
        // replays stored data.
        ReportRunnable reportRunnable = new ReportRunnable(this);
        installExecutor.execute(reportRunnable);
    }


}
