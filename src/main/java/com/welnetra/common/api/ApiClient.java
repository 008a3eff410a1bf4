/*
 * Builds the request parameters for the app's server calls and hands each set to a sender that
 * ServerApiClient provides, or returns it to the caller unsent. Most methods start from a fresh
 * map from newParams, put keys taken from their arguments, and leave out keys whose argument is
 * empty. They then pass the tag, one of the inherited URL fields and the callbacks to sendGet or
 * sendPost. The older screens' methods instead give get, post or params a flat run of alternating
 * key and value arguments, usually with a route name turned into a URL by api. The only state held
 * here is the lazily made single instance; the user id and token come from AccountManager when a
 * method needs them.
 */
package com.welnetra.common.api;

import android.text.TextUtils;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.PhoneUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient extends ServerApiClient {

    /**
     * Private so that getInstance is the only way to get an ApiClient.
     */
    private ApiClient() {}

    /**
     * Stays null until the first getInstance call creates the object; it is never replaced after
     * that.
     */
    private static ApiClient instance;

    /**
     * The first call creates the client and every later call returns that same object, so no
     * caller ever holds a second ApiClient.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each call returns a new, empty HashMap, so no two requests share a map. A builder's result
     * can take more keys, as deleteAlarmPlan does with buildMacParams.
     */
    public Map<String, Object> newParams() { return new HashMap<>(); }

    /** A command of a live's anchor to its room, e.g. NOTALKING with status 0 (all muted) or 1 (chat open). */
    public void postCommand(String tag, String cameraId, int status, NetCallback... callbacks) {
        // The tag argument is used twice: as the request's tag and as the value of cmd. post reads
        // the trailing arguments as key, value pairs, so cmd, camera_id and status each take the
        // argument after them.
        post(tag, api("live_command"), callbacks, "cmd", tag, "camera_id", cameraId, "status", status);
    }

    /** A live chat room's kept messages, a page at a time ("data": from, to, nickName, timestamp, content, msgtype). */
    public void getChatRecords(String tag, String userTicket, String chatRoomId, String page, String limit, NetCallback... callbacks) {
        get(tag, api("chat_records"), callbacks, "user_ticket", userTicket, "chatroom_id", chatRoomId, "page", page, "limit", limit);
    }


    /**
     * device_id is always put, even when deviceId is empty. lock_inside_user_id is put only when
     * TextUtils.isEmpty finds the id neither null nor of length zero.
     */
    public Map<String, Object> buildLockInsideUserParams(String deviceId,String lockInsideUserId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockInsideUserId)) params.put("lock_inside_user_id", lockInsideUserId);
        return params;
    }


    /**
     * The key to set is chosen by the caller, so the request carries device_id plus exactly one
     * more key.
     */
    public void setDeviceProperty(
            String tag,
            String deviceId,
            String key,
            String value,
            NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // This put runs after device_id is stored. A key of "device_id" therefore replaces the
        // device id with value rather than adding a second entry.
        params.put(key, value);
        sendPost(tag, updateDeviceUrl, params, callbacks);

    }
    /**
     * The map stays empty, so this is a bare GET on createLockUrl.
     */
    public void fetchHomeData(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, createLockUrl, params, callback);
    }

    /**
     * Each of the three keys is put only when its argument is non-empty. If all three are empty,
     * the returned map is empty.
     */
    public Map<String, Object> buildGatewayTimeParams(String gatewayId,String deviceId, String startTime) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(gatewayId)) params.put("gateway_id", gatewayId);
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(startTime)) params.put("start_time", startTime);
        return params;
    }

    /**
     * cruise is stored as a boxed int, not as text.
     */
    public void setCruiseMode(String tag, String deviceId, int cruise, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("cruise", cruise);
        sendPost(tag, cruiseUrl, params, callback);
    }
    /**
     * type is fixed at 1, and id is sent as an int. queryDeviceItem posts to the same
     * deleteTimerVoiceUrl with a String id and no type.
     */
    public void deleteSchedule(String tag, String deviceId, int id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", deviceId);
        params.put("type", 1);
        sendPost(tag, deleteTimerVoiceUrl, params, callback);
    }

    /**
     * The time keys here are start and end, whereas buildDeviceTimeParams and buildTypeRangeParams
     * use start_time and end_time. Every key is optional, so all-empty input gives an empty map.
     */
    public Map<String, Object> buildTypeTimeRangeParams(String deviceId, String type, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(type)) params.put("type", type);
        if (!TextUtils.isEmpty(startTime)) params.put("start", startTime);
        if (!TextUtils.isEmpty(endTime)) params.put("end", endTime);
        return params;
    }

    /**
     * Same shape as setDeviceProperty, but the request goes to setDeviceUrl, and a key of
     * "device_id" again overwrites the device id.
     */
    public void setDeviceAttribute(
            String tag,
            String deviceId,
            String key,
            String value,
            NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put(key, value);
        sendPost(tag, setDeviceUrl, params, callbacks);

    }
    /**
     * Posts the String id to deleteLockPlanUrl.
     */
    public void removeById(String tag, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(tag, deleteLockPlanUrl, params, callback);
    }


    /**
     * The request is a GET on dailyVideoUrl whose map holds device_id.
     */
    public void queryDeviceStatus(String tag, String deviceId, String cndId, String id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, dailyVideoUrl, params, callbacks);
    }
    /**
     * setDeviceUrl is also the target of setDeviceAttribute and renameDevice; here the second key
     * is scene_id.
     */
    public void setSceneDevice(String tag, String deviceId, String sceneId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("scene_id", sceneId);
        sendPost(tag, setDeviceUrl, params, callbacks);
    }




    /**
     * Posts the int id to deleteLiveFeedUrl.
     */
    public void fetchItemById(String flag, int id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id",id);
        sendPost(flag, deleteLiveFeedUrl, params, callback);        }

    /**
     * device_id is always present, even for an empty deviceId. buildDeviceOnly and
     * getInvitingListParams build the same map.
     */
    public Map<String, Object> buildDeviceParams(String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }




    /**
     * data is passed through as given. uploadDeviceValue, uploadDeviceTime, syncTime,
     * requestPlayback and stopTask post to the same deviceSetStatusUrl with data built by
     * CommandBuilder.
     */
    public void uploadDeviceData(String tag, String deviceId, String data, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }
    public void shareDevice(String tag, String deviceId, String shareUid, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // share_uid is omitted when shareUid is empty, so only device_id is sent.
        if (!PhoneUtils.isEmpty(shareUid))
            params.put("share_uid", shareUid);
        sendPost(tag, deleteDeviceShareUrl, params, callbacks);
    }

    /**
     * The two id arguments change roles with gatewayId. When gatewayId is empty, id is sent as
     * device_id. Otherwise id becomes gateway_id and gatewayId becomes device_id; for example, id
     * "A" with gatewayId "G" gives gateway_id=A and device_id=G.
     */
    public Map<String, Object> buildDeviceTimeParams(String id, String gatewayId, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        if (TextUtils.isEmpty(gatewayId)) {
            params.put("device_id", id);
        } else {
            params.put("gateway_id", id);
            params.put("device_id", gatewayId);
        }
        // A time of "0" is treated like an empty one and left out. For example, startTime "0" with
        // endTime "500" sends only end_time=500.
        if (!PhoneUtils.isEmpty(startTime)&&!startTime.equals("0")) {
            params.put("start_time", startTime);
        }
        if (!PhoneUtils.isEmpty(endTime)&&!endTime.equals("0")) {
            params.put("end_time", endTime);
        }
        return params;
    }


    /**
     * power and value are turned into decimal text and passed to setPdzStart with value first and
     * power second. For example, power 3 and value 10 call setPdzStart("10", "3").
     */
    public void uploadDeviceValue(String tag, String deviceId, int power, int value, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.setPdzStart(String.valueOf(value), String.valueOf(power)));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /**
     * Posts the int id to deleteMediaUrl.
     */
    public void fetchSceneById(String flag, int id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(flag, deleteMediaUrl, params, callbacks);
    }


    /**
     * The request is a GET. The URL is wechatPayUrl only for PayType.WECHAT; any other type,
     * including null (== on an enum does not throw), goes to aliPayUrl.
     */
    public void payOrder(String tag,String orderNo, String subject, PayManager.PayType type, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("order_no",orderNo);
        params.put("subject",subject);
        sendGet(tag, type == PayManager.PayType.WECHAT ? wechatPayUrl:aliPayUrl, params, callbacks);
    }

    /** The user's saved payment cards ("data": list of id, brand, last4, funding). */
    public void queryPaymentCards(String tag, NetCallback... callbacks) {
        // No parameters are put; the request names the user only through whatever the sender adds.
        sendGet(tag, paymentCardsUrl, newParams(), callbacks);
    }

    /** Saves the card a payment-service token stands for to the user's cards. */
    public void addPaymentCard(String tag, String token, NetCallback... callbacks) {
        // The payment service's token is sent under card_token.
        Map<String, Object> params = newParams();
        params.put("card_token", token);
        sendPost(tag, addPaymentCardUrl, params, callbacks);
    }

    /** An order's details: order_no, money, body (what it buys). */
    public void queryOrderInfo(String tag, String orderNo, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("order_no", orderNo);
        sendGet(tag, orderInfoUrl, params, callbacks);
    }

    /** Charges the order to one of the user's saved cards. */
    public void payOrderByCard(String tag, String orderNo, String cardId, NetCallback... callbacks) {
        // The card is named by the id the saved-card list returns, under card_id.
        Map<String, Object> params = newParams();
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        sendPost(tag, cardPayUrl, params, callbacks);
    }

    /**
     * This is the counterpart of uploadDeviceValue: the same URL and key, with setPdzStop's
     * command as data.
     */
    public void uploadDeviceTime(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.setPdzStop());
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /**
     * presetId is sent as given to deletePresetUrl. setPresetName and updatePreset convert an int
     * preset id to text instead.
     */
    public void setPreset(String flag, String deviceId, String presetId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", presetId);
        sendPost(flag, deletePresetUrl, params, callback);
    }

    /**
     * A GET on gatewaySensorUrl with both ids always present.
     */
    public void bindGatewayDevice(String flag, String gatewayId, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("gateway_id", gatewayId);
        params.put("device_id", deviceId);
        sendGet(flag, gatewaySensorUrl, params, callback);
    }
    /**
     * Caller-chosen field, as in setDeviceProperty, but posted to updateLockUrl. A field of
     * "device_id" replaces the device id.
     */
    public void updateDeviceField(String flag, String deviceId, String field, String value, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put(field, value);
        sendPost(flag, updateLockUrl, params, callback);
    }

    /**
     * Posts a String id to deleteGroupUrl.
     */
    public void fetchItem(String flag, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(flag, deleteGroupUrl, params, callback);
    }
    /**
     * A GET on storeHomeUrl with merchant_id.
     */
    public void queryMerchant(String flag, String merchantId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("merchant_id", merchantId);
        sendGet(flag, storeHomeUrl, params, callback);
    }

    /**
     * city goes with device_id to deviceTimezoneUrl.
     */
    public void setDeviceCity(String flag, String deviceId, String city, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("city", city);
        sendPost(flag, deviceTimezoneUrl, params, callbacks);

    }

    public void queryDeviceItem(String flag, String id, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        // deviceId is sent as device_id and id as id, to the same endpoint deleteSchedule uses.
        params.put("device_id",deviceId);
        params.put("id",id);
        sendPost(flag, deleteTimerVoiceUrl, params, callback);

    }
    /**
     * An empty POST to storeInfoUrl.
     */
    public void fetchRecords(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(flag, storeInfoUrl, params, callback);

    }

    /**
     * push is stored as an int under pri_push.
     */
    public void setPrivacyPush(String flag, String deviceId, int push, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("pri_push", push);
        sendPost(flag, lockPriPushUrl, params, callback);

    }
    /**
     * A GET, not a POST, on lockPasswordBaseUrl with device_id only.
     */
    public void removeDevice(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, lockPasswordBaseUrl, params, callback);

    }
    /**
     * A GET on deviceSubNamesUrl with device_id.
     */
    public void queryDeviceSchedule(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, deviceSubNamesUrl, params, callbacks);

    }

    /**
     * An empty POST to videoReadUrl.
     */
    public void fetchDeviceTypes(String tag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(tag, videoReadUrl, params, callback);
    }

    /**
     * Posts to lockPasswordUrl, the URL createSchedule also uses; createSchedule adds end, cycle,
     * type and times.
     */
    public void registerDevice(String flag, String deviceId, String password, String begin, String username, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The key password carries password and begin carries begin. username is added only when username is
        // non-empty.
        params.put("password", password);
        params.put("begin", begin);
        if (!PhoneUtils.isEmpty(username)) {
            params.put("username", username);
        }
        sendPost(flag, lockPasswordUrl, params, callback);
    }

    /**
     * device_type is always put, even when empty.
     */
    public Map<String, Object> buildDeviceTypeParams(String deviceType) {
        Map<String, Object> params = newParams();
        params.put("device_type", deviceType);
        return params;
    }

    /**
     * Posts user_id and device_id to userFavourUrl.
     */
    public void shareWithUser(String flag, String userId, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        sendPost(flag, userFavourUrl, params, callback);
    }



    /**
     * cycle is left out only when it is null. An empty list is still put, unlike updateLockPlan
     * and publishVideo, which skip empty lists.
     */
    public void createSchedule(String flag, String deviceId, String password, String begin, String end,
                               List<String> cycle, int type, int times, String username, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("password", password);
        params.put("begin", begin);
        params.put("end", end);
        if (cycle != null) params.put("cycle", cycle);
        params.put("type", type);
        // The key type carries the type argument and the key times carries times. When that type
        // value is 2, no times key is sent at all.
        if (2 != type) params.put("times", times);
        if (!PhoneUtils.isEmpty(username)) params.put("username", username);
        sendPost(flag, lockPasswordUrl, params, callback);
    }

    /**
     * Both keys are always present; type stays a String here, while buildTypeParams stores an int.
     */
    public Map<String, Object> buildTypeDeviceParams(String type, String deviceId) {
        Map<String, Object> params = newParams();
        params.put("type", type);
        params.put("device_id", deviceId);
        return params;
    }

    /**
     * focus is sent as text to userFocusAltUrl. followUserState sends the same keys with an int
     * focus to userFocusUrl.
     */
    public void followUser(String flag, String focusUserId, String focus, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("focus_user_id", focusUserId);
        params.put("focus", focus);
        sendPost(flag, userFocusAltUrl, params, callback);
    }
    /**
     * device_id is always sent and id only when non-empty; the request goes to
     * deleteLockPasswordUrl.
     */
    public void updateShareItem(String flag, String deviceId, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!PhoneUtils.isEmpty(id)) params.put("id", id);
        sendPost(flag, deleteLockPasswordUrl, params, callback);
    }

    /**
     * A GET on missionUrl in which every key is optional. With all three arguments empty, the
     * request has no parameters.
     */
    public void setQuickValue(String tag, String deviceId, String quick, String quickValue, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        // The quick argument is sent under the key quick, and quickValue under value.
        if (!TextUtils.isEmpty(quick)) params.put("quick", quick);
        if (!TextUtils.isEmpty(quickValue)) params.put("value", quickValue);
        sendGet(tag, missionUrl, params, callbacks);

    }

    /**
     * Both device_id and share_uid are always put, even when shareUid is empty. shareDevice
     * instead drops an empty share_uid.
     */
    public void cancelShare(String tag, String shareUid, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_uid", shareUid);
        sendPost(tag, removeDeviceShareUrl, params, callbacks);
    }
    /**
     * Every key is always sent; switch is an int here, while updateAlarm sends it as optional
     * text.
     */
    public void updateTrigger(String tag, int id, String deviceId, String triggerTime, String weight, int switchState, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", deviceId);
        params.put("trigger_time", triggerTime);
        params.put("weight", weight);
        params.put("switch", switchState);
        sendPost(tag, updateLiveFeedUrl, params, callback);
    }

    /**
     * A GET on videoUrl with no parameters. getAlertMsgList uses the same URL with page and an
     * optional device_id.
     */
    public void fetchNotice(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, videoUrl, params, callback);
    }

    /**
     * direction and liveType are sent as text ("" + int). For example, direction 1 becomes "1".
     */
    public void publishLiveVideo(String flag, String cover, String title, String deviceId, int direction, int liveType, String description, List<String> commodityIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("image", cover);
        params.put("title", title);
        params.put("device_id", deviceId);
        params.put("direction", direction + "");
        params.put("live_type", liveType + "");
        params.put("description", description);
        // A null or empty list leaves commodity_ids out. updateCommodities sends "0" in that case.
        if (commodityIds != null && commodityIds.size() > 0) {
            // For the usual List implementations, toString gives "[a, b]". The substring strips
            // the brackets, so ["3","7"] is sent as "3, 7", with the space after the comma kept.
            String res = commodityIds.toString();
            params.put("commodity_ids", res.substring(1, res.length() - 1));
        }
        sendPost(flag, tencRoomLiveUrl, params, callback);

    }

    /**
     * weight and trigger_time are always sent, but switch and play_url only when non-empty. The
     * target, updateTimerVoiceUrl, is shared with updateTimedPush.
     */
    public void updateAlarm(String tag, int id, String deviceId, String triggerTime, String weight, String switchState,
                            String playUrl, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", deviceId);
        params.put("weight", weight);
        params.put("trigger_time", triggerTime);
        if (!PhoneUtils.isEmpty(switchState)) params.put("switch", switchState);
        if (!PhoneUtils.isEmpty(playUrl)) params.put("play_url", playUrl);
        sendPost(tag, updateTimerVoiceUrl, params, callback);

    }

    /**
     * Returns the same one-key map as buildDeviceParams.
     */
    public Map<String, Object> buildDeviceOnly(String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }

    /**
     * With isMac true, the map holds the logged-in user's id from AccountManager plus mac_id. With
     * isMac false, the same macId argument is sent as station_id and no user_id is put.
     */
    public Map<String, Object> buildMacOrStationParams(String macId, boolean isMac) {
        Map<String, Object> params = newParams();
        if (isMac) {
            params.put("user_id", AccountManager.getInstance().getUserId());
            params.put("mac_id", macId);
        } else params.put("station_id", macId);
        return params;
    }

    /**
     * All four keys are always put, with type_id as text and the rest as ints, then posted to
     * lockUserForceUrl.
     */
    public void updateTypeSwitch(String flag, int id, int type, int switchState, String typeId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("type", type);
        params.put("switch", switchState);
        params.put("type_id", typeId);
        sendPost(flag, lockUserForceUrl, params, callback);
    }

    public Map<String, Object> buildUserParams(String userId) {
        Map<String, Object> params = newParams();
        // user_id is added only when userId is non-empty. Otherwise an empty map is returned.
        if (!PhoneUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        return params;
    }

    /**
     * The deviceId is written to the debug log before the request is posted to stopTencRoomUrl.
     */
    public void endLiveStream(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        LogUtils.d("执行了【结束直播】的deviceId="+deviceId);
        sendPost(flag, stopTencRoomUrl, params, callback);
    }

    /**
     * Posts to updateLockPlanUrl, which updateSchedule also uses; here only id and an int switch
     * are sent.
     */
    public void setSwitch(String flag, String id, int value, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("switch", value);
        sendPost(flag, updateLockPlanUrl, params, callback);
    }

    /**
     * user_id is optional, so an empty userId gives a bare GET on checkVersionUrlPlaceholder.
     */
    public void queryUserFollow(String tag, String userId, NetCallback callback) {
        Map<String, Object> params = newParams();
        if (!PhoneUtils.isEmpty(userId)) params.put("user_id", userId);
        sendGet(tag, checkVersionUrlPlaceholder, params, callback);
    }

    /**
     * device_id, sub_id and sub_name are all always put, then posted to deviceSubNameUrl.
     */
    public void setSubDevice(String flag, String deviceId, String subId, String subName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("sub_id", subId);
        params.put("sub_name", subName);
        sendPost(flag, deviceSubNameUrl, params, callbacks);
    }

    /**
     * begin and end are optional. cycle is put whenever it is non-null, so an empty list is sent
     * as an empty list.
     */
    public void updateSchedule(String flag, String id, int lockUserId, String begin, String end, List<String> cycle, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        // A lockUserId of 0 leaves lock_user_id out, so 0 can never be sent as a lock user id through
        // this method.
        if (lockUserId != 0) params.put("lock_user_id", lockUserId);
        if (!PhoneUtils.isEmpty(begin)) params.put("begin", begin);
        if (!PhoneUtils.isEmpty(end)) params.put("end", end);
        if (cycle != null) params.put("cycle", cycle);
        sendPost(flag, updateLockPlanUrl, params, callback);
    }

    /**
     * A GET on userSigUrl with no parameters.
     */
    public void fetchChannels(String tag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(tag, userSigUrl, params, callback);
    }

    /**
     * open_id, union_id, nickname, profile, open_type and zone are always put, even when empty.
     * The last five keys are put only when non-empty. The whole map goes to thirdLoginUrl.
     */
    public void registerAccount(String flag, String openId, String unionId, String nickname, String profile,
                                String openType, String username, String code, String password,
                                String regid, String zone, String inviteCode, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickname);
        params.put("profile", profile);
        params.put("open_type", openType);
        params.put("zone", zone);
        if (!TextUtils.isEmpty(username)) params.put("username", username);
        if (!TextUtils.isEmpty(code)) params.put("code", code);
        if (!TextUtils.isEmpty(password)) params.put("password", password);
        if (!TextUtils.isEmpty(regid)) params.put("regid", regid);
        if (!TextUtils.isEmpty(inviteCode)) params.put("invite_code", inviteCode);
        sendPost(flag, thirdLoginUrl, params, callback);
    }



    /**
     * id is always sent as an int, and the request goes to updateLockUserUrl.
     */
    public void updateProfile(String flag,int id,  String nickname, String tel, String profile, String fingerName, int openPush, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        if (!PhoneUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!PhoneUtils.isEmpty(tel)) params.put("tel", tel);
        if (!PhoneUtils.isEmpty(profile)) params.put("profile", profile);
        if (!PhoneUtils.isEmpty(fingerName)) params.put("finger_name", fingerName);
        // open_push is always sent, even when openPush is 0. The text fields are only sent when
        // non-empty.
        params.put("open_push", openPush);
        sendPost(flag, updateLockUserUrl, params, callback);
    }

    /**
     * A GET on runMissionUrl with the String id.
     */
    public void queryLevel(String flag, String id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendGet(flag, runMissionUrl, params, callbacks);
    }

    /**
     * A GET on petUrl with device_id.
     */
    public void fetchDeviceAlert(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, petUrl, params, callback);
    }

    /**
     * presetId is turned into text, so 5 is sent as "5", with name taken from presetName.
     */
    public void setPresetName(String flag, String deviceId, int presetId, String presetName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", String.valueOf(presetId));
        params.put("name", presetName);
        sendPost(flag, updatePresetUrl, params, callback);
    }

    /**
     * A GET with no parameters on missionBaseUrl. saveScene, saveScenePreset, saveConditionScene,
     * saveDeviceScene and setSwitchById POST to the same URL.
     */
    public void fetchCommodities(String tag, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        sendGet(tag, missionBaseUrl, params, callbacks);
    }

    public void setPlayUrl(String flag, String deviceId, String content, String playUrl, String playId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(content)) params.put("content", content);
        // play_url is put only for a non-empty playUrl, and the rewrite below runs only when the
        // URL begins with "https"; an http URL passes through unchanged.
        if (!TextUtils.isEmpty(playUrl)) {
            // https play URLs are sent as http
            if (playUrl.startsWith("https")) {
                playUrl = playUrl.replace("https", "http");
            }
            params.put("play_url", playUrl);
        }
        if (!TextUtils.isEmpty(playId)) params.put("play_id", playId);
        sendPost(flag, playTimerVoiceUrl, params, callback);
    }

    /**
     * id is always sent. group_name and each device-id list are sent only when present, and a list
     * must also be non-empty to be sent.
     */
    public void updateGroup(String flag, String id, String groupName, List newDeviceIds, List delDeviceIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        if (!TextUtils.isEmpty(groupName)) params.put("group_name", groupName);
        if (newDeviceIds != null && !newDeviceIds.isEmpty()) params.put("new_device_ids", newDeviceIds);
        if (delDeviceIds != null && !delDeviceIds.isEmpty()) params.put("del_device_ids", delDeviceIds);
        sendPost(flag, updateGroupUrl, params, callback);
    }

    /**
     * Each of the three keys is optional, and the request is a POST to deleteMissionUrl. The put
     * order has no effect on a HashMap.
     */
    public void queryCndSub(String tag, String id, String subId, String cndId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(cndId)) {
            params.put("cnd_id", cndId);
        }
        if (!TextUtils.isEmpty(subId)) {
            params.put("sub_id", subId);
        }
        sendPost(tag, deleteMissionUrl, params, callbacks);

    }

    /**
     * The boolean is sent as 1 or 0, as in clearDeviceData, but with station_id and mac_id in
     * place of device_id.
     */
    public void clearStation(String tag, String stationId, String macId, boolean clear, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("station_id", stationId);
        params.put("mac_id", macId);
        params.put("clear", clear ? 1 : 0);
        sendPost(tag, unbindStationCameraUrl, params, callbacks);
    }



    /**
     * share_uid and permission are both ints here; shareDevice and cancelShare send share_uid as
     * text.
     */
    public void shareWithPermission(String tag, String deviceId, int shareUid, int permission, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_uid", shareUid);
        params.put("permission", permission);
        sendPost(tag, devicePermissionUrl, params, callbacks);
    }

    /**
     * A GET on missionNumUrl with no parameters.
     */
    public void fetchOnlineTasks(String tag, NetCallback... callbacks) {
        sendGet(tag, missionNumUrl, newParams(), callbacks);
    }

    /**
     * Posts device_id to firmwareUpdateUrl.
     */
    public void requestFirmwareUpdate(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendPost(tag, firmwareUpdateUrl, params, callbacks);

    }

    /**
     * id, device_id, switch and msg_type are always present. The text fields are put only when
     * non-empty, and cycle whenever it is non-null. The request goes to updateTimerVoiceUrl.
     */
    public void updateTimedPush(String tag, int id, String deviceId, String lockUserId, List<String> cycle,
                                String title, String content, String triggerTime,
                                String playUrl, int switchState, int msgType, String duration, String sData, String replay,
                                NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) params.put("lock_user_id", lockUserId);
        if (cycle != null) params.put("cycle", cycle);
        if (!TextUtils.isEmpty(content)) params.put("content", content);
        if (!TextUtils.isEmpty(title)) params.put("title", title);
        if (!TextUtils.isEmpty(triggerTime)) params.put("trigger_time", triggerTime);
        if (!TextUtils.isEmpty(playUrl)) params.put("play_url", playUrl);
        params.put("switch", switchState);
        params.put("msg_type", msgType);
        if (!TextUtils.isEmpty(duration)) params.put("duration", duration);
        if (!TextUtils.isEmpty(sData)) params.put("s_data", sData);
        if (!TextUtils.isEmpty(replay)) params.put("replay", replay);
        sendPost(tag, updateTimerVoiceUrl, params, callback);
    }

    /**
     * share_username and permission are always sent; share_nickname is added only when non-empty.
     */
    public void shareDeviceName(String tag, String deviceId, String shareUsername, String shareNickname, int permission, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_username", shareUsername);
        if (!PhoneUtils.isEmpty(shareNickname)) params.put("share_nickname", shareNickname);
        params.put("permission", permission);
        sendPost(tag, deviceShareUrl, params, callbacks);
    }




    /**
     * The caller's version text goes under the key version, in a GET on apkUrl.
     */
    public void checkVersion(String flag, String oldVersion, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("version", oldVersion);
        sendGet(flag, apkUrl, params, callback);
    }

    /** BaseContext's user entity: checkVersion's answer, which carries the logged-in user too. */
    public void getUserInfo(String flag, String oldVersion, NetCallback callback) {
        // This three-argument overload sends checkVersion's request. getUserInfo(tag,
        // callbacks...) in the older section asks the user_info route instead; a String second
        // argument selects this one.
        checkVersion(flag, oldVersion, callback);
    }

    /**
     * follow in the older section posts the same two keys to userFocusUrl, but with focus as text.
     */
    public void followUserState(String flag, String focusUserId, int focus, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("focus_user_id", focusUserId);
        params.put("focus", focus);
        sendPost(flag, userFocusUrl, params, callback);

    }

    /**
     * A GET on thirdBindTelUrl with username as the only parameter.
     */
    public void loginByUsername(String tag, String username, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        sendGet(tag, thirdBindTelUrl, params, callbacks);

    }


    /**
     * setDeviceUrl again, this time with device_name.
     */
    public void renameDevice(String tag, String deviceId, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        sendPost(tag, setDeviceUrl, params, callbacks);
    }

    /**
     * All four keys are always put and posted to forgetPassUrl.
     */
    public void registerUser(String flag, String username, String code, String password, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        params.put("code", code);
        params.put("password", password);
        params.put("zone", zone);
        sendPost(flag, forgetPassUrl, params, callback);
    }

    /**
     * A POST to liveShareUrl with device_id only. getLiveShareStatus sends the same map as a GET,
     * and setShareStatus adds share_status.
     */
    public void fetchLockStatus(String tag, String deviceId, NetCallback callback) {
        final Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendPost(tag, liveShareUrl, params, callback);
    }

    /**
     * Every key is optional, so all-empty input posts an empty map to updateUserUrl.
     * updateUserInfo with the same four arguments builds an identical request.
     */
    public void updateUserProfile(String flag, String profile, String nickname, String regid, NetCallback callback) {
        Map<String, Object> params = newParams();

        if (!TextUtils.isEmpty(profile)) params.put("profile", profile);
        if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!TextUtils.isEmpty(regid)) params.put("regid", regid);

        sendPost(flag, updateUserUrl, params, callback);
    }

    /**
     * The map is returned so callers can add to it; deleteAlarmPlan puts id into it before
     * posting.
     */
    public Map<String, Object> buildMacParams(String macId) {
        Map<String, Object> params = newParams();
        params.put("mac_id", macId);
        return params;
    }

    /** Deletes one of the camera's alarm plans (a row of alarmPlanListApi). */
    public void deleteAlarmPlan(String tag, String macId, String id, NetCallback callback) {
        Map<String, Object> params = buildMacParams(macId);
        params.put("id", id);
        sendPost(tag, deleteAlarmPlanUrl, params, callback);
    }



    /**
     * A GET on awakeLockUrl with device_id.
     */
    public void queryDeviceInfo(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id",deviceId);
        sendGet(tag, awakeLockUrl, params, callback);
    }

    /** An NVR's channel count (channel_num) and play states (play_status, one character a channel, '1' plays). */
    public void queryNvrInfo(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, nvrInfoUrl, params, callback);
    }

    /**
     * The third argument, password, is sent as repass, next to old and pass.
     */
    public void changePassword(String flag, String oldPassword, String newPassword, String password, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("old", oldPassword);
        params.put("pass", newPassword);
        params.put("repass", password);
        sendPost(flag, resetPassUrl, params, callback);
    }

    /**
     * A GET on deviceDetailUrl with device_id.
     */
    public void queryDeviceTask(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, deviceDetailUrl, params, callbacks);
    }

    /**
     * A GET on lockUrl with device_id.
     */
    public void queryDeviceSetting(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, lockUrl, params, callback);

    }

    /**
     * commodity_id and tip_status are ints, and the request is posted to tencRoomNotifyUrl.
     */
    public void setChatTip(String flag, String chatGroupId, int commodityId, int tipStatus, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("chat_group_id", chatGroupId);
        params.put("commodity_id", commodityId);
        params.put("tip_status", tipStatus);
        sendPost(flag, tencRoomNotifyUrl, params, callback);
    }

    /**
     * A null group id makes buildUserGroupParams skip group_id, so the map holds only user_id.
     */
    public Map<String, Object> getUserParams() {
        return buildUserGroupParams(null);
    }

    /**
     * device_id and lock_inside_user_id are always put. open_push here is optional text, whereas
     * updateProfile always sends it as an int. queryDeviceByRef GETs the same lockUserUrl.
     */
    public void updateDeviceInfo(String tag, String deviceId, String lockInsideUserId, String nickname, String tel,
                                 String profile, String openPush, String type, String typeId,
                                 String name, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("lock_inside_user_id", lockInsideUserId);
        if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!TextUtils.isEmpty(tel)) params.put("tel", tel);
        if (!TextUtils.isEmpty(profile)) params.put("profile", profile);
        if (!TextUtils.isEmpty(openPush)) params.put("open_push", openPush);
        if (!TextUtils.isEmpty(type)) params.put("type", type);
        if (!TextUtils.isEmpty(typeId)) params.put("type_id", typeId);
        if (!TextUtils.isEmpty(name)) params.put("name", name);
        sendPost(tag, lockUserUrl, params, callback);
    }


    public void updateCommodities(String tag, String deviceId, List commodityIds,  NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // A non-empty list is joined as in publishVideo's commodity_ids, for example ["3","7"]
        // giving "3, 7". A null or empty list sends "0" instead of leaving the key out.
        if (commodityIds != null && commodityIds.size() > 0) {
            String res = commodityIds.toString();
            params.put("commodity_ids", res.substring(1, res.length()-1));
        }
        else{
            params.put("commodity_ids", "0");

        }
        // The URL is logged at debug level before the POST is sent.
        LogUtils.d("URL===="+updateTencRoomUrl);
        sendPost(tag, updateTencRoomUrl, params, callback);

    }




    /**
     * user_id comes from AccountManager at call time and is turned into text by concatenation.
     * group_id is added only for a non-empty groupId.
     */
    public Map<String, Object> buildUserGroupParams(String groupId) {
        Map<String, Object> params = newParams();
        params.put("user_id", "" + AccountManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        return params;
    }

    /**
     * Posts username, password and zone to loginUrl.
     */
    public void registerByUsername(String tag, String username, String password, String regid, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        params.put("password", password);
        params.put("zone", zone);
        // regid is added only when it is non-empty.
        if (!TextUtils.isEmpty(regid)) {
            params.put("regid",regid);
        }
        sendPost(tag, loginUrl, params, callback);
    }

    /**
     * All six values are always put and posted to userAuthUrl. realNameAuthen posts to the same
     * URL without tel and with one image for all three photos.
     */
    public void submitIdVerification(String flag, String tel, String name, String idNum, String idFront, String idBack, String idHold, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel", tel);
        params.put("name", name);
        params.put("id_num", idNum);
        params.put("id_front", idFront);
        params.put("id_back", idBack);
        params.put("id_hold", idHold);
        sendPost(flag, userAuthUrl, params, callback);
    }

    /**
     * A GET on smsSendUrl. verifySms sends the same pair with code to smsVerifyUrl.
     */
    public void sendSmsCode(String flag, String tel, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel",tel);
        params.put("zone",zone);
        sendGet(flag, smsSendUrl, params, callback);

    }

    /**
     * An empty POST to logoutUrl.
     */
    public void fetchUserInfo(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(flag, logoutUrl, params, callback);
    }

    /**
     * Same request as updateUserProfile. The other updateUserInfo overload takes nickname first
     * and sends all four of its keys unconditionally.
     */
    public void updateUserInfo(String tag, String profile, String nickname, String regid, NetCallback callback) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(profile)) params.put("profile", profile);
        if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!TextUtils.isEmpty(regid)) params.put("regid", regid);
        sendPost(tag, updateUserUrl, params, callback);
    }


    /**
     * device_id is optional, but device_type is always put, even when empty.
     */
    public void queryDeviceType(String tag, String deviceId, String deviceType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        params.put("device_type", deviceType);
        sendGet(tag, missionConditionUrl, params, callbacks);

    }

    /**
     * Posts username, code and zone to resetUsernameUrl.
     */
    public void verifyCode(String flag, String username, String code, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        params.put("code", code);
        params.put("zone", zone);
        sendPost(flag, resetUsernameUrl, params, callback);

    }

    /**
     * A GET on lockUserUrl, the URL that updateDeviceInfo posts to.
     */
    public void queryDeviceByRef(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, lockUserUrl, params, callback);
    }

    /**
     * A GET on gatewayDeviceUrl with device_id.
     */
    public void queryDeviceList(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, gatewayDeviceUrl, params, callbacks);
    }

    /**
     * A GET on offlineDeviceUrl with device_id.
     */
    public void queryDeviceData(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, offlineDeviceUrl, params, callbacks);

    }

    /**
     * A GET, not a POST, on smsVerifyUrl.
     */
    public void verifySms(String flag, String tel, String code, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel", tel);
        params.put("code",code);
        params.put("zone",zone);
        sendGet(flag, smsVerifyUrl, params, callback);
    }

    public Map<String, Object> buildSensorParams(String deviceId, int type, String sensorId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("type", type);
        // type is always present. sensor_id is added only when sensorId is non-empty.
        if (!PhoneUtils.isEmpty(sensorId))
            params.put("sensor_id", sensorId);
        return params;
    }
    /**
     * Posts weight as text with device_id to petFeedUrl.
     */
    public void setWeight(String flag, String deviceId, String weight, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("weight", weight);
        sendPost(flag, petFeedUrl, params, callback);

    }

    /**
     * type is stored as an int; buildTypeDeviceParams stores it as text.
     */
    public Map<String, Object> buildTypeParams(String deviceId, int type) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("type", type);
        return params;
    }


    public Map<String, Object> buildSensorQuery(String deviceId, String sensorId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // sensor_id is added only when sensorId is non-empty.
        if (!PhoneUtils.isEmpty(sensorId))
            params.put("sensor_id", sensorId);
        return params;
    }


    /**
     * type is fixed at 2. The method returns the same map object it handed to sendPost.
     */
    public Map<String, Object> addMusic(String flag, String deviceId, String name, String time, String url, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("name", name);
        params.put("time", time);
        params.put("url", url);
        params.put("type", 2);
        sendPost(flag, addMusicUrl, params, callback);
        return params;
    }
    /**
     * The record is named by id, not by device_id, and status is sent as text.
     */
    public void setDeviceStatus(String tag, String id, String status, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("status", status);
        sendPost(tag, deviceShareUpdateUrl, params, callbacks);

    }
    public Map<String, Object> buildDataParams(String deviceId, String data) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        return params;
    }
    /**
     * Posts music_id to deleteMusicUrl and returns that map.
     */
    public Map<String, Object> playMusic(String flag, int musicId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("music_id", musicId);
        sendPost(flag, deleteMusicUrl, params, callback);
        return params;
    }



    /**
     * device_id and device_name are always put; the other fields are optional.
     */
    public void updateDevice(String flag, String deviceId, String gatewayId, String deviceName,
                             String deviceType, String sceneId, int cateType, String home, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        if (!TextUtils.isEmpty(gatewayId)) {
            params.put("gateway_id", gatewayId);
        }
        if (!TextUtils.isEmpty(deviceType)) params.put("device_type", deviceType);
        if (!TextUtils.isEmpty(sceneId)) params.put("scene_id", sceneId);
        // A cateType value of 0 leaves cate_type out.
        if (cateType != 0) params.put("cate_type", cateType);
        if (!TextUtils.isEmpty(home)) params.put("home", home);
        sendPost(flag, deviceUrl, params, callbacks);
    }

    /**
     * data goes out in a GET on deviceGetStatusUrl, the URL getDeviceInfo uses. uploadDeviceData
     * posts to deviceSetStatusUrl instead.
     */
    public void setDeviceData(String flag, String deviceId, String data, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        sendGet(flag, deviceGetStatusUrl, params, callbacks);
    }

    /**
     * music_id is always sent; name, time and url are sent only when non-empty. The map is
     * returned after sendPost.
     */
    public Map<String, Object> updateMusic(String flag, int musicId, String name, String time, String url, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("music_id", musicId);
        if (!PhoneUtils.isEmpty(name)) params.put("name", name);
        if (!PhoneUtils.isEmpty(time)) params.put("time", time);
        if (!PhoneUtils.isEmpty(url)) params.put("url", url);
        sendPost(flag, updateMusicUrl, params, callback);
        return params;
    }
    /**
     * switch is fixed at 1 on this POST to liveFeedUrl. startDeviceSwitch GETs the same URL with
     * device_id and switch 1 only.
     */
    public void addTimedTask(String tag, String deviceId, String triggerTime, String weight, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("trigger_time", triggerTime);
        params.put("weight", weight);
        params.put("switch", 1);
        sendPost(tag, liveFeedUrl, params, callback);
    }
    /**
     * A GET on qcloudInfoUrl with no parameters.
     */
    public void fetchSettings(String tag, NetCallback... callbacks) {
        sendGet(tag, qcloudInfoUrl, newParams(), callbacks);
    }

    /**
     * id is put only for a non-empty sceneId. name, directions, icon and quick are always put,
     * even when null.
     */
    public void saveScene(String tag, String sceneId, String name, List<String> devices, int switchState, String icon, String quick, int type, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", name);
        params.put("directions", devices);
        params.put("switch", switchState);
        params.put("icon",icon);
        params.put("quick",quick);
        params.put("type",type);
        sendPost(tag, missionBaseUrl, params, callbacks);

    }

    /**
     * type is fixed at 1 on this POST to timerVoiceUrl.
     */
    public void addAlarmTask(String tag, String deviceId, String triggerTime, String weight, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id",deviceId);
        params.put("trigger_time",triggerTime);
        params.put("weight",weight);
        params.put("type",1);
        sendPost(tag, timerVoiceUrl, params, callback);

    }

    /**
     * A GET on firmwareProcessUrl with device_id.
     */
    public void queryDeviceScene(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, firmwareProcessUrl, params, callbacks);
    }
    public void saveScenePreset(String tag, String sceneId, String name, List<String> devices, String triggerTime, int repeat, List<String> cycle, int type, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", name);
        params.put("directions", devices);
        params.put("trigger_time", triggerTime);
        params.put("repeat", repeat);
        // An empty or null cycle list leaves cycle out. directions is put even when devices is
        // null.
        if (cycle!= null && cycle.size() > 0)
            params.put("cycle", cycle);
        params.put("type",type);

        sendPost(tag, missionBaseUrl, params, callbacks);
    }


    /**
     * lock_user_id is always sent, 0 included, unlike updateSchedule. cycle is dropped when null
     * or empty.
     */
    public void updateLockPlan(String flag, String deviceId, int lockUserId, String begin, String end, List<String> cycle, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("lock_user_id", lockUserId);
        params.put("begin", begin);
        params.put("end", end);
        if (cycle != null && !cycle.isEmpty()) params.put("cycle", cycle);
        sendPost(flag, lockPlanUrl, params, callback);
    }

    /**
     * A GET on firmwareCheckUrl with device_id.
     */
    public void queryDeviceCalls(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, firmwareCheckUrl, params, callbacks);
    }

    /**
     * directions and conditions are put only for non-empty lists. repeat, type, whole, begin_time,
     * end_time and fulfill are always put, and all of them are text here.
     */
    public void saveConditionScene(String tag, String sceneId, String name, List<String> devices, List<String> conditions, String repeat, List<String> cycle, String type, String whole, String beginTime, String endTime, String fulfill, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", name);
        if (devices!= null && devices.size() > 0)
        params.put("directions", devices);
        if (conditions!= null && conditions.size() > 0)
        params.put("conditions", conditions);
        params.put("repeat",repeat);
        if (cycle!= null && cycle.size() > 0)
        params.put("cycle", cycle);
        params.put("type",type);

        params.put("whole",whole);
        params.put("begin_time",beginTime);
        params.put("end_time",endTime);
        params.put("fulfill",fulfill);
        sendPost(tag, missionBaseUrl, params, callbacks);

    }

    /**
     * preset_id is sent as text, with name and pic, to presetListUrl.
     */
    public void updatePreset(String flag, String deviceId, int presetId, String name, String pic, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", String.valueOf(presetId));
        params.put("name", name);
        params.put("pic", pic);
        sendPost(flag, presetListUrl, params, callback);
    }

    /**
     * A GET on liveFeedUrl with device_id and a fixed switch of 1.
     */
    public void startDeviceSwitch(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("switch", 1);
        sendGet(tag, liveFeedUrl, params, callback);

    }


    /**
     * There is no name key here. device_id, gateway_id and value are always put, while id,
     * directions and conditions are optional.
     */
    public void saveDeviceScene(String tag, String sceneId, List<String> devices, List<String> conditions, String deviceId, String gatewayId, int value, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        if (devices!= null && devices.size() > 0)
            params.put("directions", devices);
        if (conditions!= null && conditions.size() > 0)
            params.put("conditions", conditions);
        params.put("device_id",deviceId);
        // gateway_id takes gatewayId and device_id takes deviceId. value carries the int value.
        params.put("gateway_id",gatewayId);
        params.put("value",value);
        sendPost(tag, missionBaseUrl, params, callbacks);

    }

    /**
     * Posts group_name to groupUrl.
     */
    public void createGroup(String flag, String groupName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("group_name", groupName);
        sendPost(flag, groupUrl, params, callback);
    }

    /**
     * A GET on userFollowsUrl with user_id always put.
     */
    public void queryUserItem(String flag, String userId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("user_id", userId);
        sendGet(flag, userFollowsUrl, params, callback);
    }

    /**
     * Only switch and id are sent, both as text, to missionBaseUrl.
     */
    public void setSwitchById(String tag, String switchState, String sceneId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("switch",switchState);
        params.put("id",sceneId);
        sendPost(tag, missionBaseUrl, params, callbacks);
    }

    /**
     * Posts chat_group_id to roomViewUrl.
     */
    public void queryChatGroup(String flag, String chatGroupId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("chat_group_id", chatGroupId);
        sendPost(flag, roomViewUrl, params, callback);
    }

    /**
     * A GET on gatewayUrl with no parameters.
     */
    public void fetchCameraList(String tag, NetCallback... callbacks) {
        sendGet(tag, gatewayUrl, newParams(), callbacks);
    }


    /**
     * A GET on pushShareUrl with no parameters.
     */
    public void fetchNotificationSettings(String tag, NetCallback... callbacks) {
        sendGet(tag, pushShareUrl, newParams(), callbacks);
    }

    /**
     * play_url is always put, even when empty, unlike updateTimedPush. cycle is dropped when
     * empty, and type is an int.
     */
    public void publishVideo(String flag, String deviceId, String lockUserId, List<String> cycle, String title, String content, String triggerTime,
                             String playUrl, int type, int msgType, String duration, String sData,
                             String replay, NetCallback callback) {
        Map<String, Object> params = newParams();

        params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(lockUserId)) params.put("lock_user_id", lockUserId);
        if (cycle !=null && !cycle.isEmpty())params.put("cycle",cycle);
        if (!TextUtils.isEmpty(content)) params.put("content", content);
        if (!TextUtils.isEmpty(title)) params.put("title", title);
        if (!TextUtils.isEmpty(triggerTime)) params.put("trigger_time", triggerTime);
        params.put("play_url", playUrl);
        params.put("type", type);
        params.put("msg_type", msgType);
        if (!TextUtils.isEmpty(sData)) params.put("s_data", sData);
        if (!TextUtils.isEmpty(duration)) params.put("duration", duration);
        if (!TextUtils.isEmpty(replay)) params.put("replay", replay);
        sendPost(flag, timerVoiceBaseUrl, params, callback);

    }

    /**
     * group_id is the only possible key, so an empty groupId gives an empty map.
     */
    public Map<String, Object> buildGroupParams(String groupId) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        return params;
    }
    /**
     * A GET on unbindInfoUrl with no parameters.
     */
    public void unbindDevice(String tag, NetCallback... callbacks) {
        sendGet(tag, unbindInfoUrl, newParams(), callbacks);
    }

    /**
     * A GET on musicUrl with no parameters.
     */
    public void queryHomeDevices(String tag, NetCallback callback) {
        sendGet(tag, musicUrl, newParams(), callback);
    }

    /**
     * startTime is put as a boxed Long, not as text.
     */
    public void queryHistory(String tag, String deviceId, Long startTime, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("start_time", startTime);
        sendGet(tag, videoListsUrl, params, callbacks);

    }

    /**
     * A GET on userAuthInfoUrl with no parameters.
     */
    public void fetchUserSettings(String tag, NetCallback callback) {
        sendGet(tag, userAuthInfoUrl, newParams(), callback);
    }


    /**
     * level is the only possible key, so empty input gives an empty map.
     */
    public Map<String, Object> buildLevelParams(String level) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(level)) {
            params.put("level", level);
        }
        return params;
    }

    /**
     * device_id is optional on this POST to readVideoUrl. markAlertRead posts ids to the same URL.
     */
    public void queryDeviceTimeline(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!PhoneUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        sendPost(tag, readVideoUrl, params, callbacks);
    }

    /**
     * block is sent as an int with block_user_id.
     */
    public void blockUser(String tag, String blockUserId, int block, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("block_user_id", blockUserId);
        params.put("block", block);
        sendPost(tag, blockUserUrl, params, callback);
    }

    public Map<String, Object> buildRecommendParams(String recommend, String focus) {
        Map<String, Object> params = newParams();
        // At most one key is sent, and recommend wins. focus is used only when recommend is null or
        // empty. If both are empty, the map is empty.
        if(!TextUtils.isEmpty(recommend)){
            params.put("recommend",recommend);
        }
        else if (!TextUtils.isEmpty(focus)) {
            params.put("focus",focus);
        }
        return params;
    }

    /**
     * invite_code aside, all four keys are always put and posted to registerUrl.
     */
    public void registerWithCode(String flag, String username, String password, String code, String zone, String inviteCode, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        params.put("password", password);
        params.put("code", code);
        params.put("zone", zone);
        // invite_code is added only when inviteCode is non-empty.
        if (!TextUtils.isEmpty(inviteCode)) params.put("invite_code", inviteCode);
        sendPost(flag, registerUrl, params, callback);

    }

    /**
     * clear true sends 1 and false sends 0, to unbindDeviceUrl.
     */
    public void clearDeviceData(String tag, String deviceId, boolean clear, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("clear",clear ? 1 : 0);
        sendPost(tag, unbindDeviceUrl, params, callbacks);
    }

    /**
     * switch is added only for non-empty text; device_id is always present.
     */
    public Map<String, Object> buildSwitchParams(String deviceId, String switchState) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!PhoneUtils.isEmpty(switchState)) params.put("switch", switchState);
        return params;
    }
    /**
     * Posts device_id and preset_id to runPresetUrl.
     */
    public void setPresetStatus(String tag, String deviceId, String presetId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", presetId);
        sendPost(tag, runPresetUrl, params, callback);
    }
    /**
     * Both keys are always put.
     */
    public Map<String, Object> buildMacVideoParams(String macId, String videoId) {
        Map<String, Object> params = newParams();
        params.put("mac_id", macId);
        params.put("video_id", videoId);
        return params;
    }

    /** Deletes the camera's screenshots whose shot_ids are listed, comma-separated (as ScreenShotAdapter.getSelectedIds gives them). */
    public void deleteCameraShots(String tag, String macId, String shotIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("mac_id", macId);
        // The key is the singular shot_id, but it carries the whole comma-separated list.
        params.put("shot_id", shotIds);
        sendPost(tag, deleteCameraShotUrl, params, callback);
    }

    /**
     * A GET on cloudOrderFlowsUrl with no parameters.
     */
    public void queryDevicePlan(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, cloudOrderFlowsUrl, params, callback);
    }

    public void queryGroupDevices(String flag, List<String> groupIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        // The list itself is put as the value of group_ids, not joined into text.
        params.put("group_ids", groupIds);
        sendPost(flag, groupSeqUrl, params, callback);
    }

    /**
     * A GET on bindStatusUrl with no parameters.
     */
    public void queryHomeInfo(String tag, NetCallback... callbacks) {
        sendGet(tag, bindStatusUrl, newParams(), callbacks);
    }

    /**
     * getBindGoodsList sends the same GET with device_id to tencRoomCommoditiesUrl.
     */
    public void queryDeviceByDevice(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, tencRoomCommoditiesUrl, params, callback);

    }

    /**
     * account is always put.
     */
    public Map<String, Object> buildAccountParams(String account) {
        Map<String, Object> params = newParams();
        params.put("account", account);
        return params;
    }

    public void bindThirdParty(String tag, String openId, String openType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // "wx".equals is null-safe. openType "wx" sends openId as wx_union_id, while any other
        // value, null included, sends it as qq_open_id.
        if ("wx".equals(openType)) {
            params.put("wx_union_id", openId);
        } else {
            params.put("qq_open_id", openId);
        }
        // Exactly one of the two id keys is sent to checkInviteUrl.
        sendPost(tag, checkInviteUrl, params, callbacks);
    }
    /**
     * A GET on activeTencRoomUrl with no parameters.
     */
    public void queryUserAuth(String flag, NetCallback callback) {
        sendGet(flag, activeTencRoomUrl,newParams(),callback);
    }

    /**
     * share_uid and bell_push are ints here.
     */
    public void shareBellPush(String tag, String deviceId, int shareUid, int bellPush, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_uid", shareUid);
        params.put("bell_push", bellPush);
        sendPost(tag, deviceShareBellUrl, params, callbacks);
    }

    /**
     * A GET on checkUsernameUrl with username and zone.
     */
    public void queryZone(String flag, String username, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", username);
        params.put("zone", zone);
        sendGet(flag, checkUsernameUrl, params, callback);
    }

    /**
     * The same "0 means absent" rule as buildDeviceTimeParams applies, but device_id is always put
     * and type is optional.
     */
    public Map<String, Object> buildTypeRangeParams(String deviceId, String triggerType, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!PhoneUtils.isEmpty(triggerType))
            params.put("type", triggerType);
        if (!PhoneUtils.isEmpty(startTime)&&!startTime.equals("0")) {
            params.put("start_time", startTime);
        }
        if (!PhoneUtils.isEmpty(endTime)&&!endTime.equals("0")) {
            params.put("end_time", endTime);
        }
        return params;
    }

    // ---- The older device screens' requests (src/main/java/device), on ServerApiClient's URLs ----

    /** A device's share code (data.invite_code), made when it has none; only its owner may ask. */
    public void getInviteCode(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // updateInviteCode POSTs to this same route; here the GET carries only device_id.
        sendGet(tag, api("share_code"), params, callbacks);
    }

    /** Replaces the device's share code inviteCode with a new one (data.invite_code). */
    public void updateInviteCode(String tag, String inviteCode, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("invite_code", inviteCode);
        // The current code and the device id go together to the share_code route as a POST.
        sendPost(tag, api("share_code"), params, callbacks);
    }

    /** What a share code shares: the sharer (username, image) and the device (device_id, device_name). */
    public void getShareDevice(String tag, String code, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("invite_code", code);
        // The code is sent as invite_code.
        sendGet(tag, api("share_code_info"), params, callbacks);
    }

    /** Takes the device a share code shares into the user's devices, under deviceName. */
    public void addShareDevice(String tag, String code, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("invite_code", code);
        params.put("device_name", deviceName);
        // The device is taken under the caller's deviceName.
        sendPost(tag, api("share_code_accept"), params, callbacks);
    }

    /** The request of the list of users a device is shared with (device_user_list). */
    public Map<String, Object> getInvitingListParams(String deviceId) {
        // device_id is always present.
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }

    /** Ends the share invite_id of a device (the owner takes it back). */
    public void cancelInvite(String tag, String inviteId, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // The share is named by inviteId under the key id.
        params.put("id", inviteId);
        sendPost(tag, api("share_code_cancel"), params, callbacks);
    }

    /** A camera's alarm messages, page by page, newest first (data.videos). */
    public void getAlertMsgList(String tag, String page, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("page", page);
        // device_id is dropped when empty, leaving page as the only key.
        if (!PhoneUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        sendGet(tag, videoUrl, params, callbacks);
    }

    /** The request of a camera's alarms on one day (yyyy-MM-dd, the phone's time zone). */
    public Map<String, Object> buildAlarmListParams(String day, String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        try {
            // SimpleDateFormat parses in the phone's default time zone, and getTime's milliseconds
            // are divided down to whole seconds of that day's midnight.
            long start = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(day).getTime() / 1000;
            params.put("start", start);
            // end is the day's last second: start + 86399. For example, start 1000000 gives end
            // 1086399.
            params.put("end", start + 24 * 3600 - 1);
        } catch (java.text.ParseException e) {
            // On a ParseException, the error is logged and the map is returned with device_id
            // only.
            LogUtils.e(e.toString());
        }
        return params;
    }

    /** Marks the alarm messages ids (comma separated) read. */
    public void markAlertRead(String tag, String ids, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("ids", ids);
        // Posts ids to readVideoUrl, the URL queryDeviceTimeline also posts to.
        sendPost(tag, readVideoUrl, params, callbacks);
    }

    /** Deletes the alarm messages ids (comma separated). */
    public void deleteAlertMsg(String tag, String ids, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("ids", ids);
        // Posts ids to the delete_video route.
        sendPost(tag, api("delete_video"), params, callbacks);
    }

    /** What a camera tells of itself for the device information page (DevType, DeviceNum, SystemVersion, WifiName...). */
    public void getDeviceInfo(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The command JSON from actionJson is sent as data in a GET on deviceGetStatusUrl.
        params.put("data", CommandBuilder.actionJson("GET_DEVICE_INFO"));
        sendGet(tag, deviceGetStatusUrl, params, callbacks);
    }

    /** Turns a camera's picture: reverse 1 upright, 3 upside down. */
    public void setCameraFlip(String tag, String deviceId, int reverse, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // reverse is an int; updateDeviceUrl is shared with setJpushStatus, setDeviceProperty and
        // setDeviceMultiParam.
        params.put("reverse", reverse);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    /** Turns a camera's alarm pushes on ("1") or off ("0"). */
    public void setJpushStatus(String tag, String status, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The value is sent as text under state_push.
        params.put("state_push", status);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    /** Sets the camera's clock to the phone's (data.info tells how it went). */
    public void syncTime(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The phone's clock is read when the request is built, and integer division truncates it
        // to seconds. For example, 1500 ms gives 1.
        params.put("data", CommandBuilder.buildSingleField("SET_SYNC_TIME", "time", System.currentTimeMillis() / 1000));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** Whether the camera's live video is shared (data.share_status "1") and how many watch (data.room_num). */
    public void getLiveShareStatus(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // A GET on liveShareUrl; setShareStatus posts to the same URL.
        sendGet(tag, liveShareUrl, params, callbacks);
    }

    /** Shares the camera's live video ("1") or stops sharing it ("0"). */
    public void setShareStatus(String tag, String deviceId, String status, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_status", status);
        // share_status carries the caller's "1" or "0".
        sendPost(tag, liveShareUrl, params, callbacks);
    }

    /** Has the camera play its TF card file fileName as a stream (the answer's fileurl). */
    public void requestPlayback(String tag, String deviceId, String fileName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The file name is wrapped into a SET_TF_PLAYBACK command by buildSingleField. stopTask
        // sends the matching stop action to the same URL.
        params.put("data", CommandBuilder.buildSingleField("SET_TF_PLAYBACK", "file", fileName));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** Ends the camera's TF card stream. */
    public void stopTask(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The stop action carries no fields beyond its name.
        params.put("data", CommandBuilder.actionJson("SET_TF_PLAYBACK_STOP"));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** The videos shown to everyone (live_list), a page of them. */
    public void requestVideoList(String tag, int page, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("page", page);
        // page is put as a boxed int; getDeviceList sends its page as text.
        sendGet(tag, liveListUrl, params, callbacks);
    }

    /**
     * The three caller keys are put in order after device_id, so a repeated key keeps its last
     * value. For example, key1 equal to key3 sends value3, and a key of "device_id" replaces the
     * device id.
     */
    public void setDeviceMultiParam(String tag, String deviceId, String key1,String value1,
                                    String key2,String value2,String key3,String value3,NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    // ------------------------------------------------------------------ older live/mall/mine
    // The requests of the older screens (live/, mall/, mine/), on this server's URLs.

    /** This server's URL of an older route (the older screens' list requests name one). */
    public String olderApi(String name) { return api(name); }

    /**
     * Reads the token from AccountManager on each call; nothing is cached here.
     */
    public String getToken() { return AccountManager.getInstance().getToken(); }

    /** The start screen's ad (image, url) that the older main screen keeps for the next start. */
    public void fetchSplashAd(String tag, NetCallback... callbacks) {
        get(tag, api("splash_ad"), callbacks);
    }

    /** The older Me tab's head: the user ("data"), picture, name, counts and real-name state. */
    public void getUserInfo(String tag, NetCallback... callbacks) {
        get(tag, api("user_info"), callbacks);
    }

    /** The older Me tab's badges: orders to pay, send and rate, the cart, and the live flow left. */
    public void getMineHint(String tag, NetCallback... callbacks) {
        get(tag, api("mine_hint"), callbacks);
    }

    /** Follows (type "1") or fans (type "2") of userId; kind "1" people, "2" shops. */
    public Map<String, Object> getFansFollowParams(String userId, String type, String kind) {
        // params reads its arguments as key, value pairs, so this map holds user_id, type and
        // kind.
        return params("user_id", userId, "type", type, "kind", kind);
    }

    public Map<String, Object> getFollowListParams(String userId, String type, String kind) {
        // Builds the same map as getFansFollowParams.
        return getFansFollowParams(userId, type, kind);
    }

    /**
     * Holds user_id only.
     */
    public Map<String, Object> getPersonalPageParams(String userId) { return params("user_id", userId); }

    /** The user's records: type "1" lives, "2" videos; mine is "1" for the user's own list. */
    public Map<String, Object> buildVideoListParams(String type, boolean mine) {
        // mine true is sent as "1", false as "0".
        return params("type", type, "mine", mine ? "1" : "0");
    }

    /**
     * Same map as buildVideoListParams.
     */
    public Map<String, Object> getVideoListParams(String type, boolean mine) { return buildVideoListParams(type, mine); }

    public void deleteVideo(String tag, String videoId, String id, NetCallback... callbacks) {
        // Both video_id and id are posted to the video_delete route.
        post(tag, api("video_delete"), callbacks, "video_id", videoId, "id", id);
    }

    /** Ends (status "1") the live of a device. */
    public void switchDeviceLive(String tag, String macId, String status, NetCallback... callbacks) {
        // Posts mac_id and status to the device_live_switch route.
        post(tag, api("device_live_switch"), callbacks, "mac_id", macId, "status", status);
    }

    public void applyOpenStore(String tag, String logo, String name, String desc, String address, NetCallback... callbacks) {
        // desc and address are sent under the same names.
        post(tag, api("apply_store"), callbacks, "logo", logo, "name", name, "desc", desc, "address", address);
    }

    /** Follows (focus "1") or unfollows another user. */
    public void follow(String tag, String userId, String followId, String status, String focus, String type, NetCallback... callbacks) {
        // followId is sent as focus_user_id and focus as text, to the URL followUserState uses
        // with an int focus.
        post(tag, userFocusUrl, callbacks, "focus_user_id", followId, "focus", focus);
    }

    public void updateUserInfo(String tag, String nickname, String age, String sex, String profile, NetCallback... callbacks) {
        // All four keys are always sent, age and sex included. The four-argument updateUserInfo
        // drops empty values instead.
        post(tag, updateUserUrl, callbacks, "nickname", nickname, "age", age, "sex", sex, "profile", profile);
    }

    public void realNameAuthen(String tag, String idNumber, String name, String idImage, NetCallback... callbacks) {
        // idImage fills all three photo keys, id_front, id_back and id_hold, and no tel is sent.
        post(tag, userAuthUrl, callbacks, "name", name, "id_num", idNumber, "id_front", idImage, "id_back", idImage, "id_hold", idImage);
    }

    /** The logged-in seller's store ("data": the store, its goods counts and share texts). */
    public void getStoreInfo(String tag, NetCallback... callbacks) {
        get(tag, api("store_detail"), callbacks);
    }

    /**
     * Holds store_id only.
     */
    public Map<String, Object> getStoreUserParams(String storeId) { return params("store_id", storeId); }

    /** Sets one field (type: seller_name, introl, mobile, seller_cover, ...) of the store. */
    public void request(String tag, String sellerId, String labelId, String type, String content, NetCallback... callbacks) {
        // type is used as the key and content as its value. For example, type "mobile" posts
        // seller_id plus mobile=content.
        post(tag, api("store_save"), callbacks, "seller_id", sellerId, type, content);
    }

    /** Saves the whole store form. */
    public void request(String tag, String sellerId, String labelId, String logo, String name, String desc, String mobile,
                        String fromAddress, String cityCode, String lon, String lat, String addressDetail, String address,
                        NetCallback... callbacks) {
        // lon is sent as lng, addressDetail as address, and address as locate_address.
        post(tag, api("store_save"), callbacks, "seller_id", sellerId, "seller_label_id", labelId, "logo", logo,
                "seller_name", name, "introl", desc, "mobile", mobile, "from_address", fromAddress,
                "city_code", cityCode, "lng", lon, "lat", lat, "address", addressDetail, "locate_address", address);
    }

    /** Saves the store's publicity pictures (URLs joined by "||") under type, with the cover. */
    public void saveStoreInfo(String tag, String storeId, String head, String type, String images, NetCallback... callbacks) {
        // type is again the key, here with the joined image URLs as its value, next to
        // seller_cover.
        post(tag, api("store_save"), callbacks, "seller_id", storeId, "seller_cover", head, type, images);
    }

    /**
     * A GET on the store_images route with seller_id.
     */
    public void getImageList(String tag, String storeId, NetCallback... callbacks) {
        get(tag, api("store_images"), callbacks, "seller_id", storeId);
    }

    /** Adds (goodsId "") or edits a goods item of the seller's store. */
    public void saveGoods(String tag, String goodsId, String name, String categoryId, String skuJson, String sign,
                          String videoId, String detail, String images, String cover, NetCallback... callbacks) {
        // Every field is posted as given; an empty goodsId is still sent as goods_id.
        post(tag, api("goods_save"), callbacks, "goods_id", goodsId, "name", name, "category_id", categoryId,
                "sku", skuJson, "sign", sign, "video_id", videoId, "detail", detail, "images", images, "cover", cover);
    }

    /**
     * A GET on the goods_detail route with goods_id.
     */
    public void getGoodsDetail(String tag, String goodsId, NetCallback... callbacks) {
        get(tag, api("goods_detail"), callbacks, "goods_id", goodsId);
    }

    // The older live screens: a live opens on the live routes (live_type "1" from the phone, "0"
    // from a camera) and ends there; comments, replays and search words on this server too.

    public void getLiveUrl(String tag, String title, String cover, String address, String password, int groupId,
                           String goodsIds, NetCallback... callbacks) {
        // The live_type "1" request has no device_id, and groupId is sent as text.
        post(tag, tencRoomLiveUrl, callbacks, "live_type", "1", "title", title, "image", cover, "address", address,
                "video_pwd", password, "group_id", String.valueOf(groupId), "commodity_ids", goodsIds);
    }

    public void startLive(String tag, String deviceId, String cover, String title, int groupId, String goodsIds,
                          String address, String password, NetCallback... callbacks) {
        // Same route and keys as getLiveUrl, plus device_id, with live_type "0". publishLiveVideo
        // also posts to tencRoomLiveUrl but with direction and description keys.
        post(tag, tencRoomLiveUrl, callbacks, "live_type", "0", "device_id", deviceId, "title", title, "image", cover,
                "address", address, "video_pwd", password, "group_id", String.valueOf(groupId), "commodity_ids", goodsIds);
    }

    public void saveLive(String tag, String deviceId, String cover, String title, int groupId, String goodsIds,
                         String address, String password, NetCallback... callbacks) {
        // Sends exactly startLive's request.
        startLive(tag, deviceId, cover, title, groupId, goodsIds, address, password, callbacks);
    }

    /** The user's last live settings (title, cover) to start from. */
    public void getLastPushInfo(String tag, String type, NetCallback... callbacks) {
        get(tag, api("last_push_info"), callbacks, "type", type);
    }

    public void setVideoPwd(String tag, String liveId, String password, NetCallback... callbacks) {
        // liveId is sent under the key device_id.
        post(tag, api("video_pwd"), callbacks, "device_id", liveId, "video_pwd", password);
    }

    /** op "del": the ended live is not kept. */
    public void manageLiveVideo(String op, String liveId, NetCallback... callbacks) {
        // op is both the request tag and the op value.
        post(op, api("video_record"), callbacks, "op", op, "video_id", liveId);
    }

    /** op "save": the ended live is kept as a video of the user. */
    public void manageLiveRecord(String op, String liveId, String views, NetCallback... callbacks) {
        // Same route as manageLiveVideo, with view_number added; op again doubles as the tag.
        post(op, api("video_record"), callbacks, "op", op, "video_id", liveId, "view_number", views);
    }

    /**
     * A GET on the video_info route with video_id.
     */
    public void getVideoInfo(String tag, String id, NetCallback... callbacks) {
        get(tag, api("video_info"), callbacks, "video_id", id);
    }

    /**
     * The same request as queryDeviceByDevice, built through get's key, value pairs.
     */
    public void getBindGoodsList(String tag, String liveId, NetCallback... callbacks) {
        get(tag, tencRoomCommoditiesUrl, callbacks, "device_id", liveId);
    }

    /**
     * Holds video_id only.
     */
    public Map<String, Object> getCommentListParams(String tag, String liveId) { return params("video_id", liveId); }

    public void postComment(String tag, String liveId, String type, String content, String replyTo, NetCallback... callbacks) {
        // type is taken from the caller; saveChat posts to the same route with type fixed at "1".
        post(tag, api("comment_add"), callbacks, "video_id", liveId, "type", type, "content", content, "reply_to", replyTo);
    }

    public void saveChat(String tag, String macId, String liveId, String userName, String content, String time, String from,
                         String to, NetCallback... callbacks) {
        // Posts only video_id, a type of "1" and content to comment_add.
        post(tag, api("comment_add"), callbacks, "video_id", liveId, "type", "1", "content", content);
    }

    public void liveHeartbeat(String tag, String liveId, String clientId, NetCallback... callbacks) {
        // Posts video_id and client_id to the live_heartbeat route.
        post(tag, api("live_heartbeat"), callbacks, "video_id", liveId, "client_id", clientId);
    }

    /** The user's cameras a live may be sent from. */
    public void getDeviceList(String tag, int page, int size, NetCallback... callbacks) {
        get(tag, deviceListUrl, callbacks, "page", String.valueOf(page), "size", String.valueOf(size));
    }

    /** The goods of the user's shop, to show in a live. */
    public void getGoodsList(String tag, NetCallback... callbacks) {
        get(tag, roomCommoditiesUrl, callbacks);
    }

    /** Saves a short video of the user: a new one (id ""), or the given one changed; status "1" publishes it. */
    public void saveVideo(String tag, String id, String title, String url, String cover, String duration, String status,
                          NetCallback... callbacks) {
        // Every field is sent as given, so an empty id is sent as an empty id.
        post(tag, api("video_save"), callbacks, "id", id, "title", title, "url", url, "cover", cover, "duration", duration,
                "status", status);
    }

    /**
     * Holds type only.
     */
    public Map<String, Object> getSearchKeywordParams(String type) { return params("type", type); }

    public void clearSearchHistory(String tag, String type, NetCallback... callbacks) {
        // Posts type to the search_keyword_clear route.
        post(tag, api("search_keyword_clear"), callbacks, "type", type);
    }

    /**
     * Holds keyword and field.
     */
    public Map<String, Object> buildVideoParams(String tag, String keyWord, String field) { return params("keyword", keyWord, "field", field); }

    /**
     * Holds keyword only.
     */
    public Map<String, Object> buildStoreParams(String keyWord) { return params("keyword", keyWord); }

    /**
     * Holds using and keyword.
     */
    public Map<String, Object> buildSpecialParams(String using, String keyWord) { return params("using", using, "keyword", keyWord); }

    /**
     * Holds special_id and keyword.
     */
    public Map<String, Object> buildSpecialGoodsParams(String specialId, String keyWord) { return params("special_id", specialId, "keyword", keyWord); }

    /**
     * Holds keyword only.
     */
    public Map<String, Object> buildPopularGoodsParams(String tag, String keyWord) { return params("keyword", keyWord); }

    /**
     * params with no pairs gives an empty map.
     */
    public Map<String, Object> getTalentListParams() { return params(); }

    /**
     * Holds size only.
     */
    public Map<String, Object> getPopularListParams(String size) { return params("size", size); }

    /**
     * Also an empty map.
     */
    public Map<String, Object> getBaseParams() { return params(); }

    /** The banners of a page (key), at most count. */
    public void request(String key, int count, NetCallback... callbacks) {
        get(key, api("banner_list"), callbacks, "key", key, "count", String.valueOf(count));
    }

    /** The store page's tabs: the store categories ("data": id, name). */
    public void getStoreBar(String tag, NetCallback... callbacks) {
        get(tag, api("store_bar"), callbacks);
    }
}
