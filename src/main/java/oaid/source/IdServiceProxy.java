/*
 * Client wrapper around a remote binder for an id service that makes one string-returning
 * transaction. transactString writes the descriptor as the interface token, then each non-empty
 * pkg, sign and key string in that order, and reads back a single string, returning an empty
 * string on any failure.
 */
package oaid.source;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

public class IdServiceProxy implements IInterface {
    public IBinder remote;
    public String descriptor;

    public IdServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * Reuses a local IdServiceProxy registered under descriptor and returns null for a null
     * binder.
     */
    public static IdServiceProxy asInterface(IBinder binder, String descriptor) {
        if (binder == null) return null;
        IInterface iInterface = binder.queryLocalInterface(descriptor);
        return iInterface instanceof IdServiceProxy ?
                (IdServiceProxy) iInterface : new IdServiceProxy(binder, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String transactString(String pkg, String sign, String key, int transactionCode) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            if (!TextUtils.isEmpty(pkg))
                data.writeString(pkg);
            if (!TextUtils.isEmpty(sign))
                data.writeString(sign);
            if (!TextUtils.isEmpty(key))
                data.writeString(key);
            // 返回并获取oaid
            remote.transact(transactionCode, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, which the catch below
            // turns into an empty string.
            reply.readException();
            return reply.readString();
        } catch (Throwable ignored) {
            try {
                data.recycle();
                reply.recycle();
            } catch (Exception e) {
            }
            return "";
        }
    }
}
