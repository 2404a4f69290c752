package com.velvonex.sdk.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's SQLite database, which holds the table "account" (one row per saved account).
 * One instance per process, made from the Application.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "velvonex_sdk.db";
    private static final int DB_VERSION = 1;
    private static DbHelper instance;
    private SQLiteDatabase database;

    private DbHelper(Application application) {
        super(application, DB_NAME, null, DB_VERSION);
    }

    public static DbHelper getInstance(Application application) {
        if (instance == null) {
            instance = new DbHelper(application);
        }
        return instance;
    }

    /**
     * Opens the database; getDaoSession() returns it from then on.
     */
    public void initDb(boolean readOnly) {
        database = readOnly ? getReadableDatabase() : getWritableDatabase();
    }

    /**
     * The opened database, or null before initDb.
     */
    public SQLiteDatabase getDaoSession() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT, temp_token TEXT, nick_name TEXT, user_name TEXT, email TEXT, "
                + "open_id TEXT, user_type INTEGER, user_from TEXT, user_identification TEXT, "
                + "create_time INTEGER, is_bind_google INTEGER, is_bind_facebook INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS account");
        onCreate(db);
    }
}
