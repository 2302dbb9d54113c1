/*
 * Wraps a MethodChannel.Result so that error, notImplemented and success can be called from any
 * thread. Each call is reposted to the delegate on the main looper, where Flutter expects results.
 * The handler queue is first in, first out, so replies keep their call order, and each method
 * returns before the delegate runs.
 */
package app.flutter.network;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public class MainThreadResult implements MethodChannel.Result {

    public MethodChannel.Result delegate;
    public Handler handler;

    public MainThreadResult(MethodChannel.Result result) {
        this.delegate = result;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.error(errorCode, errorMessage, errorDetails);
            }
        });
    }

    @Override
    public void notImplemented() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.notImplemented();
            }
        });
    }

    @Override
    public void success(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.success(result);
            }
        });
    }

}
