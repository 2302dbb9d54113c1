package app.cache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库帮助类，可将数据库文件存储至外部存储上本应用的目录（未挂载时为应用缓存目录）下的模块数据库目录
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public File databaseFile;
    public SQLiteDatabase database;

    /**
     * @param context      application context
     * @param name         name of the database file
     * @param factory      to use for creating cursor objects, can be null
     * @param version      number of the database
     * @param useDbStorage If pass false, will store database file into the module database directory.
     *                     If pass true, will store in device database default path.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory,
                          int version, boolean useDbStorage) {
        super(context, name, factory, version);
        if (useDbStorage) databaseFile = null;
        else databaseFile = StorageUtil.getOrCreateFile(StorageUtil.getDatabaseDir(), name);
    }


    /**
     * Opens the database from the default path or from the custom database file,
     * then calls {@link #onCreate} on it.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        File databaseFile = this.databaseFile;
        SQLiteDatabase sqLiteDatabase;
        if (databaseFile == null)
            sqLiteDatabase = super.getReadableDatabase();
        else
            sqLiteDatabase = database != null && database.isOpen() ? database : (database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null));
        onCreate(sqLiteDatabase);
        return sqLiteDatabase;
    }


    /**
     * Opens the database from the default path or from the custom database file,
     * then calls {@link #onCreate} on it.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        File databaseFile = this.databaseFile;
        SQLiteDatabase sqLiteDatabase;
        if (databaseFile == null)
            sqLiteDatabase = super.getWritableDatabase();
        else
            sqLiteDatabase = database != null && database.isOpen() ? database : (database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null));
        onCreate(sqLiteDatabase);
        return sqLiteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
