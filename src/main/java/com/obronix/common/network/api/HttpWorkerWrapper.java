/*
 * Static entry points for HTTP requests. Each obtains the HttpWorker for NetworkContext's
 * application context and returns its Observable, or a Call for downloads. The typed post helpers
 * first create an NvwaURLBuilder, which carries the atom parameters, the appkey header and URL
 * rewriting. They set a request type on it and hand it to the entity before posting.
 * asynchronousDoObservable runs any such Observable off the main thread.
 */
package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.NetworkCallback;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.obronix.common.network.NetworkContext;
import com.quavatro.gift.video.DefaultSubscriber;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpWorkerWrapper {

    public static <T> Subscription asynchronousDoObservable(final Observable<T> transaction, final DefaultSubscriber<T> subscriber) {
        // Work runs on the RxJava io scheduler and results arrive on the Android main thread. The
        // returned Subscription lets the caller unsubscribe, for example when a screen closes.
        return transaction.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 修改请求类型为Get
     *
     * @param entity            请求实体
     * @param responser         响应元
     * @param cacheType         缓存方式 (HttpWorker.mCacheType)
     */
    public static <T extends AbstractResponser> Observable<T> get(IParamEntity entity, T responser, NetworkCallback<T> callback, byte cacheType) {
        // No builder is created here, unlike the typed post helpers below; cacheType is forwarded
        // unchanged.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, responser, callback, cacheType);
    }

    /**
     * 修改请求类型为Post
     *
     * @param entity            请求实体
     * @param responser         响应元
     * @param cacheType         缓存方式 (HttpWorker.mCacheType)
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T responser, NetworkCallback<T> callback, byte cacheType) {
        // Like get, this overload creates no builder.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    /**
     * 以form数组形式提交参数
     */
    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        // Each helper makes a fresh builder, so settings never carry over between requests. The
        // constructor sets type 0, which the next line replaces with 5.
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        urlBuilder.setRequestType((byte) 5);
        // The builder goes to the entity before post, because post itself takes no builder
        // argument.
        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 1.
        urlBuilder.setRequestType((byte) 1);

        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    /**
     * 自定义json string
     */
    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 6.
        urlBuilder.setRequestType((byte) 6);

        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 3.
        urlBuilder.setRequestType((byte) 3);

        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 4.
        urlBuilder.setRequestType((byte) 4);

        entity.builder(urlBuilder);

        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    /**
     * 表单
     */
    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 2.
        urlBuilder.setRequestType((byte) 2);

        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    /**
     * post空请求体
     */
    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        DefaultURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postArray, with request type 7.
        urlBuilder.setRequestType((byte) 7);

        entity.builder(urlBuilder);
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, cacheType);
    }

    /**
     * 修改请求类型为Post
     *
     * @param entity   请求实体
     * @param responser   响应元
     * @param listener     上传进度回调
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T responser, NetworkCallback<T> callback, ProgressListener listener) {
        // The progress-listener variant takes no cache type argument.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, listener);
    }

    /**
     * 修改请求类型为Put 用于文件上传
     *
     * @param entity    请求实体
     * @param responser 响应元
     * @param listener  上传进度回调
     */
    public static <T extends AbstractResponser> Observable<T> put(IParamEntity entity, T responser, NetworkCallback<T> callback, ProgressListener listener) {
        // Uses HttpWorker.put with a progress listener and, like the post overload above, no cache
        // type.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).put(entity, responser, callback, listener);
    }

    /**
     * 下载文件
     *
     * @param url      请求地址
     * @param savepath 文件存储路径
     * @param listener 下载进度回调
     */
    public Call downLoad(String url, String savepath, ProgressListener listener) {
        // Unlike every other method here, this is an instance method, so a HttpWorkerWrapper must
        // be created to call it. The returned okhttp Call can be cancelled to stop the download.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).downLoad(url, savepath, listener);
    }

    /**
     * 请求网络数据
     */
    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        // For RspInkeDefault responsers, Java picks this overload over the generic get above
        // because it is more specific. Both make the same call.
        return HttpWorker.getInstace(NetworkContext.getAppContext()).get(entity, responser, callback, cacheType);
    }

    /**
     * 请求网络数据
     */
    public static <T extends AbstractResponser> Observable<T> post(IParamEntity entity, T responser, NetworkCallback<T> callback) {
        // Posts with cache type 0 (network only).
        return HttpWorker.getInstace(NetworkContext.getAppContext()).post(entity, responser, callback, (byte) 0);
    }

}
