/*
 * Callable that blocks until init succeeds or the timeout passes, then returns an HttpResult. On
 * success this is the stored install data, which is also passed to reportInstallData. Otherwise it
 * is an ERROR with code -12 and the last recorded error.
 */
package app.core;

import app.install.data.HttpResult;
import app.install.data.HttpResult.ResultStatus;

import java.util.concurrent.Callable;

public class InitCallable implements Callable {
    public final CoreHandler coreHandler;
    public final long timeout;

    public InitCallable(CoreHandler coreHandler, long timeout) {
        this.coreHandler = coreHandler;
        this.timeout = timeout;
    }

    @Override
    public Object call() {
        return initSdk();
    }

    // 等待初始化结果并封装为 HttpResult
    public HttpResult initSdk() {
        // 在 timeout 内等待初始化成功
        boolean success = coreHandler.resultWaiter.awaitSuccessWithin(timeout);
        // A timeout and a failed init both end here and are not told apart.
        if (!success) {
            String lastError = coreHandler.recorder.getLastError();
            HttpResult httpResult = new HttpResult(ResultStatus.ERROR, -12);
            httpResult.setError("初始化时错误：" + lastError);
            return httpResult;
        }

        String lastInstallData = coreHandler.recorder.getLastInstallData();
        HttpResult httpResult = new HttpResult(ResultStatus.SUCCESS, 0);
        httpResult.setData(lastInstallData);
        coreHandler.reportInstallData(httpResult.getInstallData());
        return httpResult;
    }
}
