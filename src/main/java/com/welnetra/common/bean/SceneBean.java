/*
 * Models one scene or group entry. JSON keys such as "group_name", "id", "device_count" and
 * "sub_devices" fill the bound fields, while two unbound flags record selection and whether the
 * entry is the add item. The three constructors build an empty bean, a bean with only a name, or a
 * bean with only the add-item flag set. The "id" key is kept as a String in sceneId.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.JsonKey;

public class SceneBean extends BaseBean {

    @JsonKey("group_name")
    private String sceneName;

    @JsonKey("id")
    private String sceneId;
    @JsonKey("sequence")
    private String sequence;
    @JsonKey("device_count")
    private int deviceCount;
    @JsonKey("icon")
    private String icon;
    @JsonKey("custom")
    private String custom;

    @JsonKey("sub_devices")
    private SubDevice subDevices;
    private boolean isSelected;
    private boolean isAddItem;

    public String getCustom() {
        return custom;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getSequence() {
        return sequence;
    }

    public void setAddItem(boolean addItem) {
        isAddItem = addItem;
    }

    public boolean isAddItem() {
        return isAddItem;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSubDevices(SubDevice subDevices) {
        this.subDevices = subDevices;
    }

    public SubDevice getSubDevices() {
        return subDevices;
    }

    public SceneBean(){}
    public SceneBean(String sceneName){
        this.sceneName = sceneName;
    }
    /**
     * Leaves every JSON-bound field null or zero and sets only the add-item flag.
     */
    public SceneBean(boolean isAddItem){
        this.isAddItem = isAddItem;
    }




    public class SubDevice
    {

    }
}
