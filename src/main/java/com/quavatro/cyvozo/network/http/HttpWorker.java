/*
 * Builds HTTP requests from parameter entities or URLs and runs them as RxJava Observables that
 * emit a parsed responser. The get, post and put overloads set mReqType and pass into req(). req()
 * copies the method, cache mode and progress listener into a fresh worker, builds a URLBuilder on
 * the io scheduler, drops it when parsing failed, and calls reqOKHttp on the copy. reqOKHttp
 * combines reqNetWork and reqCache according to the cache mode, and parserResponseTransformer
 * fills the responser and saves successful network bodies in HttpCache under the builder's cache
 * key. Errors become a failed responser, and then the global response callback and the per-call
 * NetworkCallback are told.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Joiner;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilderFactory;
import com.quavatro.cyvozo.network.builder.URLBuilderHelper;
import com.quavatro.cyvozo.network.cache.HttpCache;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.quavatro.cyvozo.network.upload.ProgressHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each request's method, cache mode and progress listener live in fields; req() hands the request
 * chain a copy of them, so a later call on the same worker does not change a chain still in flight.
 */
public final class HttpWorker {

    /**
     * Static hook shared by every worker. req() calls it on the io scheduler for each emitted
     * responser, including ones built from errors, before the main-thread NetworkCallback runs.
     */
    public static OnResponseCallback s_mOnResponseCallback;
    public final String TAG = HttpWorker.class.getSimpleName();
    public Context mContext;
    /**
     * Selects the HTTP method in reqNetWork. req() does not set it, so paths that reach req()
     * directly inherit the last value, which is GET on a new worker. The URL-based get overloads
     * set it to GET.
     */
    public byte mReqType;          //0:get, 1:post, 2,put
    /**
     * Codes compared against mReqType. For a request that is not GET, any value other than POST or
     * PUT makes reqNetWork throw IllegalArgumentException.
     */
    public final byte GET = 0;
    public final byte POST = 1;
    public final byte PUT = 2;
    /**
     * Set by req() for the current request. reqNetWork wraps only POST and PUT bodies with it,
     * because GET returns before the wrapping, and the error path in req() reports failures to it.
     */
    public ProgressListener mUiProgressRequestListener;
    /**
     * Read by reqOKHttp and parserResponseTransformer. 1 merges cache and network, 2 tries the
     * network and falls back to cache, and 3 uses a fresh cache entry before the network. Any
     * other value goes to the network only, and saving needs a value other than 0.
     */
    public byte mCacheType; //0:关闭缓存, 1,缓存和网络,同时请求， 2:网络，然后缓存 3:缓存，然后网络

    public HttpWorker(Context context) {
        this.mContext = context;
    }

    /**
     * Each call builds a new worker despite the name and the synchronized keyword, so callers
     * share only the static callback.
     */
    public static synchronized HttpWorker getInstace(Context context) {
        return new HttpWorker(context);
    }

    public static void setOnResponseCallback(OnResponseCallback s_mOnResponseCallback) {
        HttpWorker.s_mOnResponseCallback = s_mOnResponseCallback;
    }


    /**
     * Clears the HttpCache store that reqCache reads and saveCache writes, for every worker.
     */
    public void clearCache() {
        HttpCache.destroyCache();
    }

    /**
     * Marks the looked-up entity as cached, so the mode-3 freshness test and the parser treat it
     * as cache data.
     */
    private  NetWorkResultEntity getNetWorkCacheResultEntity(String url){
        NetWorkResultEntity entity = NetWorkResultHelper.crateCacheEntity(HttpCache.getCache(url));
        entity.isCache = true;
        return entity;
    }

    public <E> Observable<RspInkeDefault<E>> get(String url, final RspInkeDefault<E> responser) {
        return get(url, responser, new DefaultURLBuilder());
    }

