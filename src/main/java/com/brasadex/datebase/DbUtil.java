/*
 * Creates the wzh.db SQLite database with a single auto table of autoincrement ids and text
 * values, at schema version 10.
 */
package com.brasadex.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbUtil extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION=10;
    public  static final String DATABASE_NAME="wzh.db";
    public static final String TABLE_AUTO="auto";
    private static final String CREATE_TABLE_AUTO_SQL=
            "create table auto(" +
                    " _id integer primary key autoincrement, " +
                    " value varchar"+
            ")";
    public DbUtil(Context context) {
        // onCreate runs only when the database file does not yet exist, and onUpgrade runs when
        // the stored version is lower than DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * 数据库第一次被创建的时候执行，例如创建表，初始化数据等
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_AUTO_SQL);
    }

    /**
     * 数据库的结构发生变化的时候，或者说版本升级的时候，需要删除表或者添加新的表，一般用于变化
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION reaches this method, which drops the table and rebuilds it
        // empty, so every stored value is lost.
        db.execSQL("drop table if exists auto");
        onCreate(db);
    }
}
