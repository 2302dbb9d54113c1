/*
 * Links the payment service to a PayTask: on connect, the binder is turned into an IAlixPay,
 * stored on the task under the task's lock, and one thread waiting on that lock is woken; on
 * disconnect, the stored interface is cleared.
 */
package app.pay.result;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

public class PayServiceConnection implements ServiceConnection {
    public final PayTask owner;

    public PayServiceConnection(PayTask task) {
        this.owner = task;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (PayTask.getLock(this.owner)) {
            PayTask.setAlixPay(this.owner, IAlixPay.Stub.asInterface(binder));
            // notify needs the same monitor held, which the synchronized block gives, and it runs
            // only after the interface is stored.
            PayTask.getLock(this.owner).notify();
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        PayTask.setAlixPay(this.owner, null);
    }
}
