/*
 * Fetches the Google Play advertising ID and limit-tracking flag by binding to the Play services
 * identifier service and calling its binder through raw Parcel transactions. fetchAdInfo binds
 * with a ServiceConnectionWaiter and blocks until the connection callback hands over the binder.
 * It then wraps the binder in a ServiceProxy to make two calls and unbinds before returning an
 * AdInfo. Any failure is printed and yields null.
 */
package app.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.device.util.Printer;
import app.device.util.Tag;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Google advertising api. 不能在主线程中调用
 */
public class AdvertisingIdClient {
    static {
        Tag.create("AdvertisingIdClient");
    }

    /**
     * 获取广告信息
     *
     * @param context context
     * @return AdInfo
     */
    public static AdInfo fetchAdInfo(Context context) {
        // Connection callbacks arrive on the main thread, so blocking it in takeBinder would wait
        // forever; main-thread callers get null immediately.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Printer.enabled) {
                Printer.print("AdvertisingIdClient 不能在主线程调用");
            }
            return null;
        }

        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServiceConnectionWaiter waiter = new ServiceConnectionWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // takeBinder below blocks until onServiceConnected delivers the binder; if bindService
        // returns false nothing was bound and the method goes straight to the failure log and
        // null.
        if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            try {
                ServiceProxy proxy = new ServiceProxy(waiter.takeBinder());
                String id = proxy.getAdvertisingId();
                boolean limit = proxy.queryLimitTracking(true);
                return new AdInfo(id, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on exceptions alike, so each successful bind is undone
                // before the method returns.
                context.unbindService(waiter);
            }
        }

        if (Printer.enabled) {
            Printer.print("Google Play connection failed");
        }
        return null;
    }

    /**
     * Client for the identifier service: each call writes the interface token, sends a numbered
     * transaction and reads the typed reply.
     */
    public static final class ServiceProxy implements IInterface {
        public IBinder remote;

        public ServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Sends the flag as 1 or 0 and treats any nonzero int in the reply as true; readException
         * rethrows a remote error before the result is read.
         */
        public boolean queryLimitTracking(boolean b) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                final String interfaceToken = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
                data.writeInterfaceToken(interfaceToken);
                data.writeInt(b ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String advertisingId;
            try {
                final String interfaceToken = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
                data.writeInterfaceToken(interfaceToken);
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return advertisingId;
        }
    }

    public static final class AdInfo {
        public final String advertisingId;
        public final boolean limitTracking;

        public AdInfo(String id, boolean limitTracking) {
            this.advertisingId = id;
            this.limitTracking = limitTracking;
        }

        public String getAdvertisingId() {
            // When limitTracking is set this returns an empty string instead of the ID, while the
            // advertisingId field still holds the value received.
            return this.limitTracking ? "" : this.advertisingId;
        }
    }

    /**
     * Turns the asynchronous connection into a blocking call: the callback puts the binder into a
     * one-slot queue and takeBinder waits on it.
     */
    public static final class ServiceConnectionWaiter implements ServiceConnection {
        public final LinkedBlockingQueue binderQueue;
        public boolean consumed;

        public ServiceConnectionWaiter() {
            this.binderQueue = new LinkedBlockingQueue(1);
            this.consumed = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Allowed once per waiter: the consumed flag makes a second call throw
         * IllegalStateException instead of waiting again on the emptied queue.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (consumed) {
                throw new IllegalStateException();
            } else {
                consumed = true;
                return (IBinder) binderQueue.take();
            }
        }
    }
}
