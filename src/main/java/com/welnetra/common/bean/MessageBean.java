/*
 * Carries one message record between JSON and the app. Each field is bound to a JSON key through
 * @JsonKey, and the getters and setters read and write the fields with no checks or conversions.
 * Several fields have names that differ from their JSON keys, so match server data by key rather
 * than by field name. Time-like values are held as raw strings and are not parsed here, while
 * numeric keys land in int fields that default to 0 when never set.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.JsonKey;

/**
 * 功能：消息
 */
public class MessageBean extends BaseBean {

    /**
     * The "device_id" key is stored in macId and read through getMacId.
     */
    @JsonKey("device_id")
    private String macId;
    @JsonKey("type")
    private int type;
    @JsonKey("lock_user_id")
    private int lockUserId ;
    /**
     * The "nickname" key lands in lockUserName, next to the numeric lock_user_id above.
     */
    @JsonKey("nickname")
    private String lockUserName ;
    @JsonKey("id")
    private int id;
    @JsonKey("user_id")
    private int userId ;
    @JsonKey("app_id")
    private String appId ;
    @JsonKey("content")
    private String content;
    /**
     * Key "title" maps to titleName, and key "trigger_time" below maps to wakeTime.
     */
    @JsonKey("title")
    private String titleName;
    @JsonKey("trigger_time")
    private String wakeTime;
    /**
     * Like trigger_time, duration is kept as a string, so any arithmetic on it needs the caller to
     * parse it first.
     */
    @JsonKey("duration")
    private String duration;
    @JsonKey("repeat")
    private int repeat ;
    @JsonKey("cycle")
    private String cycle;
    @JsonKey("replay")
    private String replay ;
    /**
     * The "switch" key is held as an int in status, and getStatus returns it unchanged.
     */
    @JsonKey("switch")
    private int status;
    @JsonKey("play_url")
    private String playUrl ;
    /**
     * The "s_data" key is stored in sDate, whose accessors are named getsDate and setsDate after
     * the field's lower-case prefix.
     */
    @JsonKey("s_data")
    private String sDate;
    @JsonKey("weight")
    private int weight ;
    @JsonKey("created_time")
    private String createdTime ;
    @JsonKey("updated_time")
    private String updatedTime ;
    @JsonKey("deleted_time")
    private String deletedTime ;
    /**
     * msg_type is a separate key from "type", and the two values are stored and read
     * independently.
     */
    @JsonKey("msg_type")
    private int msgType;

    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCycle() {
        return cycle;
    }

    public String getDeletedTime() {
        return deletedTime;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getLockUserId() {
        return lockUserId;
    }

    public String getLockUserName() {
        return lockUserName;
    }

    public String getMacId() {
        return macId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getReplay() {
        return replay;
    }

    public int getStatus() {
        return status;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public int getWeight() {
        return weight;
    }

    public String getsDate() {
        return sDate;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLockUserId(int lockUserId) {
        this.lockUserId = lockUserId;
    }

    public void setLockUserName(String lockUserName) {
        this.lockUserName = lockUserName;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }
}
