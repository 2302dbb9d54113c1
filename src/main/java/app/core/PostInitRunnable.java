/*
 * Runnable, posted by CoreHandler to an Activity's decor view, that calls statistics.reportInit.
 */
package app.core;

public class PostInitRunnable implements Runnable {
    public final CoreHandler coreHandler;

    public PostInitRunnable(CoreHandler coreHandler) {
        this.coreHandler = coreHandler;
    }


    @Override
    public void run() {
        coreHandler.statistics.reportInit();
    }
}
