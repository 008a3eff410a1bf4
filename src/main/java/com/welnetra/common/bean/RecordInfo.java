/*
 * Holds one dated record entry parsed by key: a date string, an alarm count from "cnt", start and
 * end values as longs, and an int storage flag. All accessors are plain, with no validation.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.JsonKey;

public class RecordInfo extends BaseBean{

    /**
     * The "date" key is held in a field named data and reached through getData and setData.
     */
    @JsonKey("date")
    private String data;//日期
    @JsonKey("cnt")
    private int alarmCount;

    @JsonKey("start")
    private long start;
    @JsonKey("end")
    private long end;

    @JsonKey("storage")
    private int storage;//是否有录像

    public int getAlarmCount() {
        return alarmCount;
    }

    public String getData() {
        return data;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public int getStorage() {
        return storage;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }
}
