/*
 * Turns a completed connection into callbacks. A 2xx status means the whole body is read into
 * memory and passed to onBytes; any other status, or an I/O failure, goes to onError. Subclasses
 * supply onBytes and onError. onHeaders and finish are final and empty, so they run on each
 * handled response but do nothing. The HttpRequest senders call handleResponse after writing any
 * body.
 */
package sdk.client.core.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public abstract class ResponseHandler {


    /**
     * Receives the content type and length, wrapped in ResponseInfo, on success; its empty body
     * ignores them.
     */
    public final void onHeaders(ResponseInfo info) {
    }


    public abstract void onBytes(byte[] body);

    public abstract void onError(int errorNo, String strMsg);


    public final void finish() {
    }


    /**
     * A non-2xx status is passed as both number and text, so 404 becomes onError(404, "404").
     * Exceptions here, including those thrown by onBytes, become onError(1007, simple class name),
     * and finish runs either way.
     */
    public void handleResponse(HttpURLConnection connection) {
        BufferedInputStream inputStream = null;
        try {
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                onHeaders(new ResponseInfo(connection.getContentType(), connection.getContentLength()));
                inputStream = new BufferedInputStream(connection.getInputStream());
                onBytes(readStream(inputStream));
            } else {
                onError(connection.getResponseCode(), "" + connection.getResponseCode());
            }
        } catch (Exception e) {
            onError(1007, e.getClass().getSimpleName());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            finish();
        }

    }

    /**
     * Same flow as the HttpURLConnection overload, but only IOException is caught. Runtime
     * exceptions from callbacks therefore propagate to the caller after the stream is closed and
     * finish has run.
     */
    public void handleResponse(HttpsURLConnection connection) {
        BufferedInputStream inputStream = null;
        try {
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                onHeaders(new ResponseInfo(connection.getContentType(), connection.getContentLength()));
                inputStream = new BufferedInputStream(connection.getInputStream());
                onBytes(readStream(inputStream));
            } else {
                onError(connection.getResponseCode(), "" + connection.getResponseCode());
            }
        } catch (IOException exp) {
            onError(1007, exp.getClass().getSimpleName());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            finish();
        }
    }

    /**
     * Reads to end of stream in 2048-byte chunks. A read failure is printed and thrown, so a
     * partial body never reaches onBytes.
     */
    public final byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Closing a ByteArrayOutputStream has no effect, so its contents are still readable after
        // the finally block.
        return byteArrayOutputStream.toByteArray();
    }
}
