/*
 * Abstract Android Handler that turns install, wake-up, event, app-state, URI and update-APK
 * requests into Messages on its looper. Each Message is tagged with a numeric what code and
 * carries a MessageData holding the argument, wait time and listener. It also holds the state
 * these requests share: device info, cached install data, the install id store, the recorder,
 * statistics and two executors that subclasses supply. setAppKey should be called before install
 * data is reported or params are built, since the install id is saved and looked up per app key.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.install.data.DeviceInfoProvider;
import app.install.InstallIdStore;
import app.install.data.Recorder;
import app.install.data.ResultWaiter;
import app.events.EventRecord;
import app.apk.visitor.InstallInfo;
import app.install.statistics.Statistics;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.listener.GetUpdateApkListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 安装动作处理器
 */
public abstract class InstallHandler extends Handler {
    /**
     * Built lazily by getParams and reused: device entries are filled once, and installId is
     * rewritten on every call.
     */
    public Map params;
    /**
     * Created by the subclass factory in the constructor and stopped in shutdown.
     */
    public ThreadPoolExecutor installExecutor;
    public ThreadPoolExecutor wakeUpExecutor;
    public Context context;
    public String appKey;
    public Recorder recorder;
    public Configuration configuration;
    public InstallInfo installInfo;
    public DeviceInfoProvider deviceInfo;
    public Statistics statistics;
    public InstallIdStore installIdStore;
    public ResultWaiter resultWaiter;

    // 初始化
    public InstallHandler(Context appContext, Looper looper, ResultWaiter resultWaiter, Recorder recorder, InstallInfo info, Configuration configuration) {
        // Binds the handler to the given looper, so every message sent here is handled on that
        // looper's thread.
        super(looper);
        // 缓存
        context = appContext;
        this.resultWaiter = resultWaiter;
        // 线程池
        installExecutor = newInstallExecutor();
        wakeUpExecutor = newWakeUpExecutor();
        // 数据
        installInfo = info;
        this.configuration = configuration;
        this.recorder = recorder;
        this.deviceInfo = DeviceInfoProvider.create(context);
        this.statistics = Statistics.create(context);
        this.installIdStore = InstallIdStore.create(context);
    }

    /**
     * 请求安装信息
     */
    public void requestInit() {
        // Message.obtain reuses pooled instances; what code 1 carries no payload.
        Message message = Message.obtain();
        message.what = 1;
        sendMessage(message);
    }

    /**
     * 上报安装所需参数
     *
     * @param data 上传的安装所需参数
     */
    public void reportInstallData(String data) {
        // Null or empty data changes nothing. Otherwise a non-empty install id is saved under
        // appKey on every call, even when the parsed data matched the cached data.
        if (TextUtils.isEmpty(data))
            return;

        // 解析新的安装数据
        InstallInfo newInstallInfo = InstallInfo.parse(data);
        // 安装数据是否改变
        if (!installInfo.equals(newInstallInfo)) {
            // 更新安装数据
            installInfo.update(newInstallInfo);
            // 保存安装数据
            recorder.saveInstallInfo(installInfo);
            // The parsed copy is cleared only after update and saveInstallInfo have used it, and
            // only on the changed path.
            newInstallInfo.clear();
        }

        // 预保存 installId
        if (!TextUtils.isEmpty(installInfo.getInstallId()))
            installIdStore.saveInstallId(appKey, installInfo.getInstallId());
    }

    /**
     * 获取上报的参数
     * 包含设备、安装数据
     */
    public Map getParams() {
        // Device values are read once, on the first call, and cached; later calls reuse them
        // without reading the device again.
        if (params == null) {
            params = new HashMap();

            // 设备数据
            params.put("deviceId", deviceInfo.getDeviceId());
            params.put("macAddress", deviceInfo.getMacAddress());
            params.put("serialNumber", deviceInfo.getSerialNumber());
            params.put("androidId", deviceInfo.getAndroidId());
            params.put("pkg", deviceInfo.getPackageName());
            params.put("certFinger", deviceInfo.getCertFinger());
            params.put("version", deviceInfo.getVersionName());
            params.put("versionCode", String.valueOf(deviceInfo.getVersionCode()));
            params.put("apiVersion", "2.5.0");
        }

        // The id in the current install data wins. When it is empty, the id stored for appKey is
        // sent instead; for example, an empty current id plus a stored id gives the stored id.
        String searchInstallId = TextUtils.isEmpty(installInfo.getInstallId()) ? installIdStore.getInstallId(appKey) : installInfo.getInstallId();
        params.put("installId", searchInstallId);

        // Returns the shared cached map itself, not a copy.
        return params;
    }

    /**
     * 上报应用状态
     *
     * @param inBackground 是否切换到后台,true-应用切换到后台，false-应用切换到前台
     */
    public void reportAppState(boolean inBackground) {
        Message message = Message.obtain();
        message.what = 22;
        // The flag travels as a boxed Boolean in target, with no wait time or listener.
        message.obj = new MessageData(inBackground, null, null);
        sendMessage(message);
    }

    /**
     * 获取安装参数
     *
     * @param waitDuration 等待获取时长
     * @param listener     安装监听器
     */
    public void getInstall(long waitDuration, AppInstallListener listener) {
        Message message = Message.obtain();
        message.what = 3;
        // waitDuration goes in the timestamp slot, autoboxed to Long.
        message.obj = new MessageData(null, waitDuration, listener);
        sendMessage(message);
    }

    /**
     * 上报URI
     *
     * @param uri Uri链接
     */
    public void reportUri(Uri uri) {
        Message message = Message.obtain();
        message.what = 12;
        // The Uri rides in target with no listener, unlike getWakeUp, which sends a Uri plus a
        // listener under code 2.
        message.obj = new MessageData(uri, null, null);
        sendMessage(message);
    }

    /**
     * 获取唤醒参数
     *
     * @param uri      唤醒URI
     * @param listener 唤醒监听器
     */
    public void getWakeUp(Uri uri, AppWakeUpListener listener) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = new MessageData(uri, null, listener);
        sendMessage(message);
    }

    /**
     * 上报应用事件
     *
     * @param event 事件实体类
     */
    public void reportEvent(EventRecord event) {
        Message message = Message.obtain();
        message.what = 21;
        // The event goes in target with no listener, so this request reports no result back.
        message.obj = new MessageData(event, null, null);
        sendMessage(message);
    }

    /**
     * 获取最新版本apk文件
     *
     * @param listener 监听器
     */
    public void getUpdateApk(GetUpdateApkListener listener) {
        Message message = Message.obtain();
        message.what = 31;
        // Only the listener is passed; the message carries no target or wait time.
        message.obj = new MessageData(null, null, listener);
        sendMessage(message);
    }

    /**
     * 释放资源
     */
    public void shutdown() {
        // Null checks guard against factories returning null; ThreadPoolExecutor.shutdown refuses
        // new tasks but lets already submitted ones finish.
        if (installExecutor != null)
            installExecutor.shutdown();

        if (wakeUpExecutor != null)
            wakeUpExecutor.shutdown();

        // Looper.quit discards messages still queued, and later sendMessage calls fail, so
        // requests made after shutdown are dropped.
        getLooper().quit();
    }


    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Called from the constructor; the returned pool is stored in installExecutor.
     */
    public abstract ThreadPoolExecutor newInstallExecutor();

    public abstract ThreadPoolExecutor newWakeUpExecutor();
}
