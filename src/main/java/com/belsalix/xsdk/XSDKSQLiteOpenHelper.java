package com.belsalix.xsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;

/**
 * One helper per database path. The tables are created through createDb, so onCreate and
 * onUpgrade do nothing.
 */
public class XSDKSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static Hashtable<String, XSDKSQLiteOpenHelper> mInstances = new Hashtable<String, XSDKSQLiteOpenHelper>();

    private XSDKSQLiteOpenHelper(Context context, String dbPath) {
        super(context, dbPath, null, DB_VERSION);
    }

    public static synchronized XSDKSQLiteOpenHelper getInstance(Context context, String dbPath) {
        XSDKSQLiteOpenHelper helper = mInstances.get(dbPath);
        if (helper == null) {
            helper = new XSDKSQLiteOpenHelper(context.getApplicationContext(), dbPath);
            mInstances.put(dbPath, helper);
        }
        return helper;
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
