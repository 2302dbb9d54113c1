/*
 * Convenience subclass that always sends POST through HttpRequest.send, passing the encryption
 * flag and key through unchanged.
 */
package sdk.client.core.http;

import android.content.Context;

import java.util.Map;

public class PostRequest extends HttpRequest {


    public PostRequest(String url,Context context) {
        super(url,context);
    }


    public void sendPost(Map<String, String> params, ResponseHandler handler,
                         Boolean isEncrypt, String key) {
        send(HttpMethod.POST,params,handler,isEncrypt,key);
    }
}
