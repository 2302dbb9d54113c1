/*
 * Builds a fixed set of storage folder paths once, when the class is first loaded, and creates
 * every folder on disk in the same step. The static block calls each build method in turn and
 * stores the result in a final field. Each build method appends one folder name and a separator to
 * a parent read through a getter, so the fields form a tree under appRootDir (app files area) and
 * cyvozoCacheDir (system cache area). The getters only return those stored strings, and every
 * stored path ends with a separator, so a name can be appended directly.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import java.io.File;

/**
 * 应用存储文件和文件夹路径工具类
 * @deprecated 一旦调用这个类中的任一方法，就会创建出所有的文件夹。
 */
@Deprecated
public final class StoragePaths {

    /**
     * getAppFilesDir picks once, at load, between external and internal files storage, so a later
     * change in mount state does not move this path.
     */
    public static final String appRootDir;
    /**
     * Lives under the system cache directory instead of the app root; giftResourceDir is the only
     * field built on it.
     */
    public static final String cyvozoCacheDir;
    public static final String cacheDir;
    /**
     * Parent of splashDir, skillDir and inkeHofDir.
     */
    public static final String newImageDir;
    public static final String gifDir;
    public static final String accompDir;
    public static final String lyricDir;
    public static final String liveRecordDir;
    public static final String drcDir;
    public static final String userDir;
    public static final String apkDir;
    public static final String audioDir;
    public static final String logDir;
    public static final String splashDir;
    public static final String inkeHofDir;
    public static final String videoDataDir;
    public static final String phoneInfoDir;
    public static final String shortVideoDir;
    /**
     * Parent of resourceDir, effectsDir, videoDir, musicDir and videoEditDir.
     */
    public static final String vrDir;
    public static final String resourceDir;
    public static final String videoDir;
    public static final String musicDir;
    public static final String videoEditDir;
    public static final String effectsDir;
    public static final String giftResourceDir;
    public static final String v2ResourceDownDir;
    public static final String localVideoCutDir;
    public static final String sdkLogDir;
    public static final String accompV2Dir;
    public static final String skillDir;
    public static final String launchVideoDir;
    public static final String skinDir;

    static {
        // Order matters here. Build methods read earlier results through the getters, and a getter
        // whose field is not yet assigned returns null, giving a path that starts with "null".
        // appRootDir and cyvozoCacheDir come first, newImageDir comes before splash, inkehof and
        // skill, and vrDir comes before every VR subfolder.
        appRootDir = buildCyvozoRootDir();
        cyvozoCacheDir = buildCyvozoCacheDir();
        cacheDir = buildCacheDir();
        newImageDir = buildNewImageDir();
        gifDir = buildGifDir();
        accompDir = buildAccompDir();
        lyricDir = buildLyricDir();
        liveRecordDir = buildLiveRecordDir();
        drcDir = buildDrcDir();
        userDir = buildUserDir();
        apkDir = buildApkDir();
        audioDir = buildAudioDir();
        logDir = buildLogDir();
        splashDir = buildSplashDir();
        inkeHofDir = buildInkeHofDir();
        videoDataDir = buildVideoDataDir();
        phoneInfoDir = buildPhoneInfoDir();
        shortVideoDir = buildShortVideoDir();
        vrDir = buildVrDir();
        resourceDir = buildResourceDir();
        videoDir = buildVideoDir();
        buildFollowDir();
        musicDir = buildMusicDir();
        videoEditDir=buildVideoEditDir();
        effectsDir = buildEffectsDir();
        giftResourceDir = buildGiftResourceDir();
        v2ResourceDownDir=buildV2ResourceDownDir();
        localVideoCutDir = buildLocalVideoCutDir();
        sdkLogDir = buildSdkLogDir();
        accompV2Dir = buildAccompV2Dir();
        skillDir = buildSkillDir();
        launchVideoDir = buildLaunchVideoDir();
        skinDir = buildSkinDir();
        buildVoiceDir();
        // Runs after every field is set; File(String) throws NullPointerException on a null path,
        // so calling it earlier would fail.
        createAllDirectories();
    }

