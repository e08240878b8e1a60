/*
 * Single app-wide SQLite helper for hzd.db. getInstance creates it once from the application
 * context, so no activity is held by the static field. onCreate builds both tables the first time
 * the database is opened.
 */
package com.dradario.hzd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用唯一的数据库帮助类：Search 表存搜索关键字，ServiceCache 表存按 store_id 序列化的购物车缓存。
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hzd.db";
    private static final int DATABASE_VERSION = 1;

    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create a helper.
     */
    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Search (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT)");
        // store_id is stored as TEXT and the serialized cart as a BLOB, with one row per cache
        // entry.
        db.execSQL("CREATE TABLE ServiceCache (id INTEGER PRIMARY KEY AUTOINCREMENT, store_id TEXT, cache BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
