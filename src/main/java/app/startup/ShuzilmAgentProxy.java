/*
 * Drives the agent class by name through java.lang.reflect. The class is looked up once when this
 * class loads; if it is absent, agentClass stays null and every method below returns right after
 * its log line. The constructor fetches the agent's singleton. initShuzilm then calls the agent's
 * init and, when given a callback, attaches an observer that passes each published Pair with two
 * non-null elements to that callback. fetchSmid and fetchOaid invoke the matching agent methods
 * with the given context.
 */
package app.startup;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

// Reaches ShuzilmAgent through reflection
public class ShuzilmAgentProxy {
    /**
     * Holds the agent singleton returned by getInstance; it stays null if agentClass is missing or
     * the call failed.
     */
    public Object agentInstance;
    public static Class<?> agentClass;

    static {
        try {
            agentClass = Class.forName("com.talrivan.cupid.shuzilm.ShuzilmAgent");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ShuzilmAgentProxy() {
        initAgent();
    }

    public final void initAgent() {
        IKLog.d("ShuzilmAgentProxy", "init: ");
        if (agentClass == null) return;
        try {
            // getInstance is invoked as a static method, so null is passed as the receiver.
            Method getInstance = agentClass.getMethod("getInstance");
            agentInstance = getInstance.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e("ShuzilmAgentProxy", Log.getStackTraceString(e));
        }
    }

    public void initShuzilm(Context context, Callback callback) {
        IKLog.d("ShuzilmAgentProxy", "initShzilm: ");
        if (agentClass == null) return;
        try {
            // getDeclaredMethod together with setAccessible lets a non-public init be called. It
            // only finds methods declared on that class itself, not inherited ones.
            Method init = agentClass.getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(agentInstance, context);
            // The agent is cast to java.util.Observable, so it must extend that class for the
            // callback to be attached.
            if (callback != null) {
                ((Observable) agentInstance).addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        IKLog.i("ShuzilmAgentProxy", "shuzilm update: " + arg);
                        // Only Pair notifications with both elements non-null reach the callback
                        // as (first, second); other values are ignored, and Pairs with a null
                        // element are logged and dropped.
                        if (!(arg instanceof Pair)) {
                            return;
                        }
                        Pair<String, String> pair = (Pair<String, String>) arg;
                        if (pair.first == null || pair.second == null) {
                            IKLog.e("ShuziLmPlugin", "update fail, pair element is null:" + pair);
                            return;
                        }
                        callback.onResult(pair.first, pair.second);
                    }
                });
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e("ShuzilmAgentProxy", Log.getStackTraceString(e));
        }
    }

    public void fetchSmid(Context context, String channel) {
        IKLog.d("ShuzilmAgentProxy", "fetchSmid: ");
        if (agentClass == null) return;
        try {
            Method fetchSmid = agentClass.getDeclaredMethod("fetchSmid", Context.class, String.class);
            fetchSmid.setAccessible(true);
            fetchSmid.invoke(agentInstance, context, channel);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e("ShuzilmAgentProxy", Log.getStackTraceString(e));
        }
    }

    public void fetchOaid(Context context) {
        IKLog.d("ShuzilmAgentProxy", "fetchOaid: ");
        if (agentClass == null) return;
        try {
            Method fetchOaid = agentClass.getDeclaredMethod("fetchOaid", Context.class);
            fetchOaid.setAccessible(true);
            fetchOaid.invoke(agentInstance, context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e("ShuzilmAgentProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * Receives the two elements of a Pair published by the agent.
     */
    public interface Callback {
        void onResult(String first, String second);
    }
}
