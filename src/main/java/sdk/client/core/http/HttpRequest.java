/*
 * Sends one request to the stored URL and passes the outcome to a ResponseHandler. send picks the
 * timeouts, then routes by scheme to sendHttp or sendHttps. Those two are parallel copies that
 * differ only in connection type. Both copy the shared headers map onto the connection. For POST
 * they then write either a URL-encoded form body or a compressed, encrypted JSON body, with a
 * per-request key carried in the Data-Key header. A malformed URL or an exception during the
 * exchange is reported as onError with code 1007 and the exception's simple class name.
 */
package sdk.client.core.http;

import android.content.Context;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import sdk.client.core.StringUtils;
import sdk.client.core.utils.CipherUtils;
import sdk.client.core.utils.DataCodec;
import oaid.util.SettingsStore;
import sdk.client.core.utils.TextHelper;
import oaid.util.UuidUtils;

public class HttpRequest {

    /**
     * Target address. Its prefix decides between the HTTP and HTTPS paths in send, and it is
     * parsed again on every send.
     */
    public String url = null;

    /**
     * Used by send to read the stored initTimeOut setting.
     */
    public Context context;
    /**
     * 请求头
     */
    public Map<String, String> headers = null;

    /**
     * Starts with an empty mutable header map that callers fill before sending; the same map is
     * reused for every send on this instance.
     */
    public HttpRequest(String url, Context context) {
        super();
        this.url = url;
        this.context = context;
        headers = new HashMap<String, String>();
    }