    /**
     * Reads the query parameters already in url into the params map and sends them at normal
     * priority with cache mode 0.
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, final RspInkeDefault<E> responser, URLBuilder builder) {
        return get(url, URLBuilderHelper.getParamsMap(url), Priority.NORMAL, responser, builder);
    }
    public <E> Observable<RspInkeDefault<E>> post(String url, final RspInkeDefault<E> responser) {
        return post(url, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String url, final RspInkeDefault<E> responser, URLBuilder builder) {
        return post(url,null, Priority.NORMAL, responser, builder);
    }

    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> params, final RspInkeDefault<E> responser) {
        return get(url, params, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String url,Map<String, String> params, final RspInkeDefault<E> responser) {
        return post(url,params, Priority.NORMAL, responser, new DefaultURLBuilder());
    }


    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> params, Priority priority, final RspInkeDefault<E> responser, URLBuilder builder) {
        return get(url, params, priority, (byte) 0, responser, builder);
    }


    /**
     * Wraps url, params and priority into a ParamEntityInternal whose path buildParamEntityPath
     * derives, then posts it with no callback and cache mode 0.
     */
    public <E> Observable<RspInkeDefault<E>> post(String url, Map<String, String> params,Priority priority, final RspInkeDefault<E> responser, URLBuilder builder) {
        ParamEntityInternal entity = new ParamEntityInternal();
        entity.paramsMap = params;
        entity.path = URLBuilderFactory.buildParamEntityPath(url, priority, builder);
        return post(entity,responser);
    }

