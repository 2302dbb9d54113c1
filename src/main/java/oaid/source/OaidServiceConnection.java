/*
 * Binds to a service and blocks the calling thread until onServiceConnected delivers the binder,
 * then wraps it as an IdServiceProxy under the stored descriptor. The latch comes from the caller
 * and is counted down on each connect; once service is set, bindAndWait returns true without
 * binding again.
 */
package oaid.source;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public class OaidServiceConnection implements ServiceConnection {
    public IdServiceProxy service;
    public CountDownLatch latch;
    public IBinder binder;
    public String descriptor;

    /**
     * descriptor names the binder interface that IdServiceProxy writes as its token.
     */
    public OaidServiceConnection(String descriptor, CountDownLatch countDownLatch) {
        this.descriptor = descriptor;
        this.latch = countDownLatch;
    }

    public IdServiceProxy getService() {
        return service;
    }

    public boolean bindAndWait(Context context, Intent intent) {
        if (context == null) return false;
        if (service != null) return true;
        boolean result = false;
        try {
            result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!result) return false;
            // Blocks without a time limit until onServiceConnected counts the latch down, so
            // binder is read only after that.
            latch.await();
            service = IdServiceProxy.asInterface(binder, descriptor);
        } catch (Throwable ignored) {
            return false;
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binder = service;
            latch.countDown();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing service makes the next bindAndWait bind again instead of returning true at
        // once.
        service = null;
        binder = null;
    }
}
