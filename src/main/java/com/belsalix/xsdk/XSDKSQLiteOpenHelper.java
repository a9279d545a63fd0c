package com.belsalix.xsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A new helper for each getInstance call, so that each use opens and closes its own connection
 * and a close on one thread leaves another thread's use open. The tables are created through
 * createDb, so onCreate and onUpgrade do nothing.
 */
public class XSDKSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    private XSDKSQLiteOpenHelper(Context context, String dbPath) {
        super(context, dbPath, null, DB_VERSION);
    }

    public static XSDKSQLiteOpenHelper getInstance(Context context, String dbPath) {
        return new XSDKSQLiteOpenHelper(context.getApplicationContext(), dbPath);
    }

    public void createDb(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
