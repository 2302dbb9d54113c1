/*
 * Fetches, unpacks and plays animation bundles through one AnimQueuePlayer. A remote bundle is
 * cached in a directory under files/spine named by Md5Utils.md5 of its URL: downloadResource
 * reuses an unpacked directory, unzips a zip already there, or downloads it on an io thread, and
 * unzipResource then hands the directory path to playFromUrl's callback. loadSpine combines the
 * bundle's head config with the sender and receiver avatar images into head entities and enqueues
 * them. Every Rx subscription goes into one CompositeSubscription, and destroy releases the player
 * and clears the context.
 */
package app.spine.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import spine.image.util.FileUtils;
import spine.image.util.Md5Utils;
import spine.image.util.SpineHeadLoader;

public class SpineManager {
    public Context context;
    public AnimQueuePlayer player;
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void unzipAndNotify(SpineManager owner, File zipFile, File targetDir, Action1 callback) {
        owner.unzipResource(zipFile, targetDir, callback);
    }

    public SpineManager(Context context, TextureRegistry.SurfaceTextureEntry textureEntry, Action1<String> completionCallback) {
        this.context = context;
        this.player = new AnimQueuePlayer(context, textureEntry);
        this.player.setCompletionCallback(completionCallback);
    }

    public void destroy() {
        player.release();
        context = null;
    }

    public void stop() {
        player.stop();
    }

    public void playFromUrl(String url, String senderAvatar, String receiverAvatar) {
        // The path is a directory; each subdirectory whose name ends with bundle is loaded and
        // queued, so x/heart.bundle is played while x/readme is skipped.
        downloadResource(url, (path) -> {
            boolean exist = false;
            if (!TextUtils.isEmpty(path)) {
                File dir = new File(path);
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.isDirectory() && file.getName().endsWith("bundle")) {
                            loadSpine(file.getPath(), senderAvatar, receiverAvatar);
                            exist = true;
                        }
                    }
                }
            }
            // When no bundle is found, including the empty path from a failed unzip, the
            // completion callback gets an empty string two seconds later through notifyEmpty.
            if (!exist) {
                if (null != player) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (null != player) {
                            player.notifyEmpty();
                        }
                    }, 2000);
                }
            }
        });
    }

    public void loadSpine(String bundle, String senderAvatar, String receiverAvatar) {
        // zip waits for the head config and both avatar images and combines them through
        // buildHeadEntities; the resulting entities are enqueued on the main thread.
        Subscription obs = Observable.zip(
                SpineHeadLoader.loadHeadConfig(bundle),
                SpineHeadLoader.loadHeadImage(senderAvatar),
                SpineHeadLoader.loadHeadImage(receiverAvatar),
                SpineHeadLoader::buildHeadEntities
        ).observeOn(AndroidSchedulers.mainThread()).doOnNext((entities) -> {
            player.enqueue(bundle, entities);
        }).subscribe(new TagSubscriber<>("Spine load res"));
        subscriptions.add(obs);
    }

    public void playAsset(String assets, String senderAvatar, String receiverAvatar) {
        if (context == null) {
            return;
        }
        // The lookup key is the asset's path inside the app's assets; copyAssetsDir copies to the
        // same relative path under the files directory, so a later call finds it there and skips
        // copying.
        String key = FlutterMain.getLookupKeyForAsset(assets);
        String bundleFile = context.getFilesDir().getAbsolutePath() + File.separator + key;
        File bundlePath = new File(bundleFile);
        if (!bundlePath.exists()) {
            copyAssetsDir(context, key);
        }
        loadSpine(bundleFile, senderAvatar, receiverAvatar);
    }

    /**
     * Returns the text after the last slash, so a/b/c.zip gives c.zip; a trailing slash is dropped
     * by split, so a/b/ gives b, and a lone slash splits to nothing, so the input is returned.
     */
    public final String lastSegment(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String[] segments = url.split("/");
        int last = segments.length - 1;
        return last >= 0 ? segments[last] : url;
    }

    public final String getSpineDir() {
        if (context == null) {
            return "";
        }
        File dir = new File(context.getFilesDir(), "spine");
        return dir.getAbsolutePath();
    }

    /**
     * The same URL always yields the same directory name, which is how later plays find the cached
     * files.
     */
    public final String toDirName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return Md5Utils.md5(url);
    }

    public final void unzipResource(File zipFile, File targetDir, Action1<String> callback) {
        // The archive is unpacked on an io thread and the callback runs on the main thread; the
        // chain has a five-second timeout, and its errors end in TagSubscriber.
        Subscription obs = Observable.just("")
                .observeOn(Schedulers.io())
                .map((n) -> {
                    // A missing zip is not treated as an error: the target directory path is still
                    // passed on, as after a download that produced no file.
                    if (zipFile.exists()) {
                        try {
                            if (!FileUtils.unzip(zipFile.getAbsolutePath(), targetDir.getAbsolutePath())) {
                                throw new IOException("bad archive " + zipFile.getName());
                            }
                        } catch (IOException e) {
                            // The bad archive and what came out of it go, so the next play
                            // downloads it again; this one gets no path to play.
                            FileUtils.deleteAll(targetDir);
                            return "";
                        }
                    }
                    return targetDir.getAbsolutePath();
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext((path) -> {
                    if (callback != null) {
                        callback.call(path);
                    }
                })
                .timeout(5000, TimeUnit.MILLISECONDS)
                .subscribe(new TagSubscriber<>("Spine unzip"));
        subscriptions.add(obs);
    }

    public final void downloadResource(String url, Action1<String> callback) {
        File dir = new File(getSpineDir(), toDirName(url));
        File zip = new File(dir, lastSegment(url));
        // Already unpacked: the directory holds something other than the zip
        if (dir.exists() && dir.list() != null && dir.list().length > 0 && !dir.list()[0].endsWith(".zip")) {
            callback.call(dir.getAbsolutePath());
            return;
        }
        if (zip.exists() && zip.length() > 0) {
            unzipResource(zip, dir, callback);
            return;
        }
        Subscription obs = Observable.just(dir)
                .observeOn(Schedulers.io()).doOnNext((n) -> {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    DownloadManager.download(url, zip, new DownloadCallback(this, zip, dir, callback));
                }).subscribe(new TagSubscriber<>("Spine download"));
        subscriptions.add(obs);
    }

    public final void copyAssetsDir(Context context, String assetsDirName) {
        try {
            AssetManager assetManager = context.getAssets();

            // list gives the entries directly under the asset folder; each is copied as a file
            // into the same relative folder under the files directory, and nested folders are not
            // descended into.
            String[] fileNames = assetManager.list(assetsDirName);

            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    File parent = new File(context.getFilesDir(), assetsDirName);
                    copyAssetFile(context, parent, assetsDirName, fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public final void copyAssetFile(Context context, File parent, String assetsDirName, String fileName) {
        parent.mkdirs();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetsDirName + File.separator + fileName);
            outputStream = new FileOutputStream(new File(parent, fileName));
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, output first, so a copy that failed partway
            // still releases them.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
