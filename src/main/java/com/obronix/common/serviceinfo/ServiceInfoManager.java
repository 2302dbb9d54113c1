/*
 * Holds URL tables for two groups of services, a general store and an nvwa store, each built on a
 * string preference under an environment-specific key and given a bundled asset file. The
 * environment is picked again on every getUrl and refresh from a stored flag, where 2 selects
 * TestEnv and any other value selects PublicEnv, and a switch rebuilds both stores. getUrl prefers
 * the nvwa store, falls back to the general one and puts a host in front of relative paths.
 * refresh asks the main endpoint and then a backup URL for each store on an io thread and applies
 * the first good answer.
 */
package com.obronix.common.serviceinfo;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 维护所有 Service 信息
 */


public class ServiceInfoManager {

    public static final String TAG = "ServiceInfoManager";
    public static final boolean VALIDATE_CONTRACT = false;

    public static final ServiceInfoManager instance = new ServiceInfoManager();

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    public ServiceInfoStateCallback mServiceInfoStateCallback;

    /**
     * Gives a loggable string even when the response is null.
     */
    public static <T> String getRawResult(RspInkeDefault<T> response) {
        return response == null ? "response == null" : response.getRawResult();
    }

    /**
     * Each constant supplies its cache keys, backup refresh URL and bundled configs; the nvwa key
     * is the general key with -nvwa appended, so the two stores use separate preference entries.
     */
    public enum Environment {

        TestEnv {

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            public String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            public String getBackupUpdateUrl() {
                // A non-empty stored override URL takes the place of the built-in backup address;
                // PublicEnv follows the same rule with its own stored value.
                if(!TextUtils.isEmpty(ServiceInfoStorage.getTestUrl())){
                    return ServiceInfoStorage.getTestUrl();
                }
                return "http://testapi.meeshow.com/api/v2/base/serviceinfo/info";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAssets("test_host.json");
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAssets("test_host_nvwa.json");
            }
        },

        PublicEnv {

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            public String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            public String getBackupUpdateUrl() {
                if(!TextUtils.isEmpty(ServiceInfoStorage.getPublicUrl())){
                    return ServiceInfoStorage.getPublicUrl();
                }
                return "https://service.meelove.cn/api/v1/base/serviceinfo/info";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAssets("public_host.json");
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAssets("public_host_nvwa.json");
            }
        };

        /**
         * Reads the whole asset file as text in 1024-char chunks through the context set by
         * ServiceInfoContext; on an IOException it prints the trace and returns an empty string.
         */
        public static String readAssets(String fileName) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(
                        ServiceInfoContext.getAppContext().getAssets().open(fileName)));
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the reader whether reading succeeded or failed.
                IOUtils.closeQuietly(in);
            }
            return "";
        }

        public abstract String getLocalCacheKey();

        public abstract String getNvwaLocalCacheKey();

        public abstract String getBackupUpdateUrl();

        public abstract String getBuiltInServiceInfoConfig();

        public abstract String getNvwaBuiltInServiceInfoConfig();
    }

    /**
     * Null until makeSureEnvExists first runs; the stores are rebuilt only when this value
     * changes.
     */
    public Environment mEnv = null;
    /**
     * volatile, so stores replaced in setEnv are visible to readers on other threads, including
     * the refresh subscribers running on io threads.
     */
    public volatile ServiceInfoStore mServiceInfoStore;
    public volatile ServiceInfoStore mNvwaServiceStore;

    /**
     * Re-reads the stored flag on every call, so changing it takes effect at the next getUrl or
     * refresh.
     */
    private synchronized void makeSureEnvExists() {
        if(ServiceInfoStorage.getPublicEnv()!= 2){
            setEnv(Environment.PublicEnv);
        }else{
            setEnv(Environment.TestEnv);
        }
    }

    public synchronized String getUrl(String name) {
        makeSureEnvExists();
        // The nvwa store wins when both stores define a name; the general store is asked only when
        // the nvwa result is null or empty.
        String url = mNvwaServiceStore.getUrl(name);
        if(TextUtils.isEmpty(url)) {
            url = mServiceInfoStore.getUrl(name);
        }
        // A value that does not start with http is treated as a path and gets the test or public
        // host put in front by the same flag; with the flag at 2, /api/x becomes the test host
        // followed by /api/x. Null or empty results are returned unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if(ServiceInfoStorage.getPublicEnv()== 2){
                url = ServiceInfoStorage.getTestHost() + url;
            }else{
                url = ServiceInfoStorage.getPublicHost() + url;
            }
        }
        return url;
    }

    public synchronized void refresh() {
        makeSureEnvExists();
        if(mEnv == null){
            throw new IllegalStateException("还没有设置环境");
        }
        // concat asks the backup host only after the main request completes without a matching
        // response; takeFirst keeps the first non-null, successful response with a result entity,
        // so at most one update is applied. Errors are swallowed, leaving the store as it was. The
        // main request carries the store's current MD5.
        Observable.concat(
                WebService.reqServiceInfo(false, mServiceInfoStore.getMd5()),
                // 备用
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl())
        )
                .takeFirst(response -> response != null && response.isSuccess() && response.getResultEntity() != null)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> {
                            mServiceInfoStore.update(response.getResultEntity());
                        }
                        , throwable -> {
                        }
                );
        // Same two-step request for the nvwa store, differing in passing true and the nvwa store's
        // MD5; both chains use the same backup URL.
        Observable.concat(
                WebService.reqServiceInfo(true, mNvwaServiceStore.getMd5()),
                // 备用
                WebService.reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl())
        )
                .takeFirst(response -> response != null && response.isSuccess() && response.getResultEntity() != null)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> {
                            mNvwaServiceStore.update(response.getResultEntity());
                        }
                        , throwable -> {
                        }
                );
    }

    public synchronized void setEnv(Environment env) {

        // Setting the same environment again does nothing, so the repeated calls from
        // makeSureEnvExists keep the existing stores.
        if (mEnv != env) {
            mEnv = env;
            if (mServiceInfoStore != null) {
                // Only the previous general store is cleared before both stores are rebuilt.
                mServiceInfoStore.clear();
            }
            // Each store wraps a string preference under the environment's cache key, with the
            // bundled asset text passed as the second argument.
            mServiceInfoStore = new ServiceInfoStore(PreferenceStore.ofString(mEnv.getLocalCacheKey(), mEnv.getBuiltInServiceInfoConfig()));
            mNvwaServiceStore = new ServiceInfoStore(PreferenceStore.ofString(mEnv.getNvwaLocalCacheKey(), mEnv.getNvwaBuiltInServiceInfoConfig()));
        }
    }

    public void setEnvCallback(ServiceInfoStateCallback serviceInfoStateCallback) {
        mServiceInfoStateCallback = serviceInfoStateCallback;
    }

}
