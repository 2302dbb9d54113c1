/*
 * Decodes the response body with a chosen charset, UTF-8 by default, and delivers it to onText. A
 * charset name the platform does not support is reported as error 1007 instead.
 */
package sdk.client.core.http;

import java.io.UnsupportedEncodingException;

public abstract class StringResponseHandler extends ResponseHandler {

    /**
     * 编码
     */
    public String charset = null;

    public StringResponseHandler() {
        this("utf-8");
    }

    public StringResponseHandler(String charset) {
        super();
        this.charset = charset;
    }

    /**
     * 编码转换后的字符串
     *
     * @param body 字符串
     */
    public abstract void onText(String body);


    @Override
    public void onBytes(byte[] body) {
        try {
            onText(new String(body, charset));
        } catch (UnsupportedEncodingException e) {
            onError(1007, e.getClass().getSimpleName());
        }
    }



}
