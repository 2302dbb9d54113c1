/*
 * A process-wide singleton around the cn.shuzilm.core Main SDK. init registers the app key once.
 * fetchSmid and fetchOaid start queries whose results arrive in the two Listener fields. Each
 * listener stores its value, turning null or empty into "", then notifies Observable observers
 * with a Pair of a key name and that value. Observers must be added with addObserver before
 * fetching to receive updates. The getters return the last stored value, or "" until the callback
 * has fired.
 */
package com.talrivan.cupid.shuzilm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.Observable;

/**
 * 数字联盟Agent
 */
@Keep
public class ShuzilmAgent extends Observable {
    /**
     * Set after the first init and never reset, so later init calls return early without calling
     * Main.init again.
     */
    public boolean isInit = false;
    public String mSmid = "";
    public String mOaid = "";
    public static final String TAG = "ShuzilmAgent";

    public ShuzilmAgent() {
    }

    public static ShuzilmAgent getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(Context context) {
        IKLog.d(TAG, "init: ");
        if (isInit) {
            IKLog.i(TAG, "init: already init");
            return;
        }
        Main.init(context, "YOUR_SHUZILM_APP_KEY");
        isInit = true;
    }


    public void fetchSmid(Context context, String channel) {
        IKLog.d(TAG, String.format("fetchSmid: channel = %s", channel));
        // The result comes back through smidCallback, not as a return value.
        Main.getQueryID(context, channel, "", 1, smidCallback);
    }

    public void fetchOaid(Context context) {
        IKLog.d(TAG, "fetchOaid: ");
        Main.getOpenAnmsID(context, oaidCallback);
    }

    /**
     * The stored value and the notification are updated on whatever thread the SDK calls this
     * listener on.
     */
    public final Listener smidCallback = new Listener() {

        @Override
        public void handler(String s) {
            IKLog.i(TAG, "handler: s =  " + s);
            mSmid = TextUtils.isEmpty(s) ? "" : s;
            // Observable.notifyObservers does nothing unless setChanged was called first, and it
            // clears the flag afterwards. Each callback therefore has to call setChanged again.
            setChanged();
            // The first element of the Pair, "smid" here or "oaid" below, lets one observer tell
            // the two results apart.
            notifyObservers(Pair.create("smid", mSmid));
        }
    };

    public final Listener oaidCallback = new Listener() {

        @Override
        public void handler(String s) {
            IKLog.i(TAG, "handler: o =  " + s);
            mOaid = TextUtils.isEmpty(s) ? "" : s;
            setChanged();
            notifyObservers(Pair.create("oaid", mOaid));
        }

    };

    public String getSmid() {
        return mSmid;
    }

    public String getOaid() {
        return mOaid;
    }

    /**
     * The JVM initializes INSTANCE on the first call to getInstance, and class initialization is
     * thread-safe. The public constructor still allows separate instances.
     */
    public static class InstanceHolder {
        public static final ShuzilmAgent INSTANCE = new ShuzilmAgent();

        public static ShuzilmAgent getInstance() {
            return INSTANCE;
        }
    }
}
