/*
 * Creates the shared WELNETRA.db at schema version 4, holding the WiFi password table and the
 * device password table that the two DAO classes use.
 */
package com.welnetra.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbenia.projectframe.util.LogUtils;

public class WelnetraDbHelper extends SQLiteOpenHelper {

    public static String devicePwdTable = "DevicePwd";

    public WelnetraDbHelper(Context context) {
        super(context.getApplicationContext(), "WELNETRA.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS WiFiPwd (" +
                "_id INTEGER PRIMARY KEY," +
                "ssidName TEXT UNIQUE," +
                "ssidPwd TEXT," +
                "addTime TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + devicePwdTable + "(_id INTEGER PRIMARY KEY," +
                "userID TEXT," +
                "stationID TEXT," +
                "deviceID TEXT," +
                "devicePwd TEXT," +
                "isChangePwd INTEGER," +
                "isFirst INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.log("更新数据库 - V " + oldVersion + "TO: " + newVersion);
        // Re-running onCreate only adds missing tables; IF NOT EXISTS leaves existing tables and
        // their columns unchanged.
        onCreate(db);
    }
}
