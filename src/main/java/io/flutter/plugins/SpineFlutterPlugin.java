/*
 * Plays Spine animations over the host activity for Flutter. "start" adds one full-screen
 * SpineViewContainer to the activity. It then loads the animation at absPath together with sender
 * and receiver avatars, or, when that file is missing, copies the named Flutter asset directory
 * into the app's files directory and runs the animation from the asset path. The call is answered
 * by the container's animation listener, or with an empty string on failure, and "stop" halts the
 * container. The activity must be set, by registerWith or onAttachedToActivity, before start.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvozo.gift.spine.ui.SpineViewContainer;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import spine.image.util.BitmapUtils;
import spine.image.util.SpineHeadLoader;

/**
 * spine 动画插件
 */
public class SpineFlutterPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler  {

    private static final String NAME = "inke.channel.spine";

    private MethodChannel channel;
    private Activity mActivity;
    /**
     * One container is reused for every start and added to the activity's content view only once;
     * a new activity gets a new one.
     */
    private SpineViewContainer mSpineView;

    //V1 embedding
    public static void registerWith(FlutterActivity activity){
        // Returns early when the activity already holds a plugin under this name.
        if (activity.hasPlugin(NAME)){
            return;
        }

        SpineFlutterPlugin plugin = new SpineFlutterPlugin();
        plugin.mActivity = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        //V2 embedding
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("start")) {
            if (mSpineView == null) {
                mSpineView = new SpineViewContainer(mActivity);
                mActivity.addContentView(mSpineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            // Replaced on every start, so only the latest start call's result receives the
            // listener's string; the try keeps an exception from that reply inside this callback.
            mSpineView.setOnAnimListener(new Action1<String>() {
                @Override
                public void call(String s) {
                    try{
                        result.success(s);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //本地路径
            String relativePath = call.argument("path");
            String absPath = call.argument("absPath");
            // Turns the Dart asset path into the key used to find it among the app's assets.
            String assetPath = FlutterMain.getLookupKeyForAsset(relativePath);

            String spineHeadUrl = call.argument("sender_avatar");
            String receiverSpineHeadUrl = call.argument("receive_avatar");

            // 获取 头像bytes
            byte[] spineHead = call.argument("sender_avatar_byte");
            // When an avatar's bytes are sent they are used before its URL; see getSpineHead.
            byte[] rcvSpineHead = call.argument("receiver_avatar_byte");

            Log.i("flutter", "start. path=" + relativePath + " assetPath=" + assetPath + " absPath=" + absPath);

            File file = new File(absPath);
            // Missing file: with no asset path the call fails at once; otherwise the asset
            // directory is copied out first.
            if (!file.exists()) {
                //判断asset是否存在
                if (TextUtils.isEmpty(relativePath) || TextUtils.isEmpty(assetPath)){
                    result.error("asset file does not exist", "", null);
                    return;
                }

                // 拷贝asset目录下的文件到 files 目录
                copyAssetDirToFiles(mActivity, assetPath);
                try {
                    // On an exception the call is answered with an empty string; otherwise the
                    // reply comes from the listener.
                    mSpineView.runAnim(assetPath, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success("");
                }
            } else {
                //播放
                try {
                    // zip waits for the head model and both avatars, then runs the animation on
                    // the main thread. The try only covers building the chain, so failures inside
                    // the loaders arrive later, at the error handler below.
                    Observable.zip(SpineHeadLoader.loadHeadConfig(absPath),
                            getSpineHead(spineHeadUrl, spineHead),
                            getSpineHead(receiverSpineHeadUrl, rcvSpineHead),
                            SpineHeadLoader::buildHeadEntities)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(spineHeadModel -> {
                                // runAnim runs here on the main thread with the combined head
                                // model, so subscribe's success branch has nothing left to do.
                                mSpineView.runAnim(absPath, spineHeadModel);
                            }).subscribe(spineHeadModel -> {
                            }, throwable -> {
                                throwable.printStackTrace();
                                // A failure in any of the three sources ends the chain and answers
                                // the call with an empty string.
                                result.success("");
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success("");
                }
            }

        } else if (call.method.equals("stop")) {
            if (mSpineView != null) {
                // Stop works whether or not a start ran; without a container it only replies.
                mSpineView.stopAnim();
            }
            result.success("");
        } else {
            Log.e("flutter", "方法未实现! InkeSearchFlutterPlugin method=" + call.method);
            result.notImplemented();
        }
    }

    /**
     * Chooses the source for each avatar: null or empty bytes load the image from the URL through
     * SpineHeadLoader, and any other bytes are decoded.
     */
    private static Observable<Bitmap> getSpineHead(String avatarUrl, byte[] avatarBytes) {
        Observable<Bitmap> headObservable = null;
        if (avatarBytes == null || avatarBytes.length == 0) {
            headObservable = SpineHeadLoader.loadHeadImage(avatarUrl);
        } else {
            headObservable = getSpineHeadBitmap(avatarUrl, avatarBytes);
        }
        return headObservable;
    }

    //根据byte 解析头像响应数据
    public synchronized static Observable<Bitmap> getSpineHeadBitmap(String url, byte[] avatarBytes) {
        // Decoding runs on the computation scheduler so the caller's thread is not blocked; the
        // work starts only on subscription.
        return Observable.fromCallable(() -> decodeAvatar(url, avatarBytes)).subscribeOn(Schedulers.computation());
    }

    //解析 头像信息
    @Nullable
    private static Bitmap decodeAvatar(String avatarUrl, byte[] avatarBytes) {
        if (null == avatarBytes) {
            return null;
        }
        // If the bytes are not an image, decodeByteArray returns null and the avatar is downloaded
        // from the URL at 120x120 instead. If that also fails the result is null. Any bitmap found
        // is scaled to 120x120.
        Bitmap bitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);  // 解析头像bitmap
        // 处理解析之后bitmap为空的情况
        bitmap = bitmap == null ? BitmapUtils.downloadBitmap(avatarUrl, true, new Pair<>(120,
                120)) : bitmap;
        if (null == bitmap) {
            return null;
        }
        return BitmapUtils.scaleBitmap(bitmap, 120, 120);  // 根据头像默认尺寸进行缩放
    }

    /**
     * 拷贝assets文件夹下内容到 files文件夹下面
     * @param context 上下文
     * @param assetDirName assets文件夹名字
     *
     */
    private void copyAssetDirToFiles(Context context, String assetDirName) {
        try {
            // Copies one level only: each listed name is opened as a file, so an entry that is
            // itself a directory can't be copied and its error is logged. Example: asset dir "p"
            // holding "a.json" ends up as filesDir/p/a.json.
            String[] files = context.getAssets().list(assetDirName);
            if (files != null) {
                for (String file : files) {
                    copyAssetToFiles(context, new File(context.getFilesDir(), assetDirName), assetDirName, file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将assets中的文件拷贝到 files文件夹中
     * @param context
     * @param filesDir
     * @param assetFileName
     */
    private void copyAssetToFiles(Context context, File filesDir, String assetDir, String assetFileName) {
        // Creates the target directory on each call; mkdirs does nothing when it already exists.
        filesDir.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetDir + File.separator + assetFileName);
            out = new FileOutputStream(new File(filesDir, assetFileName));
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read signals end of stream with -1.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so a failed copy does not leave them open; out is
            // closed first.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //V2 embedding
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
        mSpineView = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // After a config change the new activity is treated as a fresh attach, which also drops
        // the old container.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
