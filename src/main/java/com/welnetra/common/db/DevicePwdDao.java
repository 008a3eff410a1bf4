/*
 * Stores per-device passwords and two integer flags in the DevicePwd table, scoped to the current
 * account's user id from AccountManager. Every method opens its own database through
 * WelnetraDbHelper and closes it before returning. save replaces the row for a device, queryDevice
 * and queryAll read rows back as maps, and updatePwd changes the password together with one flag
 * column named by the caller, such as the names held in isChangePwdColumn and isFirstColumn. Empty
 * passwords are replaced by a fixed default both when saved and when read.
 */
package com.welnetra.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetra.common.api.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class DevicePwdDao {

    /**
     * Column names that match the table's flag columns, meant to be passed as updatePwd's
     * isChangePwdOrisFirst argument.
     */
    public String isChangePwdColumn = "isChangePwd";
    public String isFirstColumn = "isFirst";
    private WelnetraDbHelper dbHelper;

    public DevicePwdDao(Context context) {
        dbHelper = new WelnetraDbHelper(context);
    }


    public void delete(String deviceId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The existence check gates the delete, and both are keyed on device and current user, so
        // other accounts' rows for the same device stay.
        Cursor c = db.rawQuery("select * from " + WelnetraDbHelper.devicePwdTable + " where deviceID = ? and userID = ?",
                new String[]{deviceId, "" + AccountManager.getInstance().getUserId()});
        if (c.moveToNext()) {
            db.execSQL("delete from " + WelnetraDbHelper.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceId, AccountManager.getInstance().getUserId()});
        }
        c.close();
        db.close();
    }


    public Map<String, Object> queryDevice(String deviceId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + WelnetraDbHelper.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{deviceId, "" + AccountManager.getInstance().getUserId()});
        try {
            // Only the first matching row is mapped; with no match the method falls through and
            // returns null.
            if (c != null && !c.isClosed() && c.getCount() > 0) {
                //判断Cursor中是否存在数据
                if (c.moveToFirst()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("deviceID", c.getString(c.getColumnIndex("deviceID")));
                    // An empty stored password is reported as the fixed default rather than as an
                    // empty string.
                    map.put("devicePwd", "".equals(c.getString(c.getColumnIndex("devicePwd"))) ? "123456" : c.getString(c.getColumnIndex("devicePwd")));
                    map.put("isChangePwd", c.getInt(c.getColumnIndex("isChangePwd")));
                    map.put("isFirst", c.getInt(c.getColumnIndex("isFirst")));
                    return map;
                }
            }
        } finally {
            if (c != null) {
                c.close();
                db.close();
            }
        }
        return null;
    }


    public Map<String, Map<String, Object>> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + WelnetraDbHelper.devicePwdTable + " where userID = ?", new String[]{"" + AccountManager.getInstance().getUserId()});
        Map<String, Map<String, Object>> result = new HashMap<>();
        try {
            while (c.moveToNext()) {
                Map<String, Object> map = new HashMap<>();
                map.put("deviceID", c.getString(c.getColumnIndex("deviceID")));
                map.put("devicePwd", "".equals(c.getString(c.getColumnIndex("devicePwd"))) ? "123456" : c.getString(c.getColumnIndex("devicePwd")));
                map.put("isChangePwd", c.getInt(c.getColumnIndex("isChangePwd")));
                map.put("isFirst", c.getInt(c.getColumnIndex("isFirst")));
                // The result is keyed by deviceID, so if a device has several rows, the last one
                // read wins.
                result.put(c.getString(c.getColumnIndex("deviceID")), map);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        return result;
    }


    public void save(String stationId, String deviceId, String pwd, int isChangePwd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each save resets isFirst to 1.
        int isFirst = 1;
        // Deleting the old row first keeps one row per device and user, because the table has no
        // unique key for insert or replace to act on.
        db.execSQL("delete from " + WelnetraDbHelper.devicePwdTable + " where deviceID = ? and userID = ?", new Object[]{deviceId, AccountManager.getInstance().getUserId()});
        db.execSQL("insert or replace into " + WelnetraDbHelper.devicePwdTable + "(userID,stationID,deviceID,devicePwd,isChangePwd,isFirst)" +
                        "values(?,?,?,?,?,?)",
                new Object[]{AccountManager.getInstance().getUserId(), stationId, deviceId, "".equals(pwd) ? "123456" : pwd, isChangePwd, isFirst});
        db.close();
    }

    public boolean exists(String did) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + WelnetraDbHelper.devicePwdTable + " where deviceID = ? and userID = ?", new String[]{did, "" + AccountManager.getInstance().getUserId()});
        boolean result = c.moveToNext();
        c.close();
        db.close();
        return result;
    }

    public boolean updatePwd(String deviceId, String pwd, String isChangePwdOrisFirst, String value) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
            // Sets the column named by isChangePwdOrisFirst to value along with the password; when
            // no row matches, nothing changes and the method still returns true.
            db.execSQL("update " + WelnetraDbHelper.devicePwdTable + " set devicePwd = ? , " + isChangePwdOrisFirst + " = ? where deviceID = ? and userID = ?", new Object[]{pwd, value, deviceId, AccountManager.getInstance().getUserId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any SQL error is rolled back by endTransaction in finally, and the method returns
            // false.
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