    /**
     * 应用产生的GIF 文件的储存目录
     */
    public static String buildGifDir() {
        // Example: with root "<files>/Cyvozo/" this gives "<files>/Cyvozo/gif/".
        return getAppRootDir() + "gif" + File.separator;
    }

    /**
     * 共享缓存路径
     */
    public static String buildGiftResourceDir() {
        // Example: "<cache>/Cyvozo/giftResource/", which sits in the system cache area rather than
        // under the app root.
        return getCyvozoCacheDir() + "giftResource" +File.separator;
    }

    /**
     * V2 资源下载DIR
     */
    public static String buildV2ResourceDownDir() {
        return getAppRootDir() + "V2ResourceDown" +File.separator;
    }

    /**
     * 新的图片的储存目录
     */
    public static String buildNewImageDir() {
        // Example: "<files>/Cyvozo/newImage/".
        return getAppRootDir() + "newImage" + File.separator;
    }

    /**
     * apk 文件的储存目录
     */
    public static String buildApkDir() {
        return getAppRootDir() + "apk" + File.separator;
    }

    /**
     * 存储截取过的本地视频
     */
    public static String buildLocalVideoCutDir() {
        return getAppRootDir() + "lovalvideocut" + File.separator;
    }

    /**
     * 缓存路径
     */
    public static String buildCacheDir() {
        // Despite the name this sits under the app root, separate from cyvozoCacheDir and
        // getSystemCacheDir.
        return getAppRootDir() + "cache" + File.separator;
    }

    /**
     * 手机的一些信息
     */
    public static String buildPhoneInfoDir() {
        return getAppRootDir() + "phoneinfo" + File.separator;
    }

    /**
     * drc 目录
     */
    public static String buildDrcDir() {
        return getAppRootDir() + "drc" + File.separator;
    }

    /**
     * 音频伴奏 文件的储存目录
     */
    public static String buildAccompDir() {
        return getAppRootDir() + "accomp" + File.separator;
    }

    /**
     * 歌词文件的储存目录
     */
    public static String buildLyricDir() {
        return getAppRootDir() + "lyric" + File.separator;
    }

    /**
     * 用户目录文件夹
     */
    public static String buildUserDir() {
        return getAppRootDir() + "user" + File.separator;
    }

    public static String buildSdkLogDir() {
        return getAppRootDir() + "sdklog" + File.separator;
    }

