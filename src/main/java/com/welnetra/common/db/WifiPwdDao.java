/*
 * Keeps WiFi network passwords in the WiFiPwd table, one row per network name, capped at the 20
 * most recently added. Each method opens and closes its own database through WelnetraDbHelper.
 */
package com.welnetra.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiPwdDao {

    private WelnetraDbHelper dbHelper;

    public WifiPwdDao(Context context) {
        dbHelper = new WelnetraDbHelper(context);
    }

    public String queryPwd(String ssidName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from WiFiPwd where ssidName = ?", new String[]{ssidName});
        try {
            //判断Cursor中是否存在数据
            if (null != c && c.getCount() > 0 && c.moveToFirst()) {
                // A password is returned only when a row exists and the stored value is non-empty;
                // otherwise the method ends with an empty string.
                String pwd = c.getString(c.getColumnIndex("ssidPwd"));
                if (!TextUtils.isEmpty(pwd))
                    return pwd;
            }
        } finally {
            if (c != null) {
                c.close();
                db.close();
            }
        }
        return "";
    }


    public ArrayList<Map<String, Object>> queryAll() {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns every stored network in the order SQLite yields the rows, with no sorting, each
        // as a map of _id, name and password.
        Cursor c = db.rawQuery("select * from WiFiPwd", new String[]{});
        try {
            while (c.moveToNext()) {
                Map<String, Object> map = new HashMap<>();
                map.put("_id", c.getString(c.getColumnIndex("_id")));
                map.put("ssidName", c.getString(c.getColumnIndex("ssidName")));
                map.put("ssidPwd", c.getString(c.getColumnIndex("ssidPwd")));
                list.add(map);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        db.close();
        return list;
    }

    /**
     * 保存wifi账号密码
     */
    public void save(String ssidName, String ssidPwd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // ssidName is unique, so saving a known network replaces its row and refreshes its addTime
        // with it.
        db.execSQL("insert or replace into WiFiPwd(ssidName,ssidPwd)values(?,?)", new Object[]{ssidName, ssidPwd});
        // 删除多于20条之外的信息
        db.execSQL("delete from WiFiPwd where (select count(ssidName) from WiFiPwd)> 20 and ssidName in (select ssidName from WiFiPwd order by addTime desc limit (select count(ssidName) from WiFiPwd) offset 20 )");
        db.close();

    }

    public boolean updatePwd(String pwd, String ssidName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
            // Updates by name only; when the network is not stored, no row changes and true is
            // still returned.
            db.execSQL("update WiFiPwd set ssidPwd = ? where ssidName = ?", new Object[]{pwd, ssidName});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
