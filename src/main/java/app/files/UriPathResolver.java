/*
 * Maps a Uri to a filesystem path string, or null when no path can be found. On API 19 and up,
 * document Uris are sorted by provider authority: external storage builds the path from the
 * document id, while downloads and media documents are looked up through getDataColumn. Other
 * content Uris query their _data column directly, and file Uris return their path.
 */
package app.files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathResolver {
    /*
     * 获取文件所在物理路径
     * */
    public static String resolvePath(final Context context, final Uri uri) {
        final boolean isKitKatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isKitKatOrAbove && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri)) {
                // Example: the id "primary:DCIM/a.jpg" splits to "primary" and "DCIM/a.jpg",
                // giving the external storage directory plus "/DCIM/a.jpg". Any other volume type
                // falls through to the final null.
                String[] pathSection = DocumentsContract.getDocumentId(uri).split(":");
                String type = pathSection[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + pathSection[1];
                }
            } else if (isDownloadsDocumentUri(uri)) {
                String id = DocumentsContract.getDocumentId(uri);

                // The id is parsed as a long. Newer devices give ids such as "msf:42" or "raw:/..."
                // that are no number; those give null.
                if (!id.matches("\\d+")) return null;
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocumentUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] pathSection = docId.split(":");
                String type = pathSection[0];

                Uri contentUri;
                // The part before the colon picks the media table, for example "image:17" selects
                // images with _id 17; any other type returns null.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }

                String selection = "_id=?";
                // The id is bound as a selection argument rather than joined into the query
                // string.
                String[] selectionArgs = new String[]{pathSection[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // The last path segment is returned as it is, with no query.
                return uri.getLastPathSegment();
            }

            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Reached for other schemes, for non-primary storage volumes and for document Uris with an
        // unknown authority.
        return null;
    }

    /*
     * 查询 uri 对应记录的 _data 列
     * */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result has no _data column.
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            // The finally block closes the cursor even when a value is returned from inside the
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isExternalStorageUri(Uri uri) {
        // Exact match on the authority; a Uri with a null authority gives false, here and in the
        // three checks below.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocumentUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
