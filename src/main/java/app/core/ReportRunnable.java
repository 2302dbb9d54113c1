/*
 * Reads the init status to choose between a full init request and a replay of stored install info.
 * The status comes from resultWaiter, or else from recorder by appKey, and a new one is created
 * and saved when none was stored. For a full init it marks INITIALIZING first, then gathers
 * device, ad-ID, referrer and page parameters. It posts to the init endpoint until the status is
 * not FAIL. Finally it stores the data or error, sets the final status, releases waiters and
 * persists that status.
 */
package app.core;

import android.util.Pair;

import java.util.IdentityHashMap;
import java.util.Map;

import app.install.data.InitStatus;
import app.advertising.AdvertisingIdClient;
import app.install.data.HttpPoster;
import app.install.data.HttpResult;
import app.install.data.HttpResult.ResultStatus;
import app.install.page.PageInfo;
import app.security.probe.EmulatorDetector;
import app.device.util.Printer;
import app.apk.visitor.InstallInfo;

/**
 * 根据初始化状态记录已有的安装信息，或向服务端发起 init 请求
 */
public class ReportRunnable implements Runnable {
    public final CoreHandler coreHandler;

    public ReportRunnable(CoreHandler coreHandler) {
        this.coreHandler = coreHandler;
    }

    /**
     * Pause by attempt count: 0 to 2 give 1, 3 to 7 give 5, and 8 or more give 10; e.g. retry 3
     * waits 5.
     */
    public final long getDelay(int retry) {
        if (retry < 3) {
            return 1;
        }
        if (retry < 8) {
            return 5;
        }
        return 10;
    }

