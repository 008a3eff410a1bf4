package com.selvomex.live;

import android.content.Intent;
import android.text.TextUtils;

import com.norbenia.projectframe.util.LogUtils;
import com.selvomex.live.bean.GoodBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the live room that is open now, shared by the room screens, their controllers, the
 * goods dialog and its adapter. A room screen fills it from its start intent (loadFromIntent)
 * before it joins the chat group; the extras are the ones PopAnimations.putLiveExtras and
 * LiveItemAdapter write.
 */
public class LiveStore {

    /**
     * IM group of the room. Null until a room is loaded.
     */
    public static String chatGroupId;
    /**
     * "1" when this user hosts the room, "0" for a viewer.
     */
    public static String host;
    public static String deviceId;
    /**
     * Number of feeding records of the room's device, as text. "0" hides the feed controls;
     * never null.
     */
    public static String feeds = "0";
    /**
     * Nicknames of entrants waiting to be shown in the entry banner, oldest first. The IM
     * listener adds to it while the banner loop takes from it, so it tolerates both at once.
     */
    public static final List<String> idList = new CopyOnWriteArrayList<>();
    public static String nickname;
    /**
     * Avatar URL of the room's host.
     */
    public static String profile;
    /**
     * Screen direction sent when a live is published: 1 for a phone live, 0 for a device live.
     */
    public static int liveScreenDirection;
    public static String playUrl;
    public static String pushUrl;
    public static String userId;
    /**
     * Cover image URL of the room.
     */
    public static String image;

    /**
     * Goods bound to the room. Never null.
     */
    private static List<GoodBean> goods = new ArrayList<>();
    /**
     * When a good was last put into the explaining state (ms), 0 if never.
     */
    private static long updateTime;

    /**
     * Loads the room from a room screen's start intent. Entrants queued for another room are
     * dropped. A missing "feeds" extra reads as "0".
     */
    public static void loadFromIntent(Intent intent) {
        chatGroupId = intent.getStringExtra("chat_group_id");
        host = intent.getStringExtra("host");
        deviceId = intent.getStringExtra("device_id");
        nickname = intent.getStringExtra("nickname");
        profile = intent.getStringExtra("profile");
        userId = intent.getStringExtra("user_id");
        image = intent.getStringExtra("image");
        pushUrl = intent.getStringExtra("push_url");
        playUrl = intent.getStringExtra("play_url");
        // LiveItemAdapter passes the play URL under "play".
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = intent.getStringExtra("play");
        }
        String feedCount = intent.getStringExtra("feeds");
        feeds = TextUtils.isEmpty(feedCount) ? "0" : feedCount;
        idList.clear();
    }

    /**
     * Builds a good from one entry of the room's goods list (keys as in the product list:
     * id, name, goods_price, pic_index, attr, is_explain).
     */
    public static GoodBean parseGoods(Map item) {
        GoodBean good = new GoodBean();
        good.setId(toInt(item.get("id")));
        good.setName(toText(item.get("name")));
        Object price = item.containsKey("goods_price") ? item.get("goods_price") : item.get("price");
        good.setPrice(toText(price));
        good.setPicIndex(toText(item.get("pic_index")));
        good.setIsExplain(toInt(item.get("is_explain")));
        List<String> attrs = new ArrayList<>();
        Object attr = item.get("attr");
        if (attr instanceof List) {
            for (Object a : (List) attr) {
                if (a != null) attrs.add(String.valueOf(a));
            }
        } else if (attr != null && !TextUtils.isEmpty(attr.toString())) {
            attrs.add(attr.toString());
        }
        good.setAttrs(attrs);
        return good;
    }

    public static List<GoodBean> getGoods() {
        return goods;
    }

    /**
     * Replaces the room's goods; null clears them.
     */
    public static void setGoods(List<GoodBean> list) {
        goods = list != null ? list : new ArrayList<>();
    }

    public static long getUpdateTime() {
        return updateTime;
    }

    public static void setUpdateTime(long time) {
        updateTime = time;
    }

    public static void logState(String tag) {
        LogUtils.d(tag + " live room: chatGroupId=" + chatGroupId + ", host=" + host
                + ", deviceId=" + deviceId + ", userId=" + userId + ", nickname=" + nickname
                + ", feeds=" + feeds + ", playUrl=" + playUrl + ", pushUrl=" + pushUrl);
    }

    public static void logGoods(String tag) {
        LogUtils.d(tag + " live room goods (" + goods.size() + "): " + goods);
    }

    private static String toText(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Reads a number sent as a number or as text; JSON numbers may arrive as doubles (12.0).
     */
    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
