/*
 * Fetches the service-info list with a plain GET wrapped in Observable.fromCallable. Nothing is
 * sent until subscription, and the call blocks the subscribing thread. The response body is parsed
 * into a RspInkeDefault of ServiceInfoStore.Model whatever the HTTP status. A network error
 * reaches the subscriber as onError.
 */
package com.obronix.common.serviceinfo;

import android.net.Uri;

import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * Fetches the service-info list: from the update URL of the environment, or from a backup URL.
 */
public final class WebService {

    public static Observable<RspInkeDefault<ServiceInfoStore.Model>> reqServiceInfo(boolean nvwa, String md5) {
        // For example, publicEnv 2 takes testUrl. The builder then appends the encoded appkey,
        // nvwa as "1" or "0", and the caller's md5.
        String url = ServiceInfoStorage.getPublicEnv() == 2 ? ServiceInfoStorage.getTestUrl() : ServiceInfoStorage.getPublicUrl();
        return fetch(Uri.parse(url).buildUpon()
                .appendQueryParameter("appkey", ServiceInfoStorage.getAppKey())
                .appendQueryParameter("nvwa", nvwa ? "1" : "0")
                .appendQueryParameter("md5", md5).build().toString());
    }

    /**
     * The URL is used exactly as given, without the appkey, nvwa or md5 parameters.
     */
    public static Observable<RspInkeDefault<ServiceInfoStore.Model>> reqServiceInfoFromBackupHost(String url) {
        return fetch(url);
    }

    private static Observable<RspInkeDefault<ServiceInfoStore.Model>> fetch(String url) {
        return Observable.fromCallable(() -> {
            // try-with-resources closes the response once its body has been read into a string.
            try (Response response = OkHttpClientManager.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // The model class is passed explicitly because the generic type is erased at
                // runtime.
                RspInkeDefault<ServiceInfoStore.Model> result = new RspInkeDefault<>(ServiceInfoStore.Model.class);
                result.parser(response.body().string());
                return result;
            }
        });
    }
}
