package com.welnetra.common.util;

import android.Manifest;

import com.welnetra.common.R;

/**
 * Fixed icon and text tables shared by several screens.
 */
public class IconResources {

    private IconResources() {
    }

    /**
     * Scene icons. A scene stores the index of its icon ("icon": "2"), so the order must stay.
     */
    public static final int[] ICON_RES_IDS = {
            R.drawable.scene_icon_0, R.drawable.scene_icon_1, R.drawable.scene_icon_2, R.drawable.scene_icon_3,
            R.drawable.scene_icon_4, R.drawable.scene_icon_5, R.drawable.scene_icon_6, R.drawable.scene_icon_7
    };

    /** The icons a one-click scene can be given (IconActivity picks an index in this table). */
    public static final int[] icons = ICON_RES_IDS;

    /** The icons of the one-click scenes in the scene list, by the same index. */
    public static final int[] modeIcons = ICON_RES_IDS;

    /** The room/group names offered when a device group is named. */
    public static final String[] names = {
            "客厅", "卧室", "厨房", "书房", "餐厅", "儿童房", "阳台", "办公室"
    };

    /**
     * The doorbell reminder choices, in the order of the device's bell_push values 0, 1 and 2:
     * no reminder, a message, a phone call.
     */
    public static final String[] remindItems = {
            "不提醒", "接收消息提醒", "接收电话呼叫"
    };

    /** Runtime permissions the third-party account login needs. */
    public static final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
