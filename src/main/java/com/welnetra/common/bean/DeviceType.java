/*
 * Maps each device model to a tag string, a display string and a set of resource ids, voice file
 * names and tip strings, and groups models into feature and series families with static
 * predicates. Callers usually resolve a tag with getDeveiceType, then read resources through the
 * getters or pass the constant to the predicates. The constants also hold mutable state: several
 * setters, the isResultWifi flag and deviceUUID. Each enum constant is one shared instance, so any
 * write is seen by every later reader in the process. The predicates compare by identity, so they
 * return false for null, except hasVoices and hasTalk, which return true.
 */
package com.welnetra.common.bean;

import android.text.TextUtils;

import com.welnetra.common.R;
import com.welnetra.common.util.StringChecks;

/***
 * 设备类型
 */
public enum DeviceType {
    
    /**
     * Declaration order matters because getDeveiceType scans values() in this order and returns
     * the first tag that equals or contains the input. A constant's name and its tag can differ,
     * as here where A2 carries tag "A3", so Enum.valueOf and tag lookup do not give the same
     * results.
     */
    A2("A3","A3", R.string.device_type_A2, R.drawable.equipment_icon_a2,R.drawable.light_a3s,"GreenFlashes.mp3",
            R.drawable.reset_icon_a3s, "PressSettingBtn.mp3",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_a3s, R.drawable.equipment_icon_a2, R.drawable.home_icon_a2),
    A5("A5","A5", R.string.device_type_A5, R.drawable.list_group_icon_a5, R.drawable.equipment_icon_a5,"GreenFlashes.mp3",
            R.drawable.wifi_icon_socket, "PressSettingBtn.mp3",R.string.DeviceAddSecond_text, R.drawable.equipment_icon_a5, R.drawable.equipment_icon_a5, R.drawable.home_icon_a5),
    /**
     * A lookup for "2" stops here. A2's tag "A3" and A5's "A5" don't contain it, but "R2" does, so
     * R1S is returned before R2P is reached.
     */
    R1S("R2","R1S", R.string.device_type_R1S, R.drawable.equipment_icon_r2s,R.drawable.light_r2s,"RES_GreenFlashes.mp3",
            R.drawable.reset_icon_r2s, "RES_PressSettingBtn.mp3",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_r2s, R.drawable.equipment_icon_r2s, R.drawable.home_icon_r2s),
    /**
     * From here on many entries pass 0 for image ids and "" for voice names where a step has none.
     * 0 is never a valid Android resource id, so getters such as getFirstStepGif then return 0
     * rather than an image.
     */
    R2P("R2P","R2P", R.string.device_type_R2P, R.drawable.equipment_icon_r2p, R.drawable.light_r2p,"",R.drawable.reset_icon_r2p,"",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_r2p, R.drawable.equipment_icon_r2p, R.drawable.home_icon_r2p),
    Q1("Q1","Q1", R.string.device_type_Q1, R.drawable.equipment_icon_q1, R.drawable.light_q1,"",R.drawable.reset_icon_q1,"",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_q1, R.drawable.equipment_icon_q1, R.drawable.home_icon_q1),
    E1("E1","E1", R.string.device_type_Q1, R.drawable.equipment_icon_q1, R.drawable.light_q1,"",R.drawable.reset_icon_q1,"",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_q1, R.drawable.equipment_icon_q1, R.drawable.home_icon_q1),
    Q1P("Q1P","Q1 Pro", R.string.device_type_Q1_Pro, R.drawable.equipment_icon_q1pro, R.drawable.light_q1pro,"",R.drawable.reset_icon_q1pro,"",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_q1pro, R.drawable.equipment_icon_q1pro, R.drawable.home_icon_q1pro),
    Q2("Q2","Q2", R.string.device_type_Q1_Pro, R.drawable.list_group_icon_q2, R.drawable.light_q1pro,"",R.drawable.equipment_icon_q2,"",R.string.DeviceAddSecond_text, R.drawable.equipment_icon_q2, R.drawable.equipment_icon_q2, R.drawable.home_icon_q2),
    Q2P("Q2P","Q2 Pro", R.string.device_type_Q1_Pro, R.drawable.list_group_icon_q2, R.drawable.light_q1pro,"",R.drawable.reset_icon_q1pro,"",R.string.DeviceAddSecond_text, R.drawable.equipment_icon_q2pro, R.drawable.equipment_icon_q2pro, R.drawable.home_icon_q2pro),
    QT2("QT2","QT2", R.string.device_type_QT_2, R.drawable.equipment_icon_qt2,R.drawable.light_q2,"",R.drawable.reset_icon_q2,"",R.string.DeviceAddSecond_text, R.drawable.equipment_icon_qt2, R.drawable.equipment_icon_qt2, R.drawable.home_icon_qt2),
    /**
     * The tag "D1" differs from the name QJ. A lookup for "D" lands here, because no earlier tag
     * contains that letter.
     */
    QJ("D1","", R.string.Bullet, R.drawable.equipment_icon_d1,0,"",0,"",0,0, R.drawable.home_icon_d1, R.drawable.equipment_icon_d1),
    S1("S1","", R.string.device_type_S1, R.drawable.equipment_icon_s1,0,"",0,"",0, R.drawable.wifi_icon_s1, R.drawable.equipment_icon_s1, R.drawable.home_icon_s1),
    /**
     * A lookup for "G" returns this entry, since "G3" is the first tag containing it.
     */
    G3("G3","", R.string.device_type_G3, R.drawable.equipment_icon_g3,0,"",0,"",0, R.drawable.wifi_icon_g3s, R.drawable.equipment_icon_g3, R.drawable.home_icon_g3),
    G6("G6","", R.string.device_type_G6, R.drawable.equipment_icon_g3,0,"",0,"",0, R.drawable.wifi_icon_g3s, R.drawable.equipment_icon_g3, R.drawable.home_icon_g3),
    G7("G7","", R.string.device_type_G7, R.drawable.equipment_icon_g3,0,"",0,"",0, R.drawable.wifi_icon_g3s, R.drawable.equipment_icon_g3, R.drawable.home_icon_g3),
    /**
     * The tag "G6-M" contains "G6", but a lookup for "G6" stops at G6, which is declared earlier
     * and matches exactly. Only input such as "G6-M" or "-M" reaches this entry.
     */
    G6_M("G6-M","", R.string.device_type_G6_M, R.drawable.equipment_icon_g3,0,"",0,"",0, R.drawable.wifi_icon_g3s, R.drawable.equipment_icon_g3, R.drawable.home_icon_g3),
    OD("OD","OD", R.string.pel_feed_device, R.drawable.equipment_icon_petfeed,R.drawable.cam_icon_petfeed,"GreenFlashes.mp3",
            R.drawable.reset_icon_petfeed, "PressSettingBtn.mp3",R.string.DeviceAddSecond_text, R.drawable.equipment_icon_feeder,R.drawable.equipment_icon_feeder, R.drawable.home_icon_feeder_d),
    I9("I9","", R.string.device_lock_one, R.drawable.equipment_icon_i9, 0,"",0,"",0, 0, R.drawable.equipment_icon_i9, R.drawable.home_icon_i9),
    I9P("I9P","", R.string.device_lock_PRO, R.drawable.equipment_icon_i9, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9, R.drawable.home_icon_i9),
    /**
     * The lock entries share step fields of 0 and "". I9P-H, and I9M-H below, use hyphenated tags,
     * so the lookup needs the hyphen; "I9PH" matches nothing.
     */
    I9PH("I9P-H","", R.string.device_lock_PRO, R.drawable.equipment_icon_i9, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9, R.drawable.home_icon_i9),
    L5("L5","", R.string.device_lock_three, R.drawable.equipment_icon_l5, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l5, R.drawable.home_icon_l5),
    L5P("L5P","", R.string.device_lock_l5P, R.drawable.equipment_icon_l5pro, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l5pro, R.drawable.home_icon_l5pro),
    L6("L6","", R.string.device_lock_l6, R.drawable.equipment_icon_l6, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l6, R.drawable.home_icon_l6),
    L6P("L6P","", R.string.device_lock_l6P, R.drawable.equipment_icon_l6pro, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l6pro, R.drawable.home_icon_l6pro),
    L6PH("L6PH","", R.string.device_lock_l6P, R.drawable.equipment_icon_l6pro, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l6pro, R.drawable.home_icon_l6pro),
    Q7("Q7","", R.string.device_lock_Q7, R.drawable.equipment_icon_q7, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_q7, R.drawable.home_icon_q7),
    Q7P("Q7P","", R.string.device_lock_Q7P, R.drawable.equipment_icon_q7pro, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_q7pro, R.drawable.home_icon_q7pro),
    I9M("I9M","", R.string.device_lock_I9M, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    I10M("I10M","", R.string.device_lock_I1M, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    S50("S50","", R.string.device_lock_S50, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    F5("F5","", R.string.device_lock_f5, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    I20M("I20M","", R.string.device_lock_I2M, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    I9MH("I9M-H","", R.string.device_lock_I9M, R.drawable.equipment_icon_i9m, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_i9m, R.drawable.home_icon_i9m),
    B1("B1","", R.string.device_b1, R.drawable.equipment_icon_b1, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_b1, R.drawable.home_icon_b1_n),//门铃
    C1("C1","C1", R.string.device_smart_plug, R.drawable.list_group_icon_socket, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_socket, R.drawable.home_icon_socket),//智能插座
    /**
     * A lookup for "K4" returns this entry rather than GSK4, because "MPK4" is declared before
     * "G-S-K4" and contains it.
     */
    MPK4("MPK4","MP-K4", R.string.device_smart_plug, R.drawable.equipment_icon_c3, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_c3, R.drawable.home_icon_c3_n),//智能插座C3
    CH1("CH1","CH1", R.string.device_ch_ly100, R.drawable.home_icon_airdryer, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.home_icon_airdryer, R.drawable.home_icon_airdryer),//除湿机
    CH2("CH2","CH2", R.string.device_ch_ly500, R.drawable.home_icon_airdryer, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.home_icon_airdryer, R.drawable.home_icon_airdryer),//除湿机
    CH1M("CH1M","CH1M", R.string.device_ch_ly100M, R.drawable.home_icon_airdryer, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.home_icon_airdryer, R.drawable.home_icon_airdryer),//除湿机
    CH2M("CH2M","CH2M", R.string.device_ch_ly500M, R.drawable.home_icon_airdryer, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.home_icon_airdryer, R.drawable.home_icon_airdryer),//除湿机
    TC("TC","TC", R.string.device_tc, R.drawable.home_icon_airdryer, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.home_icon_airdryer, R.drawable.home_icon_airdryer),
    EL100("EL100","EL100", R.string.device_el, R.drawable.equipment_icon_el100, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_el100, R.drawable.equipment_icon_el100),//灯盏
    CL100("CL100","CL100", R.string.device_cl100, R.drawable.equipment_icon_cl100, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_cl100, R.drawable.equipment_icon_cl100),
    CL200("CL200","CL200", R.string.device_cl200, R.drawable.equipment_icon_cl200, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_cl200, R.drawable.equipment_icon_cl200),
    /**
     * The tag is "200A", not the constant name. "200" resolves to CL200 first, because "CL200" is
     * declared earlier and contains it, while "200A" reaches this entry.
     */
    CL200A("200A","CL200A", R.string.device_cl200A, R.drawable.equipment_icon_cl200, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_cl200, R.drawable.equipment_icon_cl200),
    /**
     * The tag is "GW". No earlier tag contains that pair of letters, so both "GW" and "W" resolve
     * here.
     */
    GW5("GW","GW", R.string.device_gw5, R.drawable.pro_gateway_gw05, 0,"",0,"",0, R.drawable.wifi_icon_i9m, R.drawable.pro_gateway_gw05, R.drawable.pro_gateway_gw05),//网关
    /**
     * In these gateway child entries listIcon and firstStepGif share one image, secondStepGif is
     * 0, and secondStepText carries a tip string instead of DeviceAddSecond_text. The hyphenated
     * tags mean "K1" still finds "G-K1" by substring.
     */
    GK1("G-K1","G-K1", R.string.device_GK1, R.drawable.reset_icon_k1, R.drawable.reset_icon_k1, "", 0, "",R.string.add_sensor_one_switch_tips_first, R.drawable.wifi_icon_i9m, R.drawable.reset_icon_k1, R.drawable.reset_icon_k1),//网关配一键灯开关
    GK2("G-K2","G-K2", R.string.device_GK2, R.drawable.reset_icon_k2, R.drawable.reset_icon_k2, "", 0, "",R.string.add_sensor_one_switch_tips_first, R.drawable.wifi_icon_i9m, R.drawable.reset_icon_k2, R.drawable.reset_icon_k2),//网关配二键灯开关
    GK3("G-K3","G-K3", R.string.device_GK3, R.drawable.reset_icon_k3, R.drawable.reset_icon_k3, "", 0, "",R.string.add_sensor_one_switch_tips_first, R.drawable.wifi_icon_i9m, R.drawable.reset_icon_k3, R.drawable.reset_icon_k3),//网关配三键灯开关
    GSK4("G-S-K4","G-S-K4", R.string.device_GSK4, R.drawable.reset_icon_k4, R.drawable.reset_icon_k4, "", 0, "",R.string.add_sensor_one_switch_tips_first, R.drawable.wifi_icon_i9m, R.drawable.pro_soc_sce, R.drawable.reset_icon_k4),//网关配4键场景开关
    GC1("G-C1","G-C1", R.string.device_GC1, R.drawable.reset_icon_c1, R.drawable.reset_icon_c1, "", 0, "",R.string.add_socket_tips_first_tips, R.drawable.wifi_icon_i9m, R.drawable.reset_icon_c1, R.drawable.reset_icon_c1),//网关配开关插座
    GMC("G-MC","G-MC", R.string.device_GMC, R.drawable.reset_icon_mc100, R.drawable.reset_icon_mc100, "", 0, "",R.string.add_sensor_tips_first_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_mc100, R.drawable.reset_icon_mc100),//网关配磁力传感器
    GWA("G-WA","G-WA", R.string.device_GWA, R.drawable.reset_icon_wa100, R.drawable.reset_icon_wa100, "", 0, "",R.string.add_sensor_tips_first_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_wa100, R.drawable.reset_icon_wa100),//网关配水浸传感器
    GIR("G-IR","G-IR", R.string.device_GIR, R.drawable.reset_icon_ir100, R.drawable.reset_icon_ir100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_ir100, R.drawable.reset_icon_ir100),//网关配人体传感器
    GSM("G-SM","G-SM", R.string.device_GSM, R.drawable.reset_icon_sm100, R.drawable.reset_icon_sm100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_sm100, R.drawable.reset_icon_sm100),//网关配烟雾传感器
    GGA("G-GA","G-GA", R.string.device_GGA, R.drawable.reset_icon_ga100, R.drawable.reset_icon_ga100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_ga100, R.drawable.reset_icon_ga100),//网关配燃气传感器
    GTE("G-TE","G-TE", R.string.device_GTE, R.drawable.reset_icon_te100, R.drawable.reset_icon_te100, "", 0, "",R.string.add_sensor_tips_first_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_te100, R.drawable.reset_icon_te100),//网关配温湿度传感器
    GSO("G-SO","G-SO", R.string.device_GSO, R.drawable.reset_icon_so100, R.drawable.reset_icon_so100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_so100, R.drawable.reset_icon_so100),//网关配雨水传感器
    GCM("G-CM","G-CM", R.string.device_GCM, R.drawable.reset_icon_so100, R.drawable.reset_icon_so100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_so100, R.drawable.reset_icon_so100),//网关配帘机
    LOCK("LOCK","LOCK", R.string.device_LOCK, R.drawable.equipment_icon_l6pro, R.drawable.equipment_icon_l6pro, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.equipment_icon_l6pro, R.drawable.home_icon_l6pro),
    WP1("WP1","WP1", R.string.device_WP1, R.drawable.reset_icon_so100, R.drawable.reset_icon_so100, "", 0, "",R.string.add_sensor_tips_first_ir_tips, R.drawable.wifi_icon_i9m, R.drawable.pro_sen_so100, R.drawable.reset_icon_so100),
    // The older device screens' camera types (src/main/java/device): a camera added by code, and RIS.
    IPC("IPC","IPC", R.string.device_type_IPC, R.drawable.equipment_icon_q1, 0,"",0,"",R.string.DeviceAddSecond_text, 0, R.drawable.equipment_icon_q1, R.drawable.home_icon_q1),
    /**
     * Carries the same resource ids and voice names as A2; only the tag, the camera name and the
     * display string differ.
     */
    RIS("RIS","RIS", R.string.device_type_RIS, R.drawable.equipment_icon_a2,R.drawable.light_a3s,"GreenFlashes.mp3",
            R.drawable.reset_icon_a3s, "PressSettingBtn.mp3",R.string.DeviceAddSecond_text, R.drawable.wifi_icon_a3s, R.drawable.equipment_icon_a2, R.drawable.home_icon_a2);

    /**
     * deviceTAG is the string that getDeveiceType and isHasDeviceId match against. cameraName is a
     * second label, empty for many entries.
     */
    private String deviceTAG, cameraName;
    /**
     * Android resource ids taken from the constructor, 0 where an entry has no such resource.
     */
    private int deviceName, listIcon, firstStepGif, secondStepText, wifiConnectGif,setNameImg,listSmallIcon;
    /**
     * Voice file names taken from the constructor, an empty string where the entry has none.
     */
    private String firstStepVoice, secondStepVoice;
    private int secondStepGif;
    /**
     * The constructor does not set this flag. It starts false on every constant and changes only
     * through setResultWifi, on the one shared constant.
     */
    private boolean isResultWifi = false;
    /**
     * Starts as an empty string and changes only through setDeviceUUID. Like isResultWifi it lives
     * on the shared constant, so a value set for one device stays until it is overwritten.
     */
    private String deviceUUID = "";

    /**
     * Arguments are positional: each step image is followed by its voice name, and secondStepTxt
     * comes after secondStepVoice. Most of them are plain ints, so a swapped pair still compiles;
     * new entries must keep this exact order.
     */
    DeviceType(String deviceTAG, String cameraName, int deviceName, int listIcon, int firstStepGif,
               String firstStepVoice, int secondStepGif, String secondStepVoice, int secondStepTxt, int wifiConnectGif, int setNameImg, int listSmallIcon) {
        this.deviceTAG = deviceTAG;
        this.deviceName = deviceName;
        this.cameraName = cameraName;
        this.listIcon = listIcon;
        this.firstStepGif = firstStepGif;
        this.firstStepVoice = firstStepVoice;
        this.secondStepGif = secondStepGif;
        this.secondStepText = secondStepTxt;
        this.secondStepVoice = secondStepVoice;
        this.wifiConnectGif = wifiConnectGif;
        this.setNameImg=setNameImg;
        this.listSmallIcon=listSmallIcon;
    }

    /**
     * 按标识查找设备类型：完全相同，或标识包含该字符串
     */
    public static DeviceType getDeveiceType(String deviceTag) {
        // A tag that StringChecks.isEmptyOrNullString flags gives null before any scan. Callers
        // must handle a null result both here and when nothing matches.
        if (StringChecks.isEmptyOrNullString(deviceTag))
            return null;
        // values() yields constants in declaration order, so the first tag that equals or contains
        // the input wins, even when a later entry matches exactly. For example, "K4" gives MPK4,
        // not GSK4.
        for (DeviceType deviceType : DeviceType.values()) {
            // Matching is case-sensitive, since String.equals and contains compare chars exactly.
            // "q1" finds nothing, while "Q1" finds Q1.
            if (deviceType.getDeviceTAG().equals(deviceTag) || isHasDeviceId(deviceType,deviceTag)) {
                return deviceType;
            }
        }
        // Reached for any input that no tag contains, for example "Z9".
        return null;
    }


    public boolean isResultWifi() {
        return isResultWifi;
    }

    /**
     * Writes to the shared constant, so the flag stays set for every later user of this type until
     * it is written again.
     */
    public void setResultWifi(boolean resultWifi) {
        isResultWifi = resultWifi;
    }

    public String getCameraName() {
        return cameraName;
    }

    /**
     * Replaces the label on the shared constant for the rest of the process.
     */
    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public int getDeviceName() {
        return deviceName;
    }

    /**
     * Replaces the display string id on the shared constant, so every later reader of this type
     * gets the new id.
     */
    public void setDeviceName(int deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceTAG() {
        return deviceTAG;
    }

    /**
     * Changing the tag changes what getDeveiceType and isHasDeviceId match for every caller,
     * because both read getDeviceTAG on the shared constants.
     */
    public void setDeviceTAG(String deviceTAG) {
        this.deviceTAG = deviceTAG;
    }

    public int getListIcon() {
        return listIcon;
    }

    public void setListIcon(int listIcon) {
        this.listIcon = listIcon;
    }

    public int getFirstStepGif() {
        return firstStepGif;
    }

    public String getFirstStepVoice() {
        return firstStepVoice;
    }

    public int getSecondStepGif() {
        return secondStepGif;
    }

    public int getSecondStepText() {
        return secondStepText;
    }

    public String getSecondStepVoice() {
        return secondStepVoice;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public int getWifiConnectGif() {
        return wifiConnectGif;
    }

    public int getSetNameImg() {
        return setNameImg;
    }

    public void setSetNameImg(int setNameImg) {
        this.setNameImg = setNameImg;
    }

    public int getListSmallIcon() {
        return listSmallIcon;
    }

    public void setListSmallIcon(int listSmallIcon) {
        this.listSmallIcon = listSmallIcon;
    }

    /**
     * True for A5 and A2 only. The wider isA5Series also covers R2P, R1S, E1 and Q1.
     */
    public static boolean isA5(DeviceType deviceType) {
        if (deviceType == A5 || deviceType == A2) {
            return true;
        }
        return false;
    }

    public static boolean isQT2(DeviceType deviceType) {
        if (QT2 == deviceType) {
            return true;
        }
        return false;
    }

    public static boolean isPF(DeviceType deviceType) {
        return deviceType == OD;
    }

    public static boolean isS1(DeviceType deviceType) {
        return deviceType == S1;
    }

    public static boolean isDoorCurtainSeries(DeviceType deviceType) {
        return GCM == deviceType;
    }

    /**
     * Covers all four G-series entries including G6_M. hasTalk excludes only G3, G6 and G7.
     */
    public static boolean isG3Series(DeviceType deviceType) {
        return G3 == deviceType || G6 == deviceType || G7 == deviceType || G6_M == deviceType;
    }

    public static boolean isI9Series(DeviceType deviceType){
        return deviceType==I9||deviceType==L5||deviceType==L6||deviceType==Q7;
    }

    /**
     * Besides the P models, this includes L6PH, I9PH and LOCK. L6PH and I9PH also pass
     * isGatewaySensor and isL6PHSeries.
     */
    public static boolean isI9PSeries(DeviceType deviceType){
        return deviceType==I9P||deviceType==L5P||deviceType==L6P||deviceType==Q7P||L6PH == deviceType||I9PH == deviceType||LOCK==deviceType;
    }

    /**
     * isI9MAXH checks I9MH and B1, a subset of this set, so a true isI9MAXH implies a true
     * isI9MAX.
     */
    public static boolean isI9MAX(DeviceType deviceType){
        return I9M ==deviceType||deviceType==I9MH||B1==deviceType;
    }

    public static boolean isI9MAXH(DeviceType deviceType){
        return I9MH==deviceType||B1==deviceType;
    }

    /**
     * isS50MSeries and isS50OrF5 each pick a subset of these four types.
     */
    public static boolean isI10MSeries(DeviceType deviceType){
        return I10M == deviceType || S50 == deviceType||I20M==deviceType||F5==deviceType;
    }

    /**
     * Only G3 gives false. Null and every other constant, G6 and G7 included, give true.
     */
    public static boolean hasVoices(DeviceType deviceType) {
        return deviceType != G3;
    }

    public static boolean hasMusic(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P|| QT2 == deviceType;
    }

    public static boolean hasCryDetect(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P || deviceType == QT2;
    }

    /**
     * False only for G3, G6 and G7. G6_M and null get true.
     */
    public static boolean hasTalk(DeviceType deviceType) {
        if(deviceType==G3||deviceType==G6||deviceType==G7) {
            return false;
        }
        return true;
    }

    public static boolean hasMoveDetect(DeviceType deviceType) {
        return deviceType == Q1 || deviceType == Q1P;
    }

    /**
     * Returns the same four types as hasCryDetect, hasVoicesDetect and isQ1ProSeries.
     */
    public static boolean hasPerpleDetect(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P || deviceType == QT2;
    }

    public static boolean hasVoicesDetect(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P || deviceType == QT2;
    }

    /**
     * True for the eight listed types. A5, A2 and OD are not among them.
     */
    public static boolean hasCloudCtrl(DeviceType deviceTyp) {
        return deviceTyp == R1S || deviceTyp == R2P || deviceTyp == Q1 || deviceTyp == Q1P || deviceTyp == Q2 || deviceTyp == Q2P || QT2 == deviceTyp || E1 == deviceTyp;
    }

    public static boolean isQ1ProSeries(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P || deviceType == QT2;
    }

    /**
     * isR2S1Series is the subset R1S, E1 and Q1.
     */
    public static boolean isA5Series(DeviceType deviceType) {
        return deviceType == A5 || deviceType == A2 || deviceType == R2P || deviceType == R1S || E1 == deviceType || Q1 == deviceType;
    }

    public static boolean isR2S1Series(DeviceType deviceType) {
        return deviceType == R1S || E1 == deviceType || Q1 == deviceType;
    }

    /**
     * Same as isQ1ProSeries without QT2.
     */
    public static boolean isQ1Pro(DeviceType deviceType) {
        return deviceType == Q1P || deviceType == Q2 || deviceType == Q2P;
    }

    public static boolean isGateway(DeviceType deviceType){
        return GW5 == deviceType;
    }

    /**
     * Besides the G- sensor entries and GCM, it includes the L6PH and I9PH locks. GC1 and the key
     * switches are not included.
     */
    public static boolean isGatewaySensor(DeviceType deviceType){
        return GMC == deviceType||GWA == deviceType||GIR == deviceType||GSM == deviceType||GGA == deviceType||GTE == deviceType||GSO == deviceType||L6PH == deviceType||I9PH==deviceType||GCM==deviceType;
    }

    /**
     * Exactly the isGatewaySensor set plus GC1 and the four isSocketSwitch types, fifteen
     * constants in all.
     */
    public static boolean isGatewayCildDevice(DeviceType deviceType){
        return GK1 == deviceType||GK2 == deviceType||GK3 == deviceType|| GSK4 ==deviceType||GC1 == deviceType||GMC == deviceType||GWA == deviceType||GIR == deviceType||GSM == deviceType||GGA == deviceType||GTE == deviceType||GSO == deviceType||L6PH == deviceType||I9PH == deviceType||GCM == deviceType;
    }

    /**
     * isSwitchDevice drops GSK4 from this set, and isSceneSwitch checks GSK4 alone.
     */
    public static boolean isSocketSwitch(DeviceType deviceType){
        return   GK1 == deviceType||GK2 == deviceType||GK3 == deviceType||GSK4 == deviceType;
    }

    public static boolean isSwitchDevice(DeviceType deviceType){
        return   GK1 == deviceType||GK2 == deviceType||GK3 == deviceType;
    }

    public static boolean isSceneSwitch(DeviceType deviceType){
        return   GSK4 == deviceType;
    }

    public static boolean isSocketSeries(DeviceType deviceType){
        return C1 == deviceType||MPK4 == deviceType;
    }

    public static boolean isCHSeries(DeviceType deviceType){
        return CH1 == deviceType||CH2 == deviceType;
    }

    /**
     * Returns the same two types as isCH1MPSeries.
     */
    public static boolean isCH2MSeries(DeviceType deviceType){
        return CH1M == deviceType||CH2M == deviceType;
    }

    /**
     * 是否是灯
     */
    public static boolean isLampSeries(DeviceType deviceType) {
        return  EL100 == deviceType;
    }

    public static boolean isCH1MPSeries(DeviceType deviceType) {
        return  CH1M == deviceType|| CH2M == deviceType;
    }

    public static boolean isS50OrF5(DeviceType deviceType){
        return S50 == deviceType||F5 == deviceType;
    }

    public static boolean isL6PHSeries(DeviceType deviceType){
        return L6PH == deviceType||I9PH==deviceType ;
    }

    public static boolean isS50MSeries(DeviceType deviceType){
        return S50 == deviceType||I20M == deviceType ||F5 == deviceType;
    }

    /**
     * CH1M, CH2M and TC are not included, although they share the airdryer icons with CH1 and CH2.
     */
    public static boolean isSmart(DeviceType deviceType){
        return C1 == deviceType|| MPK4 == deviceType ||CH1 == deviceType ||CH2 == deviceType||EL100 == deviceType||CL100 == deviceType||CL200 == deviceType||CL200A == deviceType;
    }

    public static boolean isDoorbell(DeviceType deviceType){
        return B1 == deviceType;
    }

    /**
     * Covers every type in isI9Series, isI9PSeries, isI9MAX and isI10MSeries except LOCK, so the
     * doorbell B1 counts as a lock here.
     */
    public static boolean isLock(DeviceType lockType){
        return lockType == I9 || lockType == L5|| lockType == L6|| lockType == Q7||lockType == I9P || lockType == L5P|| lockType == L6P|| lockType == Q7P
                ||I9M==lockType||I9MH==lockType||I9PH==lockType||I10M==lockType||S50==lockType||F5==lockType||I20M==lockType||B1==lockType||L6PH==lockType;
    }

    /**
     * Tests whether the constant's tag contains the input, not whether they are equal. For GSK4,
     * "K4", "S-K" and "G-S-K4" all return true. A null type or an empty string returns false.
     */
    public static boolean isHasDeviceId(DeviceType deviceType,String depDeviceId){
        if(deviceType != null && !TextUtils.isEmpty(depDeviceId)){
           return deviceType.getDeviceTAG().contains(depDeviceId);
        }
        return false;
    }

    /**
     * Uses the same contains test on the tag as isHasDeviceId. For CL200A, "200" returns true
     * because its tag is "200A".
     */
    public static boolean isHasDeviceType(DeviceType deviceType,String devType){
        if(deviceType != null && !TextUtils.isEmpty(devType)){
            return deviceType.getDeviceTAG().contains(devType);
        }
        return false;
    }

}
