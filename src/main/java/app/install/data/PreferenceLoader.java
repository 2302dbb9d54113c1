/*
 * Loads a named SharedPreferences file off the caller's thread. loadAsync wraps a LoadTask in a
 * FutureTask and submits it to a single-thread executor, so loads run one at a time in submission
 * order. Each task opens the file in private mode, passes it to the optional listener, and returns
 * it as the Future's result.
 */
package app.install.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 异步加载SharedPreferences
 */
public class PreferenceLoader {
    public final Executor executor;

    public PreferenceLoader() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 异步加载
     *
     * @param context        context
     * @param sharedPrefName name of the shared preference file.
     * @param listener       加载完成后回调，可为null
     */
    public Future loadAsync(Context context, String sharedPrefName, OnLoadedListener listener) {
        LoadTask task = new LoadTask(context, sharedPrefName, listener);
        FutureTask futureTask = new FutureTask(task);
        executor.execute(futureTask);
        // Callers can block on get() until the load finishes to receive the SharedPreferences
        // instance, or ignore the Future and rely on the listener.
        return futureTask;
    }

    public interface OnLoadedListener {
        void onLoaded(SharedPreferences sharedPreferences);
    }

    public static class LoadTask implements Callable {
        public final String prefsName;
        public final OnLoadedListener callback;
        public final Context context;

        public LoadTask(Context context, String prefsName, OnLoadedListener callback) {
            this.context = context;
            this.prefsName = prefsName;
            this.callback = callback;
        }

        @Override
        public Object call() {
            return load();
        }

        public SharedPreferences load() {
            SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
            if (callback != null) {
                // The listener runs on the executor thread before the Future completes, so it must
                // not wait on that same Future or any later load.
                callback.onLoaded(sharedPreferences);
            }
            return sharedPreferences;
        }
    }
}
