/*
 * Answers web page file requests with a photo, a picked image or a recorded video. A request
 * stores its callback and checks the storage and camera permissions. If either is missing, the
 * accept type is cached and the flow resumes in onRequestPermissionsResult. The matching intent is
 * then started for a result. onActivityResult turns what comes back into a Uri, and
 * sendMediaSourceResult hands it to the stored callback and clears it. If the activity is gone, or
 * the user cancels or refuses, the callback gets null so the page is not left waiting.
 */
package io.flutter.plugins.webviewflutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.Locale;

import app.files.UriPathResolver;

/**
 * 文件选择器
 *
 */

public class MediaFileChooser implements PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener {

    public static final String TAG = "MediaFileChooser";
    public static final String ACCEPT_TYPE_IMAGE = "image/*";
    public static final String ACCEPT_TYPE_VIDEO = "video/*";

    /**
     * Request codes used to pick out this class's own results among all activity and permission
     * results.
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 1;
    public static final int REQUEST_CODE_FILE_CHOOSER = 12312424;
    public static final int REQUEST_CODE_VIDEO_CHOOSER = 12312426;
    public Activity mActivity;
    public ValueCallback<Uri> mUploadCallBack;
    public ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * Camera output path set just before the chooser opens; it is read when the chooser returns no
     * picked Uri, and cleared only if that file exists.
     */
    public String mCameraFilePath = null;
    /**
     * Holds the accept type across the permission prompt so the right picker can open after a
     * grant.
     */
    public String mPermissionsCacheType;

    public MediaFileChooser(Activity activity) {
        mActivity = activity;
    }

    public void destroy() {
        mActivity = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // After destroy, the pending callback still gets a null answer; false lets other listeners
        // see the result.
        if (mActivity == null) {
            sendMediaSourceResult(null);
            return false;
        }
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {//获取图片
            // A cancelled chooser or missing intent data gives null here.
            Uri result = ((data == null || resultCode != Activity.RESULT_OK) ? null : data.getData());

            // No picked Uri, but the camera option may have written a photo to the path prepared
            // in showCameraChooser.
            if (result == null && !TextUtils.isEmpty(mCameraFilePath)) {
                File file = new File(mCameraFilePath);
                if (file.exists()) {
                    //没有选择结果时，使用本次拍照的文件
                    result = Uri.fromFile(file);
                    // Asks the media scanner to index the new photo so it shows in galleries.
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    mCameraFilePath = null;
                }
            }
            if (result != null) {
                // The Uri is turned into a file path; the page gets a file Uri only for an
                // existing regular file.
                String path = UriPathResolver.resolvePath(mActivity, result);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        Uri uri = Uri.fromFile(file);
                        if (uri != null) {
                            sendMediaSourceResult(uri);
                        }
                        return true;
                    }
                }
            }
            // Every other case answers null, so the page's callback is never left open.
            sendMediaSourceResult(null);
            return true;
        } else if (requestCode == REQUEST_CODE_VIDEO_CHOOSER) {
            // Video results are passed on as returned, without path resolution.
            Uri videoData = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            sendMediaSourceResult(videoData);
            return true;
        }
        // Unknown request codes are not consumed.
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivity == null) {
            mPermissionsCacheType = null;
            sendMediaSourceResult(null);
            return false;
        }
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMediaFileChooser(mPermissionsCacheType);
            } else {
                //引导用户到设置中去进行设置
                Toast.makeText(mActivity, "请到系统设置开启存储卡读写权限", Toast.LENGTH_LONG).show();
                sendMediaSourceResult(null);
                mPermissionsCacheType = null;
            }
        }
        // Always returns false, even for its own request code.
        return false;
    }

    /**
     * Stores the single-Uri callback. If the permission prompt is shown instead, the picker opens
     * later from onRequestPermissionsResult.
     */
    public void showMediaFileChooser(String acceptType, ValueCallback<Uri> uploadMsg) {
        mUploadCallBack = uploadMsg;
        if (checkPermission()) {
            showMediaFileChooser(acceptType);
        } else {
            mPermissionsCacheType = acceptType;
        }
    }

    public void showMediaFileChooserAboveL(String acceptType, ValueCallback<Uri[]> filePathCallback) {
        mUploadCallBackAboveL = filePathCallback;
        if (checkPermission()) {
            showMediaFileChooser(acceptType);
        } else {
            mPermissionsCacheType = acceptType;
        }
    }

    /**
     * From API 23, asks for both permissions when either one is missing and returns false. Before
     * API 23, it returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MediaFileChooser.REQUEST_CODE_REQUEST_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * If both callbacks are set, only the array one is answered. A null result is passed as null,
     * not as an empty array.
     */
    private void sendMediaSourceResult(Uri uri) {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mUploadCallBackAboveL = null;
        } else if (mUploadCallBack != null) {
            mUploadCallBack.onReceiveValue(uri);
            mUploadCallBack = null;
        }
    }

    private void showMediaFileChooser(String acceptType) {
        if (ACCEPT_TYPE_VIDEO.equals(acceptType)) {
            showVideoChooser();
        } else {
            showCameraChooser();
        }
    }

    private void showCameraChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(ACCEPT_TYPE_IMAGE);

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Builds a path of the form <external storage root>/<current millis>.jpg, so each launch
        // gets a new file name.
        mCameraFilePath = String.format(Locale.getDefault(), "%s%s%d.jpg",
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                File.separator,
                System.currentTimeMillis()
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            Uri fileUri = FileProvider.getUriForFile(
                    mActivity, mActivity.getPackageName() + ".flutter.image_provider", new File(mCameraFilePath));
            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }

        // The system chooser shows the image picker as its main target and the camera as an extra
        // option; the results of both come back under REQUEST_CODE_FILE_CHOOSER.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});

        mActivity.startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    private void showVideoChooser() {
        Intent videoApp = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality value of 1 asks the capture app for high quality.
        videoApp.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        videoApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Adds extras that ask for the front camera; whether they have any effect depends on the
        // capture app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            videoApp.putExtra("android.intent.extras.CAMERA_FACING", 1);
            videoApp.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            videoApp.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            videoApp.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        mActivity.startActivityForResult(videoApp, REQUEST_CODE_VIDEO_CHOOSER);
    }
}
