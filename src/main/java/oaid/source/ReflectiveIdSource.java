/*
 * Loads a platform id class by name and calls its getOAID(Context) method reflectively.
 * isAvailable must run first, since it sets providerClass; getOaid then instantiates that class
 * and keeps a non-null result per instance.
 */
package oaid.source;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectiveIdSource implements OaidSource {
    public Class providerClass = null;
    public String oaid;

    @Override
    public boolean isSupported(Context ctx) {
        return true;
    }

    @Override
    public boolean isAvailable(Context ctx) {
        boolean ready = false;
        try {

            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");

            if (providerClass != null) {

                ready = true;

            }
        } catch (Throwable ignored) {
        }
        return ready;
    }


    @Override
    public String getOaid(Context ctx) {
        if (TextUtils.isEmpty(oaid)) {
            try {
                // If isAvailable has not succeeded, providerClass is null, and the thrown
                // exception leaves oaid null.
                Object idProvider = providerClass.newInstance();

                Method m = providerClass.getMethod("getOAID", Context.class);

                Object obj = m.invoke(idProvider, ctx);

                // A null result stays null, so nothing is cached and the next call asks again.
                oaid = obj == null ? null : String.valueOf(obj);
            } catch (Throwable ignored) {
                oaid = null;
            }
        }
        return oaid;
    }
}
