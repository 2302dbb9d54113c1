/*
 * Turns a Base64 string into a Drawable: the text is decoded to bytes, the bytes are decoded as a
 * bitmap scaled from a given source density to the screen's density, and the bitmap is wrapped
 * with the context's resources. Any failure gives null instead of an exception.
 */
package app.pay.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

import oaid.util.Base64Codec;

public class BitmapLoader {

    public static Drawable createDrawable(String base64Encoded, Context context) {
        // Treats the image as drawn at density 480.
        return decodeDrawable(base64Encoded, context, 480);
    }

    public static Drawable decodeDrawable(String base64Encoded, Context context, int density) {
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(Base64Codec.decode(base64Encoded));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory scales by inTargetDensity / inDensity, so a 480 source on a 240 dpi
            // screen halves each side; zero or negative density falls back to 240.
            options.inDensity = density > 0 ? density : 240;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            closeQuietly(inputStream);
            return bitmapDrawable;
        } catch (Throwable th) {
            closeQuietly(inputStream);
            return null;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }
}
