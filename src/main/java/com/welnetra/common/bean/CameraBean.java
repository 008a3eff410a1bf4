/*
 * Holds one device's data as strings filled from JSON under the @JsonKey names, plus local state
 * such as selection, power switch and child device. Most members are plain getters and setters,
 * and a few turn raw codes into typed values. The device type comes from typeId: setTypeId and
 * getDeviceType both resolve it and store the result in deviceType, so the two stay in step
 * whichever one runs. getIsMute and getIsShare read the sound and share codes as booleans, and
 * setIsMute writes the sound code back in the same form.
 */
package com.welnetra.common.bean;

import android.text.TextUtils;

import com.norbenia.projectframe.annotation.JsonKey;
import com.galsania.avlib.audio.IntercomTask;

public class CameraBean extends BaseBean {
    @JsonKey("station_id")
    private String stationId; // 设备站点id
    @JsonKey("device_id")
    private String cameraId; // 摄像机id
    @JsonKey("device_name")
    private String cameraName; // 摄像机名称
    private String cameraState; // 摄像机状态
    @JsonKey("linetime")
    private String cameraWorkTime; // 摄像机工作时间
    @JsonKey("image")
    private String cameraImg; // 摄像机图片
    @JsonKey("sound_status")
    private String soundStatus;// 声音状态  1开启 2 静音
    @JsonKey("coderate")
    private String codeRate;
    /**
     * Any value except "0", including null, makes isOnLine return true.
     */
    @JsonKey("online")
    private String online; // 是否在线
    private String status;
    @JsonKey("push_status")
    private String pushStatus;
    @JsonKey("hours")
    private String hours;
    @JsonKey("share")
    private String share; //是否共享
    @JsonKey("invite_uid")
    private String inviteUid;
    /**
     * Raw type tag; setTypeId and getDeviceType map it onto deviceType.
     */
    @JsonKey("device_type")
    private String typeId;
    @JsonKey("charging")
    private String charging; // 是否在充电
    @JsonKey("no_read_alarm_count")
    private String noReadAlarmCount; // 未读警报计数
    /**
     * Starts as A2 and keeps its last value whenever typeId matches no DeviceType tag.
     */
    private DeviceType deviceType = DeviceType.A2;                 // 设备类型
    @JsonKey("group_id")
    private String groupId; // 设备所属组
    @JsonKey("group_name")
    private String groupName; // 设备所属组名称
    @JsonKey("electricity_value")
    private String electricityValue;  // 设备电量
    /**
     * Fixed at Intercom_16: the class has a getter for it but no setter.
     */
    private IntercomTask.AudioSamplingFrequencyType audioSamplingFrequencyType = IntercomTask.AudioSamplingFrequencyType.Intercom_16;
    @JsonKey("permission")
    private String permission; // 设备权限
    @JsonKey("icon")
    private String icon; // 设备图标
    @JsonKey("template")
    private String template; // 设备模版
    private boolean isSelected; // 是否选中
    /**
     * Filled from the JSON key "camera" rather than a key named after the field.
     */
    @JsonKey("camera")
    private String isOpen; // 摄像机开关状态
    @JsonKey("scene_id")
    private String sceneId; // 设备所属场景id
    @JsonKey("scene_name")
    private String sceneName;
    @JsonKey("gateway_id")
    private String gatewayId; // 所属网关id
    @JsonKey("pic")
    private String pic;
    @JsonKey("level")
    private int level; // 层级
    private int powerSwitch;    // 电源开关
    private String childDeviceId; // 子设备id
    private DeviceType childDeviceType; // 子设备类型

