package video.call.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrivan.videocall.R;

public class ImageLoader {

    /**
     * Decodes a local image file; a missing or undecodable file gives the launcher icon.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        return bitmap;
    }
}
