/*
 * Rejection handler for the install pool that ignores rejected tasks, so overflow is dropped
 * without an exception.
 */
package app.core;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class QuietRejectionHandler implements RejectedExecutionHandler {

    // 构造
    public QuietRejectionHandler(CoreHandler coreHandler) {
    }


    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // 被拒绝的任务直接丢弃
    }
}