    // region 获取数据
    public IntercomTask.AudioSamplingFrequencyType getAudioSamplingFrequencyType() {
        return audioSamplingFrequencyType;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraImg() {
        return cameraImg;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getCameraState() {
        return cameraState;
    }

    public String getCameraWorkTime() {
        return cameraWorkTime;
    }

    public String getCharging() {
        return charging;
    }

    public String getChildDeviceId() {
        return childDeviceId;
    }

    public DeviceType getChildDeviceType() {
        return childDeviceType;
    }

    public String getCodeRate() {
        // An empty or null codeRate reads as "320", so callers never get an empty rate, and the
        // stored field is left unchanged.
        return TextUtils.isEmpty(codeRate) ? "320" : codeRate;
    }

    public DeviceType getDeviceType() {
        // Resolves typeId again on each call. "Q1P" is matched directly; otherwise every
        // DeviceType is scanned without a break, so the last tag equal to typeId wins. If nothing
        // matches, deviceType keeps its previous value, A2 for a fresh bean, and that value is
        // returned.
        if ("Q1P".equals(typeId))
            deviceType = DeviceType.Q1P;
        else {
            for (DeviceType _type : DeviceType.values()) {
                if (_type.getDeviceTAG().equals(typeId)) {
                    deviceType = _type;
                }
            }
        }
        return deviceType;
    }

    public String getElectricityValue() {
        return electricityValue;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHours() {
        return hours;
    }

    public String getIcon() {
        return icon;
    }

    public String getInviteUid() {
        return inviteUid;
    }

    public boolean getIsMute() {
        // True only for the code "2"; "1", null or any other value reads as not muted.
        return "2".equals(soundStatus);
    }

    public String getIsOpen() {
        return isOpen;
    }

    public boolean getIsShare() {
        // True only for "1"; null or any other code means not shared.
        return "1".equals(share);
    }

    public int getLevel() {
        return level;
    }

    public String getNoReadAlarmCount() {
        return noReadAlarmCount;
    }

    public String getOnline() {
        return online;
    }

    public String getPermission() {
        return permission;
    }

    public String getPic() {
        return pic;
    }

    public int getPowerSwitch() {
        return powerSwitch;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getShare() {
        return share;
    }

    public String getSoundStatus() {
        return soundStatus;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStatus() {
        return status;
    }

    /** The older live set-up's placeholder entries set their status. */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getTemplate() {
        return template;
    }

    public String getTypeId() {
        return typeId;
    }
    //endregion

    public boolean isOnLine() {
        // Only the exact string "0" means offline, so an online value of null gives true.
        return !"0".equals(online);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCameraId(String cameraId) {
        // Prepending "" turns a null id into the text "null" instead of keeping null.
        this.cameraId = "" + cameraId;
    }

    public void setCameraImg(String cameraImg) {
        this.cameraImg = cameraImg;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraWorkTime(String cameraWorkTime) {
        this.cameraWorkTime = cameraWorkTime;
    }

    // region 设置数据
    public void setCharging(String charging) {
        this.charging = charging;
    }

    public void setChildDeviceId(String childDeviceId) {
        this.childDeviceId = childDeviceId;
    }

    public void setChildDeviceType(DeviceType childDeviceType) {
        this.childDeviceType = childDeviceType;
    }

    public void setCodeRate(String codeRate) {
        this.codeRate = codeRate;
    }

    public void setElectricityValue(String electricityValue) {
        this.electricityValue = electricityValue;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInviteUid(String inviteUid) {
        this.inviteUid = inviteUid;
    }

    public void setIsMute(boolean isMute) {
        // Writes the same codes that getIsMute reads: true stores "2" and false stores "1".
        this.soundStatus = isMute ? "2" : "1";
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNoReadAlarmCount(String noReadAlarmCount) {
        this.noReadAlarmCount = noReadAlarmCount;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPowerSwitch(int powerSwitch) {
        this.powerSwitch = powerSwitch;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setSoundStatus(String soundStatus) {
        // A null argument is stored as the text "null", which getIsMute reads as not muted.
        this.soundStatus = "" + soundStatus;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
        // Runs the same resolution as getDeviceType at once, so deviceType is current as soon as
        // typeId changes; an unknown tag leaves deviceType as it was.
        if ("Q1P".equals(typeId))
            deviceType = DeviceType.Q1P;
        else {
            for (DeviceType _type : DeviceType.values()) {
                if (_type.getDeviceTAG().equals(typeId)) {
                    deviceType = _type;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints the stored deviceType field without resolving typeId again, and prints the raw
        // codeRate without the "320" fallback.
        return "Camera{" +
                "stationId='" + stationId + '\'' +
                ", cameraId='" + cameraId + '\'' +
                ", cameraName='" + cameraName + '\'' +
                ", cameraState='" + cameraState + '\'' +
                ", cameraWorkTime='" + cameraWorkTime + '\'' +
                ", cameraImg='" + cameraImg + '\'' +
                ", soundStatus='" + soundStatus + '\'' +
                ", codeRate='" + codeRate + '\'' +
                ", online='" + online + '\'' +
                ", status='" + status + '\'' +
                ", pushStatus='" + pushStatus + '\'' +
                ", hours='" + hours + '\'' +
                ", share='" + share + '\'' +
                ", inviteUid='" + inviteUid + '\'' +
                ", typeId='" + typeId + '\'' +
                ", charging='" + charging + '\'' +
                ", noReadAlarmCount='" + noReadAlarmCount + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", electricityValue='" + electricityValue + '\'' +
                ", deviceType=" + deviceType +
                ", permission='" + permission + '\'' +
                ", icon='" + icon + '\'' +
                ", template='" + template + '\'' +
                ", isSelected=" + isSelected +
                ", isOpen='" + isOpen + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", sceneName='" + sceneName + '\'' +
                ", gatewayId='" + gatewayId + '\'' +
                ", pic='" + pic + '\'' +
                ", level=" + level +
                ", powerSwitch=" + powerSwitch +
                ", childDeviceId='" + childDeviceId + '\'' +
                ", childDeviceType=" + childDeviceType +
                ", audioSamplingFrequencyType=" + audioSamplingFrequencyType +
                '}';
    }
    //endregion

    public CameraBean(String cameraId, String cameraName, String cameraState,
                      String cameraWorkTime, String cameraImg) {
        // Fills only the five display fields; every other field keeps its default, so deviceType
        // stays A2 until a type id is set.
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.cameraState = cameraState;
        this.cameraWorkTime = cameraWorkTime;
        this.cameraImg = cameraImg;
    }

    /**
     * Leaves every field at its declared default: deviceType A2, audio type Intercom_16 and level
     * 0.
     */
    public CameraBean() {
    }
}
