/*
 * Opens the local SQLite database of point records and creates or rebuilds its single table. Each
 * row holds a type, an integer amount, two time strings and one free text field.
 */
package com.lordavia.electrodrumpad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户积分DbHelper
 */
public class IntegralDBHelper extends SQLiteOpenHelper {
    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * 数据库的名字
     */
    private static final String DATABASE_NAME = "integral.db";
    /**
     * 数据的表的名字
     */
    public static final String TABLE_NAME = "integral_table";

    public IntegralDBHelper(Context context) {
        // A null factory means the default cursor is used. The file is opened on the first
        // getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
        // runs.
        super(context, DATABASE_NAME, null , DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every stored record, then onCreate recreates it
        // empty.
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 数据库的字段
     */
    public static class IntegralColumns{
        public static final String COLUMN_ID = "id" ;
        public static final String COLUMN_TYPE = "type" ;
        public static final String COLUMN_PAYMENTS = "payments";
        /**
         * Time and deadline are stored as VARCHAR text, so ORDER BY and equality on them compare
         * strings, not times.
         */
        public static final String COLUMN_OCCURRENCE_TIME = "occurrence_time";
        public static final String COLUMN_DEADLINE = "deadline";
        public static final String COLUMN_EXPAND = "expand";
    }
    /**
     * 建立创建表格的命令
     */
    private final String createTableSql = "CREATE TABLE " + TABLE_NAME + "(" +
            IntegralColumns.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            IntegralColumns.COLUMN_TYPE + " VARCHAR(256)," +
            IntegralColumns.COLUMN_PAYMENTS + " INTEGER," +
            IntegralColumns.COLUMN_OCCURRENCE_TIME + " VARCHAR(64)," +
            IntegralColumns.COLUMN_DEADLINE + " VARCHAR(64)," +
            IntegralColumns.COLUMN_EXPAND + " VARCHAR(256));";
}
