/*
 * Resolves and creates the directory and files that hold the module's databases. getDatabaseDir
 * joins getModuleName with "database" and passes that path to getStorageDir, which uses the
 * external files directory when external storage is mounted and the cache directory otherwise,
 * creating any missing directories. The result is kept in databaseDir, and getOrCreateFile then
 * creates the named file inside it. appContext must be set before the first getDatabaseDir call,
 * since getStorageDir calls methods on the context it is given.
 */
package app.cache.database;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 数据库、文件操作工具类
 */
public class StorageUtil {

    public static Context appContext;//应用上下文



    public static final String separator = File.separator;

    public static File databaseDir = null;//数据库目录

    /**
     * 获取数据库文件夹地址
     * 位于存储目录下的 模块名/database，目录不存在时会创建
     * return 文件夹地址
     */
    public static File getDatabaseDir() {
        // Computed only once, so later changes to appContext do not move the directory.
        if (databaseDir == null)
            databaseDir = getStorageDir(appContext, getModuleName() + separator + "database");
        return databaseDir;
    }

    /**
     * 获取存储目录地址
     * param context 应用上下文
     * param dirPath 存储路径
     * return 存储目录地址
     */
    public static File getStorageDir(Context context, String dirPath) {
        //判断SD卡是否准备好
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File resultDir;
        if (!sdCardExist) {//使用缓存目录
            resultDir = new File(context.getCacheDir(), dirPath);
        } else {
            resultDir = new File(context.getExternalFilesDir(null), dirPath);
        }
        // mkdirs also creates any missing parent directories along the path.
        if (!resultDir.exists())
            resultDir.mkdirs();
        return resultDir;
    }


    /**
     * 在指定目录下创建文件（不存在时），返回文件地址
     * param parentFile 父文件夹地址
     * param filename 文件名
     * return 文件地址
     */
    public static File getOrCreateFile(File parentFile, String filename) {
        File file = new File(parentFile, filename);
        try {
            // An existing file is returned as is; if creation throws, the error is only printed,
            // so the returned file may not exist.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 获取模块名
     */
    public static String getModuleName() {
        String moduleName;
        if (appContext != null)
            moduleName = "acmecorp";
        else
            moduleName = "acmecorp_auth";

        return moduleName;
    }

}
