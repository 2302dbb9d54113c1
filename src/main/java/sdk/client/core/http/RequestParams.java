/*
 * Builds fresh parameter maps for three request shapes and is shared through a lazily created
 * singleton. Each call returns a new HashMap that the caller owns, so changes to one map do not
 * leak between requests.
 */
package sdk.client.core.http;

import java.util.HashMap;
import java.util.Map;

import sdk.client.core.StringUtils;

public class RequestParams {

    public static volatile RequestParams instance;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that skip the lock.
     */
    public static RequestParams getInstance() {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams();
                }
            }
        }
        return instance;
    }


    /**
     * Fills the fixed fields itself: client from StringUtils.CLIENT_TYPE, bundleId always empty,
     * and a constant version. The arguments are stored as given, nulls included.
     */
    public Map<String, String> buildParams(String packageSign, String appId, String randoms, String packageName, String device) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("packageSign", packageSign);
        params.put("appId", appId);
        params.put("client", StringUtils.CLIENT_TYPE);
        params.put("bundleId", "");
        params.put("packageName", packageName);
        params.put("randoms", randoms);
        params.put("version", "2.4.3.6");
        params.put("device", device);
        return params;
    }


    /**
     * Same map as buildParams plus the sign entry.
     */
    public Map<String, String> buildSignedParams(String packageSign, String appId, String randoms, String packageName, String sign, String device) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("packageSign", packageSign);
        params.put("appId", appId);
        params.put("client", StringUtils.CLIENT_TYPE);
        params.put("bundleId", "");
        params.put("packageName", packageName);
        params.put("randoms", randoms);
        params.put("version", "2.4.3.6");
        params.put("sign", sign);
        params.put("device", device);
        return params;
    }


    /**
     * Carries only identity, randoms and content, without client, bundleId or version.
     */
    public Map<String, String> buildContentParams(String appId, String randoms, String content, String packageName, String packageSign) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("content", content);
        params.put("packageName", packageName);
        params.put("packageSign", packageSign);
        return params;
    }

}