    /**
     * Unlike the other URL-based overloads, this one lets the caller pick the cache mode. mReqType
     * must be set here because req() reads the field as it stands.
     */
    public <E> Observable<RspInkeDefault<E>> get(String url, Map<String, String> params,Priority priority, byte cacheType, final RspInkeDefault<E> responser, URLBuilder builder) {
        ParamEntityInternal entity = new ParamEntityInternal();
        entity.paramsMap = params;
        entity.path = URLBuilderFactory.buildParamEntityPath(url, priority, builder);
        mReqType = GET;
        return req(entity,responser,null,null,cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity entity, final RspInkeDefault<E> responser) {
        return  post(entity,responser,null);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, final RspInkeDefault<E> responser) {
        return  get(entity,responser,null);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity entity, final RspInkeDefault<E> responser, final NetworkCallback<RspInkeDefault<E>> callback) {
        return post(entity, responser, callback,(byte)0);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, final RspInkeDefault<E> responser, final NetworkCallback<RspInkeDefault<E>> callback) {
        return get(entity, responser, callback,(byte)0);
    }

    /**
     * The byte parameter shadows the field of the same name, and req() copies it into the field.
     */
    public <E> Observable<RspInkeDefault<E>> post(IParamEntity entity, final RspInkeDefault<E> responser, final NetworkCallback<RspInkeDefault<E>> callback,byte mCacheType) {
        mReqType = POST;
        return req(entity, responser, callback, null,mCacheType);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, final RspInkeDefault<E> responser, final NetworkCallback<RspInkeDefault<E>> callback, byte mCacheType) {
        mReqType = GET;
        return req(entity, responser, callback, null,mCacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity entity, final RspInkeDefault<E> responser, final NetworkCallback<RspInkeDefault<E>> callback, ProgressListener uiProgressRequestListener,byte mCacheType) {
        mReqType = POST;
        return req(entity, responser, callback, uiProgressRequestListener,mCacheType);
    }


    @Deprecated
    public <T extends AbstractResponser> Observable<T> post(IParamEntity entity, final T responser, final NetworkCallback<T> callback,byte mCacheType) {
        mReqType = POST;
        return req(entity, responser, callback, null,mCacheType);
    }

    @Deprecated
    public <T extends AbstractResponser> Observable<T> get(IParamEntity entity, final T responser, final NetworkCallback<T> callback, byte mCacheType) {
        mReqType = GET;
        return req(entity, responser, callback, null,mCacheType);
    }

    public <T extends AbstractResponser> Observable<T> post(IParamEntity entity, final T responser, final NetworkCallback<T> callback, ProgressListener uiProgressRequestListener) {
        mReqType = POST;
        return req(entity, responser, callback, uiProgressRequestListener,(byte)0);
    }



    /**
     * PUT always runs with cache mode 0 and encodes its body the way POST does, by
     * builder.getReqType().
     */
    public <T extends AbstractResponser> Observable<T> put(IParamEntity entity, final T responser, final NetworkCallback<T> callback, ProgressListener uiProgressRequestListener) {
        mReqType = PUT;
        return req(entity, responser, callback, uiProgressRequestListener,(byte)0);
    }

    /**
     * @param entity                     必填
     * @param responser                  必填  response
     * @param callback                   选填  callback
     * @param mUiProgressRequestListener 选填  progress
     */
    public <T extends AbstractResponser> Observable<T> req(IParamEntity entity, final T responser, final NetworkCallback<T> callback, ProgressListener mUiProgressRequestListener,byte mCacheType) {

        // Stored on this worker as well as on the copy, but the chain reads only the copy's
        // values.
        this.mCacheType = mCacheType;
        this.mUiProgressRequestListener = mUiProgressRequestListener;
        // The chain runs later on the io scheduler, so it reads this request's settings from a copy
        // that a later call on this worker cannot change.
        final HttpWorker request = new HttpWorker(mContext);
        request.mReqType = mReqType;
        request.mCacheType = mCacheType;
        request.mUiProgressRequestListener = mUiProgressRequestListener;
        // The responser keeps the entity, which NetworkSubscriber requires for success. The same
        // responser instance is filled and emitted for every result of this request.
        responser.setParamEntity(entity);
        // the request runs on the io scheduler, the final callback on the main thread scheduler
        return Observable.just(entity).observeOn(Schedulers.io())
                .map(new Func1<IParamEntity, URLBuilder>() {
                    @Override
                    public URLBuilder call(IParamEntity entity) {
                        return URLBuilderFactory.build(entity);
                    }
                }).filter(new Func1<URLBuilder, Boolean>() {
                    @Override
                    public Boolean call(URLBuilder builder) {
                        // When the builder fails to parse, the item is dropped and the Observable
                        // completes without emitting, so neither callback runs.
                        return builder.isParseSuccess();
                    }
                }).flatMap(new Func1<URLBuilder, Observable<T>>() {
                    @Override
                    public Observable<T> call(final URLBuilder builder) {

                        // Runs on the copy, so reqNetWork, reqOKHttp and saveCache read this
                        // request's mReqType and mCacheType.
                        return request.reqOKHttp(builder,responser);
                    }
                })
                .onErrorReturn(new ThrowableFunc1<T>() {
                    @Override
                    public T throwableCall(Throwable e) {
                        // Turns any error in the chain, such as a socket timeout from the network
                        // Observable, into a failed responser, so subscribers get onNext instead
                        // of onError.
                        responser.errorMessage = e.getMessage();
                        responser.setErrorCode(-1);
                        // For an IOException with message "reset" this gives
                        // "java.io.IOException::reset". A null message gives
                        // "java.io.IOException::NULL".
                        responser.setErrorMessage(Joiner.on("::").useForNull("NULL").join(e.getClass().getName(), e.getMessage()));
                        responser.setSuccess(false);
                        if (null != request.mUiProgressRequestListener) {
                            request.mUiProgressRequestListener.onFailure(null, e);
                        }
                        return responser;
                    }
                }).doOnNext(new Action1<T>() {
                    @Override
                    public void call(T responser) {
                        if (null != s_mOnResponseCallback) {
                            s_mOnResponseCallback.onResponseCallback(responser);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<T>() {
                    @Override
                    public void call(final T responser) {
                        // Runs on the main thread. In cache mode 1 it can run twice, once for the
                        // cached result and once for the network result.
                        if (null != callback) {
                            if (responser.isSuccess()) { //成功
                                callback.onSuccess(responser);
                            } else if (!responser.isCache()) {
                                callback.onFail(responser.getErrorCode(), responser.errorMessage);
                            } else {
                                callback.onFail(responser.getErrorCode(), responser.errorMessage);
                            }
                        }
                    }
                });
    }

    private <T extends AbstractResponser> void saveCache(T responser,URLBuilder builder,String resultJsonStr){

        // Empty bodies are never cached. Exceptions from the store are logged and swallowed, so a
        // failed save does not fail the request.
        if (!TextUtils.isEmpty(resultJsonStr)) {
            try {
                if (responser.isSuccess()) {
                    HttpCache.saveCache(builder.getCacheKey(), resultJsonStr); // 缓存
                }
            } catch (Exception e) {
                Log.d(TAG, "saveCache: "+e.getMessage());
            }
        }
    }

    private Observable<NetWorkResultEntity> reqNetWork(final URLBuilder builder){
        RequestBody body = null;

        // GET puts the common and request params in the URL and sends no body, so the body choice
        // and progress wrapping below apply only to POST and PUT.
        if (GET == mReqType) {
            String url = URLBuilderHelper.ins().getUrlStr(builder.getUrl(),builder.getCommonParams(),builder.getParams());
            // A GET whose params hold a "uid" key is logged as an error but still sent.
            if(builder.getParams().containsKey("uid")) {
                Log.e(TAG, "Found invalid req : " +builder.getUrl());
            }
            return OkHttpWorker.getObservable(builder.urlEncryption(url),builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority()).observeOn(Schedulers.io());
        }
        // The builder's own request type picks the body encoding, separately from mReqType. 0 is
        // text JSON, 1 JSON, 2 multipart form, 3 raw file, 4 bytes, 5 JSON array, 6 plain string
        // and 7 an empty body.
        if (1 == builder.getReqType()) {
            body = MapParamsConverter.map2ForJSON(builder.getParams());
        } else if (builder.getReqType() == 0) {
            body = MapParamsConverter.map2ForBody(builder.getParams());
        } else if (2 == builder.getReqType()) {
            body = MapParamsConverter.map2FormData(builder.getParams());
        }else if (3 == builder.getReqType()) {
            body = MapParamsConverter.map2Stream(builder.getParams());
        }else if (4 == builder.getReqType()) {
            body = MapParamsConverter.byte2ForBody(builder.getParams());
        }else if (6 == builder.getReqType()) {
            body = MapParamsConverter.stringForBody(builder.getParams());
        }else if (5== builder.getReqType()) {
            body = MapParamsConverter.map2ForJSONArray(builder.getParams());
        }else if(7 == builder.getReqType()){
            // empty body
            body =  new RequestBody() {
                @Override
                public MediaType contentType() {
                    return null;
                }

                @Override
                public void writeTo(BufferedSink sink) {
                }
            };
        }

        ProgressListener uiProgressRequestListener = this.mUiProgressRequestListener;
        if (null != uiProgressRequestListener) {
            body = ProgressHelper.addProgressRequestListener(body, uiProgressRequestListener);
        }

        if (POST == mReqType) {
            Log.d(TAG, "call: body" + body.toString());
            // For POST and PUT only the common params go into the URL, and the request params
            // travel in the body.
            return OkHttpWorker.postObservable(builder.urlEncryption(URLBuilderHelper.ins().getUrlStr(builder.getUrl(),builder.getCommonParams())) , body,builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority()).observeOn(Schedulers.io());
        } else if (PUT == mReqType) {
            Log.d(TAG, "call: body" + body.toString());
            return OkHttpWorker.putObservable(builder.urlEncryption(URLBuilderHelper.ins().getUrlStr(builder.getUrl(),builder.getCommonParams())),body,builder.getHeaderMap(), builder.isReTry(), builder.getRetryStrategy(), builder.getPriority()).observeOn(Schedulers.io());
        } else {
            throw new IllegalArgumentException("不能识别的请求类型");
        }
    }

    private Observable<NetWorkResultEntity> reqCache(final URLBuilder builder){

      // fromCallable defers the lookup until subscription, so in the concat modes the cache is
      // read only when its turn comes.
      return Observable.fromCallable(new Callable<NetWorkResultEntity>() {
            @Override
            public NetWorkResultEntity call()  {
                String url = builder.getCacheKey();
                return getNetWorkCacheResultEntity(url);
            }
        }).filter(new Func1<NetWorkResultEntity, Boolean>() {
          @Override
          public Boolean call(NetWorkResultEntity netWorkResultEntity) {
              // Drops missing or empty entries, so a cache miss completes with no item.
              return (netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.resultJsonStr));
          }
      });
    }

    private <T extends AbstractResponser> Observable.Transformer<NetWorkResultEntity, T> parserResponseTransformer(final T responser, final URLBuilder builder){
        return new Observable.Transformer<NetWorkResultEntity, T>() {
            @Override
            public Observable<T> call(Observable<NetWorkResultEntity> stringAsyncObservable) {
                return stringAsyncObservable.map(new Func1<NetWorkResultEntity,T>() {
                    @Override
                    public T call(NetWorkResultEntity entity) {
                        // A transport failure skips parser() and leaves the responser's headers
                        // and cache flag as they were, only marking it failed with the transport
                        // message.
                        if (!entity.isOkHttpSuccess) {
                           responser.isSuccess = false;
                            responser.errorMessage = entity.errorMessage;
                        } else {
                            responser.setHeaders(entity.headers);
                            responser.parser(entity.resultJsonStr);
                            responser.setCache(entity.isCache);
                            responser.setHeaders(entity.headers);
                        }
                        //仅仅处理非缓存数据
                        if(!entity.isCache && responser.isSuccess() &&  mCacheType != 0){
                            saveCache(responser,builder,entity.resultJsonStr);
                        }
                        return responser;
                    }
                });
            }
        };
    }

    private <T extends AbstractResponser> Observable<T> reqOKHttp(final URLBuilder builder, final T responser  ){
        if(1 == mCacheType){
            // Cache and network are subscribed together and each result parses into the same
            // responser, so up to two items are emitted in whatever order they arrive.
            return  Observable.merge(reqCache(builder),reqNetWork(builder)).compose(parserResponseTransformer(responser,builder));
        }else if(2 == mCacheType){
            // Cache is read only when the network result is not successful. takeFirst stops at a
            // successful network result or at the first cached one.
            return  Observable.concat(reqNetWork(builder),reqCache(builder)).compose(parserResponseTransformer(responser,builder)).takeFirst(new Func1<T, Boolean>() {
                @Override
                public Boolean call(T t) {
                    return t.isSuccess() || t.isCache();
                }
                // With no cache entry the failed network result, already parsed into the responser,
                // is the answer.
            }).defaultIfEmpty(responser);
        }else if(3 == mCacheType){
            // a cached entry is used only while it is younger than the cache timeout
            return  Observable.concat(reqCache(builder),reqNetWork(builder)).takeFirst(new Func1<NetWorkResultEntity, Boolean>() {
                // The test runs on raw entities before parsing, so a stale cache entry is never
                // parsed into the responser and only lets the network call go ahead.
                @Override
                public Boolean call(NetWorkResultEntity entity) {
                    // For example, with a 60000 ms timeout an entry 45 s old passes and one 90 s
                    // old does not. The network result comes last and always passes, failed or not.
                    return entity !=null && (!entity.isCache || !TextUtils.isEmpty(entity.resultJsonStr) && (System.currentTimeMillis() - entity.time < builder.getCacheTimeout()));
                }
            }).compose(parserResponseTransformer(responser,builder));
        }else {
            // Mode 0 and any unrecognized mode go straight to the network.
            return reqNetWork(builder).compose(parserResponseTransformer(responser,builder));
        }

    }

    /**
     * Bypasses req(), so cache modes and the response callbacks do not apply. The returned Call
     * can be used to cancel the download.
     */
    public Call downLoad(String url, String path,ProgressListener uiProgressRequestListener) {
        return OkHttpWorker.downLoad(url, path, uiProgressRequestListener);
    }

    /**
     * Receives every responser that req() emits, success or failure, on the io scheduler.
     */
    public interface OnResponseCallback {
        void onResponseCallback(AbstractResponser responser);
    }

}
