/*
 * Bitmap helpers that fetch, measure, downsample and resize images. downloadBitmap opens an HTTP
 * connection and hands its stream to decodeScaled. decodeScaled buffers the bytes, reads the image
 * bounds through getImageSizeFromBytes and getImageSize, picks a power-of-two sample size from the
 * pixel limits, then decodes the pixels. scaleBitmap stretches a bitmap to exact dimensions.
 */
package spine.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public class BitmapUtils {

    /**
     * Only its length is read here, to size the per-call copy buffer in decodeScaled.
     */
    public static final byte[] copyBuffer = new byte[2048];

    /**
     * Stretches to exactly width by height and ignores aspect ratio; a 240x120 source with a
     * 100x100 target gets factors of about 0.417 and 0.833.
     */
    public static Bitmap scaleBitmap(Bitmap resource, int width, int height) {

        int w = resource.getWidth();
        int h = resource.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        resource = Bitmap.createBitmap(resource, 0, 0, w, h, matrix, true);
        return resource;
    }

    public static Pair<Integer, Integer> getImageSizeFromBytes(byte[] imageData) {
        return getImageSize(new ByteArrayInputStream(imageData));
    }

    /**
     * Decodes only the header, so no pixel memory is allocated. Returns width and height, or null
     * when the decoder leaves outWidth or outHeight at -1. The stream is consumed and not closed.
     */
    public static Pair<Integer, Integer> getImageSize(InputStream imageData) {
        BitmapFactory.Options options;
        options = null;
        ByteBuffer buffer = ByteBuffer.allocate(6 * 1024);
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inTempStorage = buffer.array();
            BitmapFactory.decodeStream(imageData, null, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                //解析图片尺寸失败
                return null;
            }
            return new Pair<>(options.outWidth, options.outHeight);
        } finally {
            buffer.clear();
        }
    }

    /**
     * The stream is copied fully into memory because the data is decoded twice, once for bounds
     * and once for pixels, and a stream cannot be rewound. Returns null when reading fails, the
     * bounds cannot be read, or decoding runs out of memory; compressPixLimits must be non-null.
     */
    public static Bitmap decodeScaled(InputStream inputStream, boolean close, Pair<Integer, Integer> compressPixLimits) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
        byte[] data = null;

        try {
            byte[] bytes = new byte[copyBuffer.length];
            int length;
            while ((length = inputStream.read(bytes)) > 0) {
                baos.write(bytes, 0, length);
            }
            baos.flush();
            data = baos.toByteArray();
        } catch (IOException e) {
            //读取图片流失败
        } finally {
            // The caller's stream is closed only when close is true; the byte buffer is always
            // closed.
            if (close) {
                closeQuietly(inputStream);
            }
            closeQuietly(baos);
        }

        if (data == null) {
            return null;
        }

        Pair<Integer, Integer> size = getImageSizeFromBytes(data);
        if (size == null) {
            return null;
        }

        // Doubles the sample until both sides fit the limits: a 1000x600 image with 120x120 limits
        // gives widths 1000, 500, 250, 125, 62, so sample ends at 16 with height 37.
        int sample = 1;
        while (size.first / sample > compressPixLimits.first || size.second / sample > compressPixLimits.second) {
            sample <<= 1;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmpOut = null;
        try {
            bmpOut = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError oom) {
            //解析bitmap发生OOM
            return null;
        }
        return bmpOut;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null on a malformed URL, any IOException or a failed decode; the connection is
     * disconnected in finally either way.
     */
    public static Bitmap downloadBitmap(String url, boolean isClose, Pair<Integer, Integer> compressPixLimits) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            final URL address = new URL(url);
            urlConnection = (HttpURLConnection) address.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            bitmap = decodeScaled(inputStream, isClose, compressPixLimits);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return bitmap;
    }
}