    /**
     * 外部存储已挂载时为外部文件目录，否则为内部文件目录
     */
    public static String getAppFilesDir() {
        // Starts as null, so if the state query throws, the comparison below fails and internal
        // storage is used.
        String SDState = null;
        try {
            SDState = Environment.getExternalStorageState();
        } catch (Exception ex) {
        }
        Context context = GlobalContext.getAppContext();
        // Calling equals on the constant handles a null state without throwing.
        if (android.os.Environment.MEDIA_MOUNTED.equals(SDState)) {
            // With a null type this is the app's top-level external files folder; it can still be
            // null when storage is unavailable, hence the fallback.
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                // The internal files folder is the fallback whenever the external one cannot be
                // used.
                return context.getFilesDir().getAbsolutePath();
            }
            return file.getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * 系统缓存目录
     */
    public static String getSystemCacheDir() {
        // Needs the application context from GlobalContext when the class loads, because the
        // static block reaches this through buildCyvozoCacheDir.
        return GlobalContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Cyvozo 缓存文件夹
     */
    public static String buildCyvozoCacheDir() {
        // Same TestFlag switch as buildCyvozoRootDir, so root and cache always use the same folder
        // name.
        String name = TestFlag.isTestMode() ? "CyvozoTest" : "Cyvozo";
        // getAbsolutePath has no trailing separator, so one is inserted, e.g. "<cache>" + "/" +
        // "Cyvozo" + "/".
        return getSystemCacheDir() + File.separator + name + File.separator;
    }

    /**
     * Ingkee根目录,做为本App的根目录,大部分其他文件夹都放在此目录下
     */
    public static String buildCyvozoRootDir() {
        // Each call re-reads the current storage state, so a later call can return a different
        // path than the appRootDir fixed at load.
        String name = TestFlag.isTestMode() ? "CyvozoTest" : "Cyvozo";
        // Example: "<files>" + "/" + "Cyvozo" + "/"; most other folders hang off this value.
        return getAppFilesDir() + File.separator + name + File.separator;
    }

    /**
     * 录像音频文件夹
     */
    public static String buildAudioDir() {
        return getAppRootDir() + "audio" + File.separator;
    }


    /**
     * 日志文件夹
     */
    public static String buildLogDir() {
        return getAppRootDir() + "log" + File.separator;
    }

    /**
     * 启动界面文件夹
     */
    public static String buildSplashDir() {
        // Example: newImageDir "<files>/Cyvozo/newImage/" gives "<files>/Cyvozo/newImage/splash/".
        return getNewImageDir() + "splash" + File.separator;
    }


    /**
     * 技能图片视频文件夹
     */
    public static String buildSkillDir() {
        // Reads newImageDir, which the static block assigns well before this runs.
        return getNewImageDir() + "skill" + File.separator;
    }

    /**
     * 皮肤下载文件夹
     */
    public static String buildSkinDir() {
        return getAppRootDir() + "skin" + File.separator;
    }

    /**
     * inkehof 图片文件夹
     */
    public static String buildInkeHofDir() {
        return getNewImageDir() + "inkehof" + File.separator;
    }

    /**
     * 直播录制文件夹
     */
    public static String buildLiveRecordDir() {
        return getAppRootDir() + "liverecord" + File.separator;
    }

    /**
     * 视频源文件目录
     */
    public static String buildVideoDataDir() {
        return getAppRootDir() + "videodata" + File.separator;
    }

    /**
     * 短视频目录文件夹
     */
    public static String buildShortVideoDir() {
        return getAppRootDir() + "shortVideo" + File.separator;
    }

    /**
     * 启动页视频文件夹
     */
    public static String buildLaunchVideoDir() {
        return getAppRootDir() + "launchVideo" + File.separator;
    }

    /**
     * VR文件夹
     */

    public static String buildVrDir() {
        // Example: "<files>/Cyvozo/vr/".
        return getAppRootDir() + "vr" + File.separator;
    }

    /**
     * VR资源文件夹
     */
    public static String buildResourceDir() {
        // Example: "<files>/Cyvozo/vr/resource/".
        return getVrDir() + "resource" + File.separator;
    }
    /**
     * VR特效文件夹
     */
    public static String buildEffectsDir() {
        return getVrDir() + "effects" + File.separator;
    }

    /**
     * VR视频文件文件夹
     */
    public static String buildVideoDir() {
        return getVrDir() + "video" + File.separator;
    }

    /*
    关注视频文件夹
     */
    public static String buildFollowDir() {
        // Calls buildVideoDir instead of the getter, so the result,
        // "<files>/Cyvozo/vr/video/follow/", does not depend on videoDir being assigned.
        return buildVideoDir() + "follow" + File.separator;
    }

    /*
    音乐文件夹
     */
    public static String buildMusicDir() {
        return getVrDir() +"music"+File.separator;
    }

    /**
     * VR视频编辑文件夹
     */
    public static String buildVideoEditDir() {
        return getVrDir() + "videoedit" + File.separator;
    }

    /**
     * VR语音文件 文件夹
     */
    public static String buildVoiceDir() {
        // Only computes the string. No field holds it and createAllDirectories does not create it,
        // so a caller writing there must create the folder itself.
        return getVrDir() + "voice" + File.separator;
    }

    /**
     * 音频伴奏 V2 文件夹
     */
    public static String buildAccompV2Dir() {
        return getAppRootDir() + "accomp_v2" + File.separator;
    }

    /*
        创建所有文件夹
     */
    public static void createAllDirectories() {
        // Parents are listed before their children, but mkdirs would also create any missing
        // parents.
        createDirectory(getAppRootDir());
        createDirectory(getCyvozoCacheDir());
        createDirectory(getCacheDir());
        createDirectory(getNewImageDir());
        createDirectory(getGifDir());
        createDirectory(getAccompDir());
        createDirectory(getLyricDir());
        createDirectory(getLiveRecordDir());
        createDirectory(getDrcDir());
        createDirectory(getUserDir());
        createDirectory(getApkDir());
        createDirectory(getAudioDir());
        createDirectory(getLogDir());
        createDirectory(getSplashDir());
        createDirectory(getInkeHofDir());
        createDirectory(getVideoDataDir());
        createDirectory(getPhoneInfoDir());
        createDirectory(getShortVideoDir());
        createDirectory(getVrDir());
        createDirectory(getResourceDir());
        createDirectory(getVideoDir());
        createDirectory(getMusicDir());
        createDirectory(getVideoEditDir());
        createDirectory(getEffectsDir());
        createDirectory(getGiftResourceDir());
        createDirectory(getV2ResourceDownDir());
        createDirectory(getLocalVideoCutDir());
        createDirectory(getSdkLogDir());
        createDirectory(getAccompV2Dir());
        createDirectory(getSkillDir());
        createDirectory(getLaunchVideoDir());
        createDirectory(getSkinDir());
    }

    /*
        创建文件夹
    */
    public static void createDirectory(String path) {
        File dir = new File(path);
        // An existing path is left alone, whether it is a folder or a file.
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders along the path.
            dir.mkdirs();
        }
    }

    /**
     * 获取file 文件夹目录
     */
    public static String getAppRootDir() {
        return appRootDir;
    }

    /**
     * 获取应用的cache文件的储存目录
     */
    public static String getCacheDir() {
        return cacheDir;
    }

    /**
     * 自定义缓存目录 文件夹
     */
    public static String getCyvozoCacheDir() {
        return cyvozoCacheDir;
    }

    /**
     * 获取新的图片的储存目录
     */
    public static String getNewImageDir() {
        return newImageDir;
    }

    /**
     * 获取应用产生的GIF 文件的储存目录
     */
    public static String getGifDir() {
        return gifDir;
    }

    /**
     * 获取音频伴奏 文件的储存目录
     */
    public static String getAccompDir() {
        return accompDir;
    }

    /**
     * 歌词文件的储存目录
     */
    public static String getLyricDir() {
        return lyricDir;
    }


    /**
     * 获取直播录屏文件的储存目录
     */
    public static String getLiveRecordDir() {
        return liveRecordDir;
    }

    /**
     * drc 目录
     */
    public static String getDrcDir() {
        return drcDir;
    }


    public static String getUserDir() {
        return userDir;
    }

    public static String getApkDir() {
        return apkDir;
    }

    public static String getAudioDir() {
        return audioDir;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getSplashDir() {
        return splashDir;
    }

    public static String getInkeHofDir(){
        return inkeHofDir;
    }

    public static String getVideoDataDir(){
        return videoDataDir;
    }

    public static String getPhoneInfoDir(){
        return phoneInfoDir;
    }

    public static String getShortVideoDir(){
        return  shortVideoDir;
    }

    public static String getLaunchVideoDir(){
        return launchVideoDir;
    }

    public static String getVrDir() { return vrDir;}

    public static String getSkillDir(){
        return skillDir;
    }

    public static String getSkinDir(){
        return  skinDir;
    }


    public static String getMusicDir() {
        return musicDir;
    }

    public static String getResourceDir() {return resourceDir;}


    public static String getVideoDir() {
        return videoDir;
    }


    public static String getVideoEditDir() {
        return videoEditDir;
    }

    public static String getEffectsDir() {
        return effectsDir;
    }
    /**
     * 获取礼物共享缓存路径
     */
    public static String getGiftResourceDir() {
        // Unlike most folders here, this one is in the system cache area, and the system may clear
        // it.
        return giftResourceDir;
    }

    /**
     * 获取V2 资源下载DIR
     */
    public static String getV2ResourceDownDir() {
        return v2ResourceDownDir;
    }

    public static String getLocalVideoCutDir() {
        return localVideoCutDir;
    }

    public static String getSdkLogDir() {
        return sdkLogDir;
    }
    public static String getAccompV2Dir() {
        return accompV2Dir;
    }

}