    @Override
    public void run() {
        InitStatus initStatus = coreHandler.resultWaiter.getResult();
        // No status in memory, so the saved one is loaded; if nothing was saved, createInitStatus
        // supplies one and it is saved under appKey.
        if (initStatus == null) {
            initStatus = coreHandler.recorder.getInitStatus(coreHandler.appKey);
            if (initStatus == InitStatus.NOT_INITIALIZED) {
                initStatus = coreHandler.recorder.createInitStatus();
                coreHandler.recorder.saveInitStatus(coreHandler.appKey, initStatus);
            }
        }
        // Reached only when createInitStatus also gives NOT_INITIALIZED; the recorder cache is
        // reset before a fresh init.
        if (initStatus == InitStatus.NOT_INITIALIZED) {
            coreHandler.recorder.resetCache();
        }
        // Any other status, such as SUCCESS or INITIALIZING, takes the replay branch at the end.
        if (initStatus == InitStatus.NOT_INITIALIZED || initStatus == InitStatus.FAILURE || initStatus == InitStatus.ERROR) {
            // This is set before any slow work, so a second run that reads resultWaiter takes the else
            // branch instead of sending init again.
            initStatus = InitStatus.INITIALIZING;
            coreHandler.resultWaiter.setResult(initStatus);
            CoreHandler.getReporter(coreHandler).startInit(coreHandler.context);
            // The condition matches the one for fetchOaid below, so the prefetch starts only when
            // that later read will use the cache.
            if (coreHandler.configuration.isAdEnabled() && coreHandler.configuration.getOaid() == null) {
                CoreHandler.getCache(coreHandler).prefetch(coreHandler.context);
            }
            // IdentityHashMap compares keys by reference, so an extra whose key equals one of
            // these names stays a separate entry unless it is the same String instance.
            Map<String, String> params = new IdentityHashMap<>();
            params.put("model", coreHandler.deviceInfo.getModel());
            params.put("buildId", coreHandler.deviceInfo.getBuildId());
            params.put("buildDisplay", coreHandler.deviceInfo.getBuildDisplay());
            params.put("brand", coreHandler.deviceInfo.getBrand());
            // The pair must not be null, because both first and second are read directly.
            Pair<String, String> imeiPair = coreHandler.deviceInfo.getImeiPair();
            params.put("imei", imeiPair.first);
            params.put("imei2", imeiPair.second);
            params.putAll(coreHandler.deviceInfo.getExtras());
            boolean emulator = EmulatorDetector.getInstance().isSuspicious(coreHandler.context);
            if (emulator) {
                if (Printer.enabled) {
                    Printer.print("check device is emulator");
                }
            }
            params.put("simulator", String.valueOf(emulator));
            String gaid;
            // The GAID is fetched only when ads are on and none was supplied; a null AdInfo gives
            // an empty string. With ads off and none supplied, no gaid key is sent.
            if (coreHandler.configuration.isAdEnabled() && coreHandler.configuration.getGaid() == null) {
                AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.fetchAdInfo(coreHandler.context);
                gaid = adInfo == null ? "" : adInfo.getAdvertisingId();
                params.put("gaid", gaid);
            } else if (coreHandler.configuration.getGaid() != null) {
                if (Printer.enabled) {
                    Printer.print("传入的 gaid 为 " + coreHandler.configuration.getGaid());
                }
                gaid = coreHandler.configuration.getGaid();
                params.put("gaid", gaid);
            }
            String oaid;
            // Same rule as gaid, but the OAID comes from the ad cache prefetched above.
            if (coreHandler.configuration.isAdEnabled() && coreHandler.configuration.getOaid() == null) {
                oaid = CoreHandler.getCache(coreHandler).fetchOaid();
                params.put("oaid", oaid);
            } else if (coreHandler.configuration.getOaid() != null) {
                if (Printer.enabled) {
                    Printer.print("传入的 oaid 为 " + coreHandler.configuration.getOaid());
                }
                oaid = coreHandler.configuration.getOaid();
                params.put("oaid", oaid);
            }
            params.put("gReferrer", CoreHandler.getReporter(coreHandler).getReferrer());
            // Page info is read and then cleared from statistics, and resolveCached returns an
            // earlier cached copy in preference to it.
            PageInfo pageInfo = coreHandler.statistics.getPageInfo();
            coreHandler.statistics.clearPageInfo();
            pageInfo = CoreHandler.resolveCached(coreHandler, pageInfo);
            if (pageInfo != null) {
                // Type 2 adds the HTML form and type 1 the text; both are sent when both types are
                // present.
                if (pageInfo.hasType(2)) {
                    params.put("pbHtml", pageInfo.getHtml());
                }
                if (pageInfo.hasType(1)) {
                    params.put("pbText", pageInfo.getText());
                }
            }
            params.put("apkInfo", coreHandler.deviceInfo.getApkInfo());
            int retryCount = 0;
            HttpResult installData;
            // 请求失败时按递增的间隔重试
            do {
                // The same params are sent on every attempt; only a FAIL status repeats, so
                // SUCCESS and ERROR leave the loop.
                installData = HttpPoster.create(false).post(CoreHandler.buildUrl(coreHandler, false, "init"), coreHandler.getParams(), params);
                try {
                    // pollMessage waits for the pause; a non-null message resets the count, so
                    // after the increment the next pause is back to 1. An interruption is ignored
                    // and the loop continues.
                    if (coreHandler.resultWaiter.pollMessage(getDelay(retryCount)) != null) {
                        retryCount = 0;
                    }
                } catch (InterruptedException e) {
                    // ignored
                }
                retryCount++;
            } while (installData.getStatus() == ResultStatus.FAIL);
            coreHandler.reportInstallData(installData.getInstallData());
            if (installData.getStatus() == ResultStatus.SUCCESS) {
                coreHandler.recorder.saveInstallData(installData.getData());
                coreHandler.resultWaiter.setResult(InitStatus.SUCCESS);
            } else if (installData.getStatus() == ResultStatus.ERROR) {
                coreHandler.recorder.saveError(installData.getError());
                coreHandler.resultWaiter.setResult(InitStatus.ERROR);
            } else if (installData.getStatus() == ResultStatus.FAIL) {
                coreHandler.recorder.saveError(installData.getError());
                coreHandler.resultWaiter.setResult(InitStatus.FAILURE);
            }
            // Runs after the final status is set, so waiters woken here see that status.
            coreHandler.resultWaiter.release();
            // Persisted under appKey, so a later run with no status in memory reloads it.
            coreHandler.recorder.saveInitStatus(coreHandler.appKey, coreHandler.resultWaiter.getResult());
        } else {
            // Replay: builds InstallInfo from stored data, records it, restores the status in
            // resultWaiter, then clears installInfo.
            InstallInfo installInfo = coreHandler.recorder.createInstallInfo();
            coreHandler.installInfo.record(installInfo);
            coreHandler.resultWaiter.setResult(initStatus);
            coreHandler.installInfo.clear();
        }
    }


}
