/*
 * Sends one blocking HTTP POST and returns the whole response body, or throws. Read and connect
 * timeouts come from TimeoutSettings in seconds, redirects are followed, caching is off, and the
 * request asks the server to close the connection after replying.
 */
package http.backup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.util.CommonUtils;
import app.link.manager.settings.TimeoutSettings;

public class HttpClient {

    /**
     * Http POST 请求
     */
    public static byte[] post(String uri, byte[] content) throws IOException {
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            //关闭keep-alive
            connection.setRequestProperty("Connection", "close");
            // Settings are in seconds, so a value of 10 becomes 10000 ms.
            connection.setReadTimeout(TimeoutSettings.httpBackReadTime.load() * 1000);
            connection.setConnectTimeout(TimeoutSettings.httpBackConnTime.load() * 1000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            out = connection.getOutputStream();
            out.write(content);
            out.flush();
            // 返回码不是200时视为失败
            int code = connection.getResponseCode();
            // Any other status, including other 2xx codes, becomes an IllegalStateException
            // carrying the code.
            if (code == 200) {
                in = connection.getInputStream();
                ByteArrayOutputStream o = new ByteArrayOutputStream(256);
                byte[] tmp = new byte[128];// 每次读取的缓冲
                int l;
                while ((l = in.read(tmp)) != -1) {
                    o.write(tmp, 0, l);// 将tmp中从0到l的数据写入o
                }
                return o.toByteArray();
            } else {
                throw new IllegalStateException("rspCode: " + code);
            }
        } finally {
            // The connection and both streams are released on success and on every exception.
            if (connection != null) connection.disconnect();
            CommonUtils.closeQuietly(in);
            CommonUtils.closeQuietly(out);
        }
    }

}
