/*
 * Holds one shared OkHttpClient and the app Context for the network layer. init stores both under
 * lock. getClient, under the same lock, returns the stored client. If none was set, it stores and
 * returns a default from DEFAULT_CIENT_SUPPLIER, which uses the IO thread pool as its dispatcher,
 * a 10 s connect timeout and 20 s read and write timeouts. getAppContext throws
 * IllegalStateException until init has set a non-null context, while getClient also works without
 * init.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpClientManager {

    public static final int TIME_OUT_MILLISECONDS = 10 * 1000;

    public static final int READ_TIME_OUT_MILLISECONDS = 20 * 1000;

    public static final int WRITE_TIME_OUT_MILLISECONDS = 20 * 1000;


    public static final Supplier<OkHttpClient> DEFAULT_CIENT_SUPPLIER = Suppliers
            .synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient>() {
                @Override
                public OkHttpClient get() {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    Dispatcher dispatcher = new Dispatcher(ThreadPools.IO_THREAD_POOL.get());
                    builder.dispatcher(dispatcher);

                    builder.connectTimeout(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    builder.readTimeout(READ_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(WRITE_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);

                    return builder.build();
                }
            }));



    /** App context. */
    public static Context sAppContext;

    /** Network client. */
    public static OkHttpClient client;

    /** Lock of get {@link #client}. */
    public static final Object lock = new Object();



    /**
     * Inits the client.
     *
     * @param client the client
     * @param context the context
     */
    public static void init(OkHttpClient client, Context context) {
        synchronized (lock) {
            // A client passed here after getClient has already fallen back to the default replaces
            // it for later calls, while Calls made earlier keep the client that created them.
            OkHttpClientManager.client = client;
            sAppContext = context;
        }
    }

    /**
     * Get app context.
     */
    public static Context getAppContext() {
        if (null == sAppContext) {
            throw new IllegalStateException("InkeNetwork has not been inited!");
        } else {
            return sAppContext;
        }
    }

    /**
     * Get client.
     */
    public static OkHttpClient getClient() {
        synchronized (lock) {
            if (client == null) {
                client = DEFAULT_CIENT_SUPPLIER.get();
                return client;
            } else {
                return client;
            }
        }
    }
}