    /**
     * 给请求添加请求头
     *
     * @param connection HttpURLConnection
     */
    public final void applyHeaders(HttpURLConnection connection) {
        // setRequestProperty replaces any earlier value with the same name, so the Content-Type,
        // Content-Encoding, Data-Key and Content-Length set later in the send methods override
        // same-named entries from this map.
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Same copy loop as above; this overload is chosen at compile time when the caller holds an
     * HttpsURLConnection, as sendHttps does.
     */
    public final void applyHeaders(HttpsURLConnection connection) {
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Entry point for both methods: chooses the timeouts, then passes everything to the
     * scheme-specific sender. The key is only read on the encrypted POST path.
     */
    public void send(HttpMethod method, Map<String, String> params, ResponseHandler handler, Boolean isEncrypt, String key) {
        // Stored setting, treated as seconds below; it is 4 when nothing is saved.
        int initTimeOut = SettingsStore.getInt(context, "initTimeOut", 4);

        int connectTimeout = 0;
        int readTimeout = 0;
        // Encrypted requests ignore the setting and use 5 s to connect and 25 s to read.
        if (isEncrypt) {
            //加密请求使用固定的超时时间
            connectTimeout = 5 * 1000;
            readTimeout = 25 * 1000;
        } else {
            // Each timeout gets half of what remains of the setting, in milliseconds, after
            // TIMEOUT_OFFSET is subtracted. The subtraction and halving are integer arithmetic, so
            // a difference of 3001 gives 1500 ms before Math.round sees it.
            connectTimeout = Math.round(((initTimeOut * 1000) - StringUtils.TIMEOUT_OFFSET) / 2);
            readTimeout = connectTimeout;
        }
        // Only a URL whose text begins with lower-case "https" takes the HttpsURLConnection path,
        // because that path casts the opened connection to HttpsURLConnection; every other URL
        // goes to sendHttp.
        if (url.startsWith("https")) { //执行https请求
            sendHttps(method, params, handler, isEncrypt, key, connectTimeout, readTimeout);
            return;
        }
        //执行http请求
        sendHttp(method, params, handler, isEncrypt, key, connectTimeout, readTimeout);

    }

    /**
     * http请求
     *
     * @param method         请求方式
     * @param params         请求参数
     * @param handler        回调
     * @param isEncrypt      是否加密
     * @param key            数据秘钥
     * @param connectTimeout 连接超时时间
     * @param readTimeout    下载数据超时时间
     */
    public final void sendHttp(HttpMethod method, Map<String, String> params, ResponseHandler handler, Boolean isEncrypt, String key, int connectTimeout, int readTimeout) {
        // A URL that does not parse is reported as error 1007 before any connection is opened.
        URL requestUrl = null;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException ex) {
            handler.onError(1007, ex.getClass().getSimpleName());
            return;
        }
        HttpURLConnection connection = null;
        OutputStream os = null;
        OutputStream formOs = null;
        try {
            // Timeouts must be set before the connection is made, which happens lazily when the
            // output stream or the response is first requested.
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // 写入请求头
            applyHeaders(connection);

            // 请求方式
            if (method == HttpMethod.GET) {    // GET   不写入请求参数
                // GET sends no body and ignores params, so any query must already be part of url.
                connection.setRequestMethod("GET");
            } else {  // POST
                if (isEncrypt) { // 加密
                    connection.setRequestMethod("POST");
                    // JSON of params, already compressed by encodeJson.
                    byte[] jsonBody = encodeJson(params);

                    //生成加密的所有组件
                    String uuid = UuidUtils.generateUuid();
                    // The fresh UUID string is split into two parts that are fed to encryptBody.
                    // It needs at least 16 characters, or substring throws and the request ends in
                    // error 1007.
                    String vi = uuid.substring(0, 16);
                    String lv = uuid.substring(16);
                    // The key's first character is sent unchanged as a prefix of Data-Key, and the
                    // rest is parsed as the encryption key. An empty key throws here and becomes
                    // error 1007.
                    String signkey = key.substring(1);
                    String code = key.substring(0, 1);
                    //用uuid生成data-key
                    String newKey = CipherUtils.encrypt(uuid.getBytes(), CipherUtils.parseKey(signkey));
                    //用生成的uuid作为vi和lv加密body体
                    byte[] compress = DataCodec.encryptBody(jsonBody, vi, lv);

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    // The receiver gets the per-request UUID only in encrypted form, prefixed by
                    // the key's first character.
                    connection.setRequestProperty("Data-Key", code + newKey);
                    connection.setRequestProperty("sdkVersion", "2.4.3.6");

                    // If encrypting the UUID produced nothing, the handler gets an empty body
                    // instead of an error and no request body is written. The connection is still
                    // disconnected in finally.
                    if (TextHelper.isEmpty(newKey)) {
                        handler.onBytes(new byte[]{});
                        return;
                    }
                    // Getting the output stream opens the connection with the headers set so far,
                    // so every header must be set before this call.
                    os = connection.getOutputStream();
                    os.write(compress);

                } else { // 不加密
                    connection.setRequestMethod("POST");
                    // The form body's length is known up front, so Content-Length is set
                    // explicitly here, unlike on the encrypted path.
                    byte[] formBody = encodeForm(params);

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", Integer.toString(formBody.length));

                    formOs = connection.getOutputStream();
                    formOs.write(formBody); // 向服务器写入post参数
                }
            }
            // The response is read while the request streams are still open; handleResponse
            // reports the status or body to the handler itself.
            handler.handleResponse(connection);

        } catch (Exception ex) {
            // Any exception that escapes, from encryption, writing or the handler's own callbacks,
            // is reduced to code 1007 plus the exception's simple class name.
            handler.onError(1007, ex.getClass().getSimpleName());
        } finally {
            // Each cleanup step has its own try, so a failure in one still lets the others run;
            // failures are only printed.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (formOs != null) {
                try {
                    formOs.flush();
                    formOs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * https请求
     *
     * @param method         请求方式
     * @param params         请求参数
     * @param handler        回调
     * @param isEncrypt      是否加密
     * @param key            数据秘钥
     * @param connectTimeout 连接超时时间
     * @param readTimeout    下载数据超时时间
     */
    public final void sendHttps(HttpMethod method, Map<String, String> params, ResponseHandler handler, Boolean isEncrypt, String key, int connectTimeout, int readTimeout) {
        // Line-for-line twin of sendHttp. The only difference is the connection type, which
        // selects the HttpsURLConnection overloads of applyHeaders and handleResponse.
        URL requestUrl = null;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            handler.onError(1007, e.getClass().getSimpleName());
            return;
        }
        HttpsURLConnection connection = null;
        OutputStream os = null;
        OutputStream formOs = null;
        try {
            // The cast relies on send routing only https-prefixed URLs here; a plain http URL
            // would fail the cast and end in error 1007.
            connection = (HttpsURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // 写入请求头
            applyHeaders(connection);

            // 请求方式
            if (method == HttpMethod.GET) {    // GET   不写入请求参数
                connection.setRequestMethod("GET");
            } else {  // POST
                if (isEncrypt) { // 加密
                    connection.setRequestMethod("POST");
                    byte[] jsonBody = encodeJson(params);
                    String uuid = UuidUtils.generateUuid();
                    String vi = uuid.substring(0, 16);
                    String lv = uuid.substring(16);
                    String signkey = key.substring(1);
                    String code = key.substring(0, 1);
                    String newKey = CipherUtils.encrypt(uuid.getBytes(), CipherUtils.parseKey(signkey));
                    byte[] compress = DataCodec.encryptBody(jsonBody, vi, lv);

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Data-Key", code + newKey);
                    connection.setRequestProperty("sdkVersion", "2.4.3.6");
                    if (TextHelper.isEmpty(newKey)) {
                        handler.onBytes(new byte[]{});
                        return;
                    }
                    os = connection.getOutputStream();
                    os.write(compress);

                } else { // 不加密
                    connection.setRequestMethod("POST");
                    byte[] formBody = encodeForm(params);

                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", Integer.toString(formBody.length));

                    formOs = connection.getOutputStream();
                    formOs.write(formBody); // 向服务器写入post参数
                }
            }

            // The HttpsURLConnection overload of handleResponse catches only IOException, so a
            // runtime exception from onBytes surfaces here and the handler also receives onError
            // 1007.
            handler.handleResponse(connection);

        } catch (Exception e) {
            handler.onError(1007, e.getClass().getSimpleName());
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (formOs != null) {
                try {
                    formOs.flush();
                    formOs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 适用于表单提交请求
     *
     * @param params 请求参数
     * @return 编码后的参数
     * @throws UnsupportedEncodingException
     */
    public final byte[] encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        // Null params give an empty body, and with it a Content-Length of 0.
        if (params == null) {
            return new byte[0];
        }
        StringBuilder encodedContent = new StringBuilder();
        // Each pair becomes key=value joined by &. With the trailing & removed, {a: "1 2", b:
        // "x&y"} encodes as a=1+2&b=x%26y, with pair order following HashMap iteration.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedContent.append(URLEncoder.encode(entry.getKey(), "utf-8"));
            encodedContent.append("=");
            encodedContent.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            encodedContent.append("&");
        }
        String ec;
        // The trailing & is trimmed only when at least one pair was appended, so an empty map
        // yields an empty body.
        if (encodedContent.length() > 0) {
            ec = encodedContent.substring(0, encodedContent.length() - 1);
        } else {
            ec = encodedContent.toString();
        }
        return ec.getBytes("UTF-8");
    }

    /**
     * Serializes params as a JSON object and compresses it with DataCodec; null params give an
     * empty array without compression.
     */
    public final byte[] encodeJson(Map<String, String> params) {
        if (params == null) {
            return new byte[0];
        }
        JSONObject jsonObject = new JSONObject(params);
        String paramsString = jsonObject.toString();
        return DataCodec.compress(paramsString);
    }
}
