package com.welnetra.common.api;

import android.text.TextUtils;

import com.norbenia.projectframe.util.LogUtils;
import com.norbenia.projectframe.util.NetRequest.NetCallback;
import com.norbenia.projectframe.util.PhoneUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that turns call arguments into a parameter map and hands it, with one of the inherited
 * URL fields, to sendGet or sendPost. The tag or flag string is passed through unchanged. Optional
 * values are left out of the map rather than sent empty.
 */
public class ApiClient extends ServerApiClient {

    private ApiClient() {}

    private static ApiClient instance;

    /**
     * Created on the first call, and every later call returns that same object. The private
     * constructor keeps other code from making a second one.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each call returns a new, empty HashMap, so requests never share parameter state. HashMap
     * keeps no insertion order.
     */
    public Map<String, Object> newParams() { return new HashMap<>(); }

    /** A command of a live's anchor to its room, e.g. NOTALKING with status 0 (all muted) or 1 (chat open). */
    public void postCommand(String tag, String cameraId, int status, NetCallback... callbacks) {
        post(tag, api("live_command"), callbacks, "cmd", tag, "camera_id", cameraId, "status", status);
    }

    /** A live chat room's kept messages, a page at a time ("data": from, to, nickName, timestamp, content, msgtype). */
    public void getChatRecords(String tag, String userTicket, String chatRoomId, String page, String limit, NetCallback... callbacks) {
        get(tag, api("chat_records"), callbacks, "user_ticket", userTicket, "chatroom_id", chatRoomId, "page", page, "limit", limit);
    }


    public Map<String, Object> buildLockInsideUserParams(String deviceId,String lockInsideUserId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // TextUtils.isEmpty is true for both null and "", so either one leaves lock_inside_user_id
        // out.
        if (!TextUtils.isEmpty(lockInsideUserId)) params.put("lock_inside_user_id", lockInsideUserId);
        return params;
    }


    public void setDeviceProperty(
            String tag,
            String deviceId,
            String key,
            String value,
            NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The caller-chosen key is put after device_id. A key of "device_id" therefore replaces
        // deviceId in the request.
        params.put(key, value);
        sendPost(tag, updateDeviceUrl, params, callbacks);

    }
    public void fetchHomeData(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, createLockUrl, params, callback);
    }

    public Map<String, Object> buildGatewayTimeParams(String gatewayId,String deviceId, String startTime) {
        Map<String, Object> params = newParams();
        // Every key is optional here. With all three arguments empty, an empty map is returned.
        if (!TextUtils.isEmpty(gatewayId)) params.put("gateway_id", gatewayId);
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(startTime)) params.put("start_time", startTime);
        return params;
    }

    public void setCruiseMode(String tag, String deviceId, int cruise, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("cruise", cruise);
        sendPost(tag, cruiseUrl, params, callback);
    }
    public void deleteSchedule(String tag, String deviceId, int id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", deviceId);
        // type is fixed at 1 for this request.
        params.put("type", 1);
        sendPost(tag, deleteTimerVoiceUrl, params, callback);
    }

    public Map<String, Object> buildTypeTimeRangeParams(String deviceId, String type, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        // This builder uses the keys start and end. The other range builders use start_time and
        // end_time.
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(type)) params.put("type", type);
        if (!TextUtils.isEmpty(startTime)) params.put("start", startTime);
        if (!TextUtils.isEmpty(endTime)) params.put("end", endTime);
        return params;
    }

    public void setDeviceAttribute(
            String tag,
            String deviceId,
            String key,
            String value,
            NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // As in setDeviceProperty, a key of "device_id" overwrites deviceId because it is put
        // second.
        params.put(key, value);
        sendPost(tag, setDeviceUrl, params, callbacks);

    }
    public void removeById(String tag, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(tag, deleteLockPlanUrl, params, callback);
    }


    public void queryDeviceStatus(String tag, String deviceId, String cndId, String id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, dailyVideoUrl, params, callbacks);
    }
    public void setSceneDevice(String tag, String deviceId, String sceneId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("scene_id", sceneId);
        sendPost(tag, setDeviceUrl, params, callbacks);
    }




    public void fetchItemById(String flag, int id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id",id);
        sendPost(flag, deleteLiveFeedUrl, params, callback);        }

    public Map<String, Object> buildDeviceParams(String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }




    public void uploadDeviceData(String tag, String deviceId, String data, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }
    public void shareDevice(String tag, String id, String liveShare, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        // share_uid is omitted when liveShare is empty, so only device_id is sent.
        if (!PhoneUtils.isEmpty(liveShare))
            params.put("share_uid", liveShare);
        sendPost(tag, deleteDeviceShareUrl, params, callbacks);
    }

    public Map<String, Object> buildDeviceTimeParams(String id, String gatewayId, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        // With no gatewayId, id is sent as device_id. With a gatewayId, the two values change
        // places: id goes under gateway_id and gatewayId under device_id.
        if (TextUtils.isEmpty(gatewayId)) {
            params.put("device_id", id);
        } else {
            params.put("gateway_id", id);
            params.put("device_id", gatewayId);
        }
        // A start time of exactly "0" counts as absent, so "0" sends no start_time while "10"
        // sends start_time=10. The empty check runs first, so equals is only reached on a
        // non-empty value.
        if (!PhoneUtils.isEmpty(startTime)&&!startTime.equals("0")) {
            params.put("start_time", startTime);
        }
        if (!PhoneUtils.isEmpty(endTime)&&!endTime.equals("0")) {
            params.put("end_time", endTime);
        }
        return params;
    }


    public void uploadDeviceValue(String tag, String deviceId, int power, int value, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // setPdzStart receives value first and power second, the reverse of this method's
        // parameter order. Both ints are turned into decimal strings, so power 3 and value 50 pass
        // "50" then "3".
        params.put("data", CommandBuilder.setPdzStart(String.valueOf(value), String.valueOf(power)));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    public void fetchSceneById(String flag, int id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(flag, deleteMediaUrl, params, callbacks);
    }


    public void payOrder(String tag,String orderNo, String subject, PayManager.PayType type, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("order_no",orderNo);
        params.put("subject",subject);
        // Enum identity decides the endpoint. Every type except WECHAT, null included, goes to
        // aliPayUrl.
        sendGet(tag, type == PayManager.PayType.WECHAT ? wechatPayUrl:aliPayUrl, params, callbacks);
    }

    /** The user's saved payment cards ("data": list of id, brand, last4, funding). */
    public void queryPaymentCards(String tag, NetCallback... callbacks) {
        sendGet(tag, paymentCardsUrl, newParams(), callbacks);
    }

    /** Saves the card a payment-service token stands for to the user's cards. */
    public void addPaymentCard(String tag, String token, NetCallback... callbacks) {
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
        Map<String, Object> params = newParams();
        params.put("order_no", orderNo);
        params.put("card_id", cardId);
        sendPost(tag, cardPayUrl, params, callbacks);
    }

    public void uploadDeviceTime(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.setPdzStop());
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    public void setPreset(String flag, String deviceId, String sceneId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", sceneId);
        sendPost(flag, deletePresetUrl, params, callback);
    }

    public void bindGatewayDevice(String flag, String gatewayId, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("gateway_id", gatewayId);
        params.put("device_id", deviceId);
        sendGet(flag, gatewaySensorUrl, params, callback);
    }
    public void updateDeviceField(String flag, String deviceId, String field, String value, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put(field, value);
        sendPost(flag, updateLockUrl, params, callback);
    }

    public void fetchItem(String flag, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendPost(flag, deleteGroupUrl, params, callback);
    }
    public void queryMerchant(String flag, String storeId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("merchant_id", storeId);
        sendGet(flag, storeHomeUrl, params, callback);
    }

    public void setDeviceCity(String flag, String deviceId, String city, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("city", city);
        sendPost(flag, deviceTimezoneUrl, params, callbacks);

    }

    public void queryDeviceItem(String flag, String macId, String body, NetCallback callback) {
        Map<String, Object> params = newParams();
        // body is sent as device_id and macId as id, to the same endpoint deleteSchedule uses.
        params.put("device_id",body);
        params.put("id",macId);
        sendPost(flag, deleteTimerVoiceUrl, params, callback);

    }
    public void fetchRecords(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(flag, storeInfoUrl, params, callback);

    }

    public void setPrivacyPush(String flag, String deviceId, int push, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("pri_push", push);
        sendPost(flag, lockPriPushUrl, params, callback);

    }
    public void removeDevice(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, lockPasswordBaseUrl, params, callback);

    }
    public void queryDeviceSchedule(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, deviceSubNamesUrl, params, callbacks);

    }

    public void fetchDeviceTypes(String tag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(tag, videoReadUrl, params, callback);
    }

    public void registerDevice(String flag, String deviceId, String type, String pass, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The key password carries type and begin carries pass. username is added only when num is
        // non-empty.
        params.put("password", type);
        params.put("begin", pass);
        if (!PhoneUtils.isEmpty(num)) {
            params.put("username", num);
        }
        sendPost(flag, lockPasswordUrl, params, callback);
    }

    public Map<String, Object> buildDeviceTypeParams(String deviceType) {
        Map<String, Object> params = newParams();
        params.put("device_type", deviceType);
        return params;
    }

    public void shareWithUser(String flag, String userId, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        sendPost(flag, userFavourUrl, params, callback);
    }



    public void createSchedule(String flag, String id, String type, String begin, String startTime,
                               List<String> end, int times, int status, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        params.put("password", type);
        params.put("begin", begin);
        params.put("end", startTime);
        // A null list leaves cycle out, but an empty list is still sent as cycle.
        if (end != null) params.put("cycle", end);
        params.put("type", times);
        // The key type carries the times argument and the key times carries status. When that type
        // value is 2, no times key is sent at all.
        if (2 != times) params.put("times", status);
        if (!PhoneUtils.isEmpty(num)) params.put("username", num);
        sendPost(flag, lockPasswordUrl, params, callback);
    }

    public Map<String, Object> buildTypeDeviceParams(String macId, String deviceId) {
        Map<String, Object> params = newParams();
        params.put("type", macId);
        params.put("device_id", deviceId);
        return params;
    }

    public void followUser(String flag, String id, String focus, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("focus_user_id", id);
        params.put("focus", focus);
        sendPost(flag, userFocusAltUrl, params, callback);
    }
    public void updateShareItem(String flag, String deviceId, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!PhoneUtils.isEmpty(id)) params.put("id", id);
        sendPost(flag, deleteLockPasswordUrl, params, callback);
    }

    public void setQuickValue(String tag, String deviceId, String id, String quickValue, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        // The id argument is sent under the key quick, and quickValue under value.
        if (!TextUtils.isEmpty(id)) params.put("quick", id);
        if (!TextUtils.isEmpty(quickValue)) params.put("value", quickValue);
        sendGet(tag, missionUrl, params, callbacks);

    }

    public void cancelShare(String tag, String id, String shareId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", shareId);
        params.put("share_uid", id);
        sendPost(tag, removeDeviceShareUrl, params, callbacks);
    }
    public void updateTrigger(String tag, int id, String triggerTime, String body2, String byteStartIndex, int swich, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", triggerTime);
        params.put("trigger_time", body2);
        params.put("weight", byteStartIndex);
        params.put("switch", swich);
        sendPost(tag, updateLiveFeedUrl, params, callback);
    }

    public void fetchNotice(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, videoUrl, params, callback);
    }

    public void publishLiveVideo(String flag, String playUrl, String refreshType, String deviceName, int liveType, int isPrivate, String description, List<String> runtime, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("image", playUrl);
        params.put("title", refreshType);
        params.put("device_id", deviceName);
        // direction and live_type are converted to Strings by concatenation. For example, 1 is
        // sent as "1".
        params.put("direction", liveType + "");
        params.put("live_type", isPrivate + "");
        params.put("description", description);
        // A null or empty list leaves commodity_ids out entirely here, unlike updateCommodities.
        if (runtime != null && runtime.size() > 0) {
            String res = runtime.toString();
            // List.toString on a standard list gives "[a, b]", and dropping the first and last
            // character leaves "a, b". For example, ids 12 and 34 give "[12, 34]", which is sent
            // as "12, 34", with a space after each comma.
            params.put("commodity_ids", res.substring(1, res.length() - 1));
        }
        sendPost(flag, tencRoomLiveUrl, params, callback);

    }

    public void updateAlarm(String tag, int id, String triggerTime, String body1, String startTime, String endTime,
                            String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", triggerTime);
        params.put("weight", startTime);
        params.put("trigger_time", body1);
        if (!PhoneUtils.isEmpty(endTime)) params.put("switch", endTime);
        if (!PhoneUtils.isEmpty(deviceId)) params.put("play_url", deviceId);
        sendPost(tag, updateTimerVoiceUrl, params, callback);

    }

    public Map<String, Object> buildDeviceOnly(String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }

    public Map<String, Object> buildMacOrStationParams(String macId, boolean isMac) {
        Map<String, Object> params = newParams();
        // The mac form also sends the current user's id from AccountManager. The station form
        // sends macId as station_id and adds no user_id.
        if (isMac) {
            params.put("user_id", AccountManager.getInstance().getUserId());
            params.put("mac_id", macId);
        } else params.put("station_id", macId);
        return params;
    }

    public void updateTypeSwitch(String flag, int id, int value, int swich, String type, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("type", value);
        params.put("switch", swich);
        params.put("type_id", type);
        sendPost(flag, lockUserForceUrl, params, callback);
    }

    public Map<String, Object> buildUserParams(String liveShare) {
        Map<String, Object> params = newParams();
        // user_id is added only when liveShare is non-empty. Otherwise an empty map is returned.
        if (!PhoneUtils.isEmpty(liveShare)) {
            params.put("user_id", liveShare);
        }
        return params;
    }

    public void endLiveStream(String flag, String deviceName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceName);
        // Writes the device id to the debug log before the request is posted.
        LogUtils.d("执行了【结束直播】的deviceId="+deviceName);
        sendPost(flag, stopTencRoomUrl, params, callback);
    }

    public void setSwitch(String flag, String id, int value, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("switch", value);
        sendPost(flag, updateLockPlanUrl, params, callback);
    }

    public void queryUserFollow(String tag, String id, NetCallback callback) {
        Map<String, Object> params = newParams();
        if (!PhoneUtils.isEmpty(id)) params.put("user_id", id);
        sendGet(tag, checkVersionUrlPlaceholder, params, callback);
    }

    public void setSubDevice(String flag, String deviceId, String subType, String categoryId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("sub_id", subType);
        params.put("sub_name", categoryId);
        sendPost(flag, deviceSubNameUrl, params, callbacks);
    }

    public void updateSchedule(String flag, String id, int type, String begin, String end, List<String> list, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        // A type of 0 leaves lock_user_id out, so 0 can never be sent as a lock user id through
        // this method.
        if (type != 0) params.put("lock_user_id", type);
        if (!PhoneUtils.isEmpty(begin)) params.put("begin", begin);
        if (!PhoneUtils.isEmpty(end)) params.put("end", end);
        // Only a null list is dropped. An empty list is still sent as cycle, unlike
        // updateLockPlan.
        if (list != null) params.put("cycle", list);
        sendPost(flag, updateLockPlanUrl, params, callback);
    }

    public void fetchChannels(String tag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(tag, userSigUrl, params, callback);
    }

    public void registerAccount(String flag, String openId, String unionId, String nickname, String src,
                                String openType, String username, String on, String value,
                                String region, String body, String currentClientId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickname);
        params.put("profile", src);
        params.put("open_type", openType);
        params.put("zone", body);
        // open_id, union_id, nickname, profile, open_type and zone are always sent. The remaining
        // fields are added only when non-empty.
        if (!TextUtils.isEmpty(username)) params.put("username", username);
        if (!TextUtils.isEmpty(on)) params.put("code", on);
        if (!TextUtils.isEmpty(value)) params.put("password", value);
        if (!TextUtils.isEmpty(region)) params.put("regid", region);
        if (!TextUtils.isEmpty(currentClientId)) params.put("invite_code", currentClientId);
        sendPost(flag, thirdLoginUrl, params, callback);
    }



    public void updateProfile(String flag,int deviceId,  String nickname, String tel, String stationId, String entry, int channel, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", deviceId);
        if (!PhoneUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!PhoneUtils.isEmpty(tel)) params.put("tel", tel);
        if (!PhoneUtils.isEmpty(stationId)) params.put("profile", stationId);
        if (!PhoneUtils.isEmpty(entry)) params.put("finger_name", entry);
        // open_push is always sent, even when channel is 0. The text fields are only sent when
        // non-empty.
        params.put("open_push", channel);
        sendPost(flag, updateLockUserUrl, params, callback);
    }

    public void queryLevel(String flag, String id, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        sendGet(flag, runMissionUrl, params, callbacks);
    }

    public void fetchDeviceAlert(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, petUrl, params, callback);
    }

    public void setPresetName(String flag, String deviceId, int presetId, String presetName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // The preset id goes out as a decimal String, not an int. For example, 7 becomes "7".
        params.put("preset_id", String.valueOf(presetId));
        params.put("name", presetName);
        sendPost(flag, updatePresetUrl, params, callback);
    }

    public void fetchCommodities(String tag, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        sendGet(tag, missionBaseUrl, params, callbacks);
    }

    public void setPlayUrl(String flag, String deviceId, String dataParam, String playUrl, String playNumber, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(dataParam)) params.put("content", dataParam);
        if (!TextUtils.isEmpty(playUrl)) {
            // https play URLs are sent as http
            if (playUrl.startsWith("https")) {
                playUrl = playUrl.replace("https", "http");
            }
            params.put("play_url", playUrl);
        }
        if (!TextUtils.isEmpty(playNumber)) params.put("play_id", playNumber);
        sendPost(flag, playTimerVoiceUrl, params, callback);
    }

    public void updateGroup(String flag, String id, String groupName, List newDeviceIds, List delDeviceIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        if (!TextUtils.isEmpty(groupName)) params.put("group_name", groupName);
        // Null and empty lists are both skipped. The raw lists are put as they are, without
        // joining.
        if (newDeviceIds != null && !newDeviceIds.isEmpty()) params.put("new_device_ids", newDeviceIds);
        if (delDeviceIds != null && !delDeviceIds.isEmpty()) params.put("del_device_ids", delDeviceIds);
        sendPost(flag, updateGroupUrl, params, callback);
    }

    public void queryCndSub(String tag, String id, String subId, String cndId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // All three keys are optional. With every argument empty, an empty map is posted.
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

    public void clearStation(String tag, String liveShare, String id, boolean clear, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("station_id", liveShare);
        params.put("mac_id", id);
        // The boolean goes out as 1 or 0, not as true or false.
        params.put("clear", clear ? 1 : 0);
        sendPost(tag, unbindStationCameraUrl, params, callbacks);
    }



    public void shareWithPermission(String tag, String id, int value, int swich, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        // share_uid is an int here. shareDevice and cancelShare send it as a String.
        params.put("share_uid", value);
        params.put("permission", swich);
        sendPost(tag, devicePermissionUrl, params, callbacks);
    }

    public void fetchOnlineTasks(String tag, NetCallback... callbacks) {
        sendGet(tag, missionNumUrl, newParams(), callbacks);
    }

    public void requestFirmwareUpdate(String tag, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceName);
        sendPost(tag, firmwareUpdateUrl, params, callbacks);

    }

    public void updateTimedPush(String tag, int id, String triggerTime, String lockUserId, List<String> cycle,
                                String title, String content, String endTime,
                                String deviceId, int mode, int type, String duration, String url, String socketIp,
                                NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("device_id", triggerTime);
        // Only id, device_id, switch and msg_type are always present. Every other key is skipped
        // when its argument is null or empty.
        if (!TextUtils.isEmpty(lockUserId)) params.put("lock_user_id", lockUserId);
        // Only null drops cycle. An empty list is still sent.
        if (cycle != null) params.put("cycle", cycle);
        if (!TextUtils.isEmpty(content)) params.put("content", content);
        if (!TextUtils.isEmpty(title)) params.put("title", title);
        if (!TextUtils.isEmpty(endTime)) params.put("trigger_time", endTime);
        if (!TextUtils.isEmpty(deviceId)) params.put("play_url", deviceId);
        params.put("switch", mode);
        params.put("msg_type", type);
        if (!TextUtils.isEmpty(duration)) params.put("duration", duration);
        if (!TextUtils.isEmpty(url)) params.put("s_data", url);
        if (!TextUtils.isEmpty(socketIp)) params.put("replay", socketIp);
        sendPost(tag, updateTimerVoiceUrl, params, callback);
    }

    public void shareDeviceName(String tag, String id, String nickName, String originalId, int platformType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        params.put("share_username", nickName);
        // share_nickname is optional, while permission is an int and is always sent.
        if (!PhoneUtils.isEmpty(originalId)) params.put("share_nickname", originalId);
        params.put("permission", platformType);
        sendPost(tag, deviceShareUrl, params, callbacks);
    }




    public void checkVersion(String flag, String oldVersion, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("version", oldVersion);
        sendGet(flag, apkUrl, params, callback);
    }

    /** BaseContext's user entity: checkVersion's answer, which carries the logged-in user too. */
    public void getUserInfo(String flag, String oldVersion, NetCallback callback) {
        checkVersion(flag, oldVersion, callback);
    }

    public void followUserState(String flag, String id, int i, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("focus_user_id", id);
        params.put("focus", i);
        sendPost(flag, userFocusUrl, params, callback);

    }

    public void loginByUsername(String tag, String liveShare, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        sendGet(tag, thirdBindTelUrl, params, callbacks);

    }


    public void renameDevice(String tag, String deviceId, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        sendPost(tag, setDeviceUrl, params, callbacks);
    }

    public void registerUser(String flag, String liveShare, String id, String password, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        params.put("code", id);
        params.put("password", password);
        params.put("zone", num);
        sendPost(flag, forgetPassUrl, params, callback);
    }

    public void fetchLockStatus(String tag, String deviceId, NetCallback callback) {
        final Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendPost(tag, liveShareUrl, params, callback);
    }

    public void updateUserProfile(String flag, String stationId, String entry, String bssid, NetCallback callback) {
        Map<String, Object> params = newParams();

        // All three fields are optional, so an empty map may be posted.
        if (!TextUtils.isEmpty(stationId)) params.put("profile", stationId);
        if (!TextUtils.isEmpty(entry)) params.put("nickname", entry);
        if (!TextUtils.isEmpty(bssid)) params.put("regid", bssid);

        sendPost(flag, updateUserUrl, params, callback);
    }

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



    public void queryDeviceInfo(String tag, String macId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id",macId);
        sendGet(tag, awakeLockUrl, params, callback);
    }

    /** An NVR's channel count (channel_num) and play states (play_status, one character a channel, '1' plays). */
    public void queryNvrInfo(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, nvrInfoUrl, params, callback);
    }

    public void changePassword(String flag, String dataParam, String newPassword, String password, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("old", dataParam);
        params.put("pass", newPassword);
        params.put("repass", password);
        sendPost(flag, resetPassUrl, params, callback);
    }

    public void queryDeviceTask(String tag, String name, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", name);
        sendGet(tag, deviceDetailUrl, params, callbacks);
    }

    public void queryDeviceSetting(String tag, String name, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", name);
        sendGet(tag, lockUrl, params, callback);

    }

    public void setChatTip(String flag, String mChatGroupId, int commodityId, int i, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("chat_group_id", mChatGroupId);
        params.put("commodity_id", commodityId);
        params.put("tip_status", i);
        sendPost(flag, tencRoomNotifyUrl, params, callback);
    }

    public Map<String, Object> getUserParams() {
        // Passing null skips group_id, so the map holds only user_id.
        return buildUserGroupParams(null);
    }

    public void updateDeviceInfo(String tag, String liveShare, String lastId, String name, String deviceId,
                                 String profile, String platformType, String newParentId, String lockInsideUserId,
                                 String number, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", liveShare);
        params.put("lock_inside_user_id", lastId);
        // device_id and lock_inside_user_id are always sent. The rest are added only when
        // non-empty, and open_push is a String here, unlike the int in updateProfile.
        if (!TextUtils.isEmpty(name)) params.put("nickname", name);
        if (!TextUtils.isEmpty(deviceId)) params.put("tel", deviceId);
        if (!TextUtils.isEmpty(profile)) params.put("profile", profile);
        if (!TextUtils.isEmpty(platformType)) params.put("open_push", platformType);
        if (!TextUtils.isEmpty(newParentId)) params.put("type", newParentId);
        if (!TextUtils.isEmpty(lockInsideUserId)) params.put("type_id", lockInsideUserId);
        if (!TextUtils.isEmpty(number)) params.put("name", number);
        sendPost(tag, lockUserUrl, params, callback);
    }


    public void updateCommodities(String tag, String id, List commodityIds,  NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        if (commodityIds != null && commodityIds.size() > 0) {
            String res = commodityIds.toString();
            // Same bracket stripping as in publishLiveVideo: a list of 5 and 9 is sent as "5, 9".
            // A null or empty list does not drop the key. It sends "0" instead.
            params.put("commodity_ids", res.substring(1, res.length()-1));
        }
        else{
            // This is the only list builder here that sends a placeholder for an empty list rather
            // than omitting the key.
            params.put("commodity_ids", "0");

        }
        // Writes the endpoint to the debug log on every call.
        LogUtils.d("URL===="+updateTencRoomUrl);
        sendPost(tag, updateTencRoomUrl, params, callback);

    }




    public Map<String, Object> buildUserGroupParams(String groupId) {
        Map<String, Object> params = newParams();
        // The user id is always sent as a String here, through concatenation.
        // buildMacOrStationParams puts the value exactly as getUserId returns it.
        params.put("user_id", "" + AccountManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        return params;
    }

    public void registerByUsername(String tag, String liveShare, String id, String regid, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        params.put("password", id);
        params.put("zone", num);
        // regid is added only when it is non-empty.
        if (!TextUtils.isEmpty(regid)) {
            params.put("regid",regid);
        }
        sendPost(tag, loginUrl, params, callback);
    }

    public void submitIdVerification(String flag, String liveShare, String id, String idNum, String num, String currentClientId, String regid, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel", liveShare);
        params.put("name", id);
        params.put("id_num", idNum);
        params.put("id_front", num);
        params.put("id_back", currentClientId);
        params.put("id_hold", regid);
        sendPost(flag, userAuthUrl, params, callback);
    }

    public void sendSmsCode(String flag, String liveShare, String zone, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel",liveShare);
        params.put("zone",zone);
        sendGet(flag, smsSendUrl, params, callback);

    }

    public void fetchUserInfo(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendPost(flag, logoutUrl, params, callback);
    }

    public void updateUserInfo(String tag, String profile, String nickname, String regid, NetCallback callback) {
        Map<String, Object> params = newParams();
        // Every field is optional, as in updateUserProfile. With all three empty, an empty map is
        // posted.
        if (!TextUtils.isEmpty(profile)) params.put("profile", profile);
        if (!TextUtils.isEmpty(nickname)) params.put("nickname", nickname);
        if (!TextUtils.isEmpty(regid)) params.put("regid", regid);
        sendPost(tag, updateUserUrl, params, callback);
    }


    public void queryDeviceType(String tag, String liveShare, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(liveShare)) {
            params.put("device_id", liveShare);
        }
        // device_type is always sent, while device_id is added only when non-empty.
        params.put("device_type", deviceName);
        sendGet(tag, missionConditionUrl, params, callbacks);

    }

    public void verifyCode(String flag, String liveShare, String id, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        params.put("code", id);
        params.put("zone", num);
        sendPost(flag, resetUsernameUrl, params, callback);

    }

    public void queryDeviceByRef(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, lockUserUrl, params, callback);
    }

    public void queryDeviceList(String tag, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceName);
        sendGet(tag, gatewayDeviceUrl, params, callbacks);
    }

    public void queryDeviceData(String tag, String name, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", name);
        sendGet(tag, offlineDeviceUrl, params, callbacks);

    }

    public void verifySms(String flag, String liveShare, String id, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("tel", liveShare);
        params.put("code",id);
        params.put("zone",num);
        sendGet(flag, smsVerifyUrl, params, callback);
    }

    public Map<String, Object> buildSensorParams(String id, int i, String sensorId) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        params.put("type", i);
        // type is always present. sensor_id is added only when sensorId is non-empty.
        if (!PhoneUtils.isEmpty(sensorId))
            params.put("sensor_id", sensorId);
        return params;
    }
    public void setWeight(String flag, String id, String dataValue, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", id);
        params.put("weight", dataValue);
        sendPost(flag, petFeedUrl, params, callback);

    }

    public Map<String, Object> buildTypeParams(String deviceName, int playType) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceName);
        params.put("type", playType);
        return params;
    }


    public Map<String, Object> buildSensorQuery(String liveShare, String macId) {
        Map<String, Object> params = newParams();
        params.put("device_id", liveShare);
        // sensor_id is added only when macId is non-empty.
        if (!PhoneUtils.isEmpty(macId))
            params.put("sensor_id", macId);
        return params;
    }


    public Map<String, Object> addMusic(String flag, String deviceId, String id, String time, String url, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("name", id);
        params.put("time", time);
        params.put("url", url);
        // The fixed type 2 marks every entry added through this method.
        params.put("type", 2);
        sendPost(flag, addMusicUrl, params, callback);
        // Returns the same map that was handed to sendPost, including the fixed type 2.
        return params;
    }
    public void setDeviceStatus(String tag, String id, String fieldName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", id);
        params.put("status", fieldName);
        sendPost(tag, deviceShareUpdateUrl, params, callbacks);

    }
    public Map<String, Object> buildDataParams(String deviceId, String data) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        return params;
    }
    public Map<String, Object> playMusic(String flag, int type, NetCallback callback) {
        Map<String, Object> params = newParams();
        // The music id is sent under music_id, and the map that was posted is returned.
        params.put("music_id", type);
        sendPost(flag, deleteMusicUrl, params, callback);
        return params;
    }



    public void updateDevice(String flag, String deviceId, String dataParam, String dataValue,
                             String stampValue, String name, int data, String stamp, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("device_name", dataValue);
        // device_id and device_name are always sent. gateway_id, device_type, scene_id and home
        // only when non-empty.
        if (!TextUtils.isEmpty(dataParam)) {
            params.put("gateway_id", dataParam);
        }
        if (!TextUtils.isEmpty(stampValue)) params.put("device_type", stampValue);
        if (!TextUtils.isEmpty(name)) params.put("scene_id", name);
        // A data value of 0 leaves cate_type out.
        if (data != 0) params.put("cate_type", data);
        if (!TextUtils.isEmpty(stamp)) params.put("home", stamp);
        sendPost(flag, deviceUrl, params, callbacks);
    }

    public void setDeviceData(String flag, String deviceId, String data, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", data);
        sendGet(flag, deviceGetStatusUrl, params, callbacks);
    }

    public Map<String, Object> updateMusic(String flag, int type, String name, String number, String health, NetCallback callback) {
        Map<String, Object> params = newParams();
        // music_id is always sent. The name, time and url keys appear only when the matching
        // argument is non-empty.
        params.put("music_id", type);
        if (!PhoneUtils.isEmpty(name)) params.put("name", name);
        if (!PhoneUtils.isEmpty(number)) params.put("time", number);
        if (!PhoneUtils.isEmpty(health)) params.put("url", health);
        sendPost(flag, updateMusicUrl, params, callback);
        return params;
    }
    public void addTimedTask(String tag, String name, String normalValue, String warningValue, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", name);
        params.put("trigger_time", normalValue);
        params.put("weight", warningValue);
        // switch is always sent as 1 when the task is created.
        params.put("switch", 1);
        sendPost(tag, liveFeedUrl, params, callback);
    }
    public void fetchSettings(String tag, NetCallback... callbacks) {
        sendGet(tag, qcloudInfoUrl, newParams(), callbacks);
    }

    public void saveScene(String s, String sceneId, String deviceName, List<String> devices, int sceneType, String type, String bitDefault, int scene, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // Without a non-empty sceneId, no id key is sent. name, directions, switch, icon, quick
        // and type are always put, even when null.
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", deviceName);
        params.put("directions", devices);
        params.put("switch", sceneType);
        params.put("icon",type);
        params.put("quick",bitDefault);
        params.put("type",scene);
        sendPost(s, missionBaseUrl, params, callbacks);

    }

    public void addAlarmTask(String tag, String name, String triggerValue, String body, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id",name);
        params.put("trigger_time",triggerValue);
        params.put("weight",body);
        // type is fixed at 1 for tasks added here.
        params.put("type",1);
        sendPost(tag, timerVoiceUrl, params, callback);

    }

    public void queryDeviceScene(String tag, String name, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", name);
        sendGet(tag, firmwareProcessUrl, params, callbacks);
    }
    public void saveScenePreset(String tag, String sceneId, String deviceName, List<String> devices, String period, int periodType, List<String> times, int sceneType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // As in saveScene, id is added only for a non-empty sceneId.
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", deviceName);
        params.put("directions", devices);
        params.put("trigger_time", period);
        params.put("repeat", periodType);
        // An empty or null times list leaves cycle out. directions is put even when devices is
        // null.
        if (times!= null && times.size() > 0)
            params.put("cycle", times);
        params.put("type",sceneType);

        sendPost(tag, missionBaseUrl, params, callbacks);
    }


    public void updateLockPlan(String flag, String deviceId, int type, String begin, String end, List<String> cycle, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("lock_user_id", type);
        params.put("begin", begin);
        params.put("end", end);
        // Both null and empty lists drop cycle, unlike updateSchedule, which still sends an empty
        // list.
        if (cycle != null && !cycle.isEmpty()) params.put("cycle", cycle);
        sendPost(flag, lockPlanUrl, params, callback);
    }

    public void queryDeviceCalls(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, firmwareCheckUrl, params, callbacks);
    }

    public void saveConditionScene(String s, String sceneId, String deviceName, List<String> devices, List<String> conditions, String period, List<String> times, String sceneType, String sceneWay, String begin, String end, String type, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        params.put("name", deviceName);
        // directions, conditions and cycle are each dropped when their list is null or empty. The
        // remaining keys are always put.
        if (devices!= null && devices.size() > 0)
        params.put("directions", devices);
        if (conditions!= null && conditions.size() > 0)
        params.put("conditions", conditions);
        params.put("repeat",period);
        if (times!= null && times.size() > 0)
        params.put("cycle", times);
        params.put("type",sceneType);

        params.put("whole",sceneWay);
        params.put("begin_time",begin);
        params.put("end_time",end);
        params.put("fulfill",type);
        sendPost(s, missionBaseUrl, params, callbacks);

    }

    public void updatePreset(String flag, String dataParam, int name, String deviceName, String presetName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", dataParam);
        // The int argument is sent as a String preset_id, as in setPresetName.
        params.put("preset_id", String.valueOf(name));
        params.put("name", deviceName);
        params.put("pic", presetName);
        sendPost(flag, presetListUrl, params, callback);
    }

    public void startDeviceSwitch(String tag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // switch is fixed at 1 and sent as a GET query.
        params.put("switch", 1);
        sendGet(tag, liveFeedUrl, params, callback);

    }


    public void saveDeviceScene(String s, String sceneId, List<String> devices, List<String> conditions, String busDevice, String busId, int busType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("id", sceneId);
        }
        // Both lists are skipped when null or empty. device_id, gateway_id and value are always
        // put.
        if (devices!= null && devices.size() > 0)
            params.put("directions", devices);
        if (conditions!= null && conditions.size() > 0)
            params.put("conditions", conditions);
        params.put("device_id",busDevice);
        // gateway_id takes busId and device_id takes busDevice. value carries the int busType.
        params.put("gateway_id",busId);
        params.put("value",busType);
        sendPost(s, missionBaseUrl, params, callbacks);

    }

    public void createGroup(String flag, String deviceName, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("group_name", deviceName);
        sendPost(flag, groupUrl, params, callback);
    }

    public void queryUserItem(String flag, String homeId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("user_id", homeId);
        sendGet(flag, userFollowsUrl, params, callback);
    }

    public void setSwitchById(String tag, String deviceName, String sceneId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("switch",deviceName);
        params.put("id",sceneId);
        sendPost(tag, missionBaseUrl, params, callbacks);
    }

    public void queryChatGroup(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("chat_group_id", deviceId);
        sendPost(flag, roomViewUrl, params, callback);
    }

    public void fetchCameraList(String tag, NetCallback... callbacks) {
        sendGet(tag, gatewayUrl, newParams(), callbacks);
    }


    public void fetchNotificationSettings(String tag, NetCallback... callbacks) {
        sendGet(tag, pushShareUrl, newParams(), callbacks);
    }

    public void publishVideo(String flag, String runtime, String deviceId, List<String> playUrl, String thumbUrl, String hlsUrl, String userId,
                             String body3, int type, int fileType, String page, String text,
                             String replay, NetCallback callback) {
        Map<String, Object> params = newParams();

        params.put("device_id", runtime);
        // device_id, play_url, type and msg_type are always put. Every other key needs a non-empty
        // argument.
        if (!TextUtils.isEmpty(deviceId)) params.put("lock_user_id", deviceId);
        if (playUrl !=null && !playUrl.isEmpty())params.put("cycle",playUrl);
        if (!TextUtils.isEmpty(hlsUrl)) params.put("content", hlsUrl);
        if (!TextUtils.isEmpty(thumbUrl)) params.put("title", thumbUrl);
        if (!TextUtils.isEmpty(userId)) params.put("trigger_time", userId);
        params.put("play_url", body3);
        params.put("type", type);
        params.put("msg_type", fileType);
        if (!TextUtils.isEmpty(text)) params.put("s_data", text);
        if (!TextUtils.isEmpty(page)) params.put("duration", page);
        if (!TextUtils.isEmpty(replay)) params.put("replay", replay);
        sendPost(flag, timerVoiceBaseUrl, params, callback);

    }

    public Map<String, Object> buildGroupParams(String groupId) {
        Map<String, Object> params = newParams();
        // group_id is added only when non-empty. Otherwise an empty map is returned.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("group_id", groupId);
        }
        return params;
    }
    public void unbindDevice(String tag, NetCallback... callbacks) {
        sendGet(tag, unbindInfoUrl, newParams(), callbacks);
    }

    public void queryHomeDevices(String tag, NetCallback callback) {
        sendGet(tag, musicUrl, newParams(), callback);
    }

    public void queryHistory(String tag, String deviceId, Long startTime, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // A null startTime is still put under start_time, since HashMap accepts null values.
        params.put("start_time", startTime);
        sendGet(tag, videoListsUrl, params, callbacks);

    }

    public void fetchUserSettings(String tag, NetCallback callback) {
        sendGet(tag, userAuthInfoUrl, newParams(), callback);
    }


    public Map<String, Object> buildLevelParams(String level) {
        Map<String, Object> params = newParams();
        // level is added only when non-empty. Otherwise an empty map is returned.
        if (!TextUtils.isEmpty(level)) {
            params.put("level", level);
        }
        return params;
    }

    public void queryDeviceTimeline(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        if (!PhoneUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        sendPost(tag, readVideoUrl, params, callbacks);
    }

    public void blockUser(String tag, String id, int value, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("block_user_id", id);
        params.put("block", value);
        sendPost(tag, blockUserUrl, params, callback);
    }

    public Map<String, Object> buildRecommendParams(String level, String login) {
        Map<String, Object> params = newParams();
        // At most one key is sent, and recommend wins. focus is used only when level is null or
        // empty. If both are empty, the map is empty.
        if(!TextUtils.isEmpty(level)){
            params.put("recommend",level);
        }
        else if (!TextUtils.isEmpty(login)) {
            params.put("focus",login);
        }
        return params;
    }

    public void registerWithCode(String flag, String liveShare, String id, String liveType, String zone, String inviteCode, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        params.put("password", id);
        params.put("code", liveType);
        params.put("zone", zone);
        // invite_code is added only when inviteCode is non-empty.
        if (!TextUtils.isEmpty(inviteCode)) params.put("invite_code", inviteCode);
        sendPost(flag, registerUrl, params, callback);

    }

    public void clearDeviceData(String tag, String deviceId, boolean clear, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // true is sent as 1 and false as 0.
        params.put("clear",clear ? 1 : 0);
        sendPost(tag, unbindDeviceUrl, params, callbacks);
    }

    public Map<String, Object> buildSwitchParams(String deviceId, String swich) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // switch is optional, while device_id is always present.
        if (!PhoneUtils.isEmpty(swich)) params.put("switch", swich);
        return params;
    }
    public void setPresetStatus(String tag, String deviceId, String presetId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("preset_id", presetId);
        sendPost(tag, runPresetUrl, params, callback);
    }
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
        params.put("shot_id", shotIds);
        sendPost(tag, deleteCameraShotUrl, params, callback);
    }

    public void queryDevicePlan(String flag, NetCallback callback) {
        Map<String, Object> params = newParams();
        sendGet(flag, cloudOrderFlowsUrl, params, callback);
    }

    public void queryGroupDevices(String flag, List<String> groupIds, NetCallback callback) {
        Map<String, Object> params = newParams();
        // The whole list is put as one value, and a null list is put as null.
        params.put("group_ids", groupIds);
        sendPost(flag, groupSeqUrl, params, callback);
    }

    public void queryHomeInfo(String tag, NetCallback... callbacks) {
        sendGet(tag, bindStatusUrl, newParams(), callbacks);
    }

    public void queryDeviceByDevice(String flag, String deviceId, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(flag, tencRoomCommoditiesUrl, params, callback);

    }

    public Map<String, Object> buildAccountParams(String liveShare) {
        Map<String, Object> params = newParams();
        params.put("account", liveShare);
        return params;
    }

    public void bindThirdParty(String tag, String openId, String openType, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        // Only the exact, case-sensitive string "wx" selects wx_union_id. Any other openType, null
        // included, sends the id as qq_open_id.
        if ("wx".equals(openType)) {
            params.put("wx_union_id", openId);
        } else {
            params.put("qq_open_id", openId);
        }
        sendPost(tag, checkInviteUrl, params, callbacks);
    }
    public void queryUserAuth(String flag, NetCallback callback) {
        sendGet(flag, activeTencRoomUrl,newParams(),callback);
    }

    public void shareBellPush(String tag, String liveShare, int value, int swich, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", liveShare);
        // share_uid is an int here, as in shareWithPermission.
        params.put("share_uid", value);
        params.put("bell_push", swich);
        sendPost(tag, deviceShareBellUrl, params, callbacks);
    }

    public void queryZone(String flag, String liveShare, String num, NetCallback callback) {
        Map<String, Object> params = newParams();
        params.put("username", liveShare);
        params.put("zone", num);
        sendGet(flag, checkUsernameUrl, params, callback);
    }

    public Map<String, Object> buildTypeRangeParams(String deviceId, String triggerType, String startTime, String endTime) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // device_id is always put. type is added only when triggerType is non-empty.
        if (!PhoneUtils.isEmpty(triggerType))
            params.put("type", triggerType);
        // Same rule as buildDeviceTimeParams: an empty start time or one of exactly "0" leaves
        // start_time out.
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
        sendGet(tag, api("share_code"), params, callbacks);
    }

    /** Replaces the device's share code inviteCode with a new one (data.invite_code). */
    public void updateInviteCode(String tag, String inviteCode, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("invite_code", inviteCode);
        sendPost(tag, api("share_code"), params, callbacks);
    }

    /** What a share code shares: the sharer (username, image) and the device (device_id, device_name). */
    public void getShareDevice(String tag, String code, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("invite_code", code);
        sendGet(tag, api("share_code_info"), params, callbacks);
    }

    /** Takes the device a share code shares into the user's devices, under deviceName. */
    public void addShareDevice(String tag, String code, String deviceName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("invite_code", code);
        params.put("device_name", deviceName);
        sendPost(tag, api("share_code_accept"), params, callbacks);
    }

    /** The request of the list of users a device is shared with (device_user_list). */
    public Map<String, Object> getInvitingListParams(String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        return params;
    }

    /** Ends the share invite_id of a device (the owner takes it back). */
    public void cancelInvite(String tag, String inviteId, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("id", inviteId);
        sendPost(tag, api("share_code_cancel"), params, callbacks);
    }

    /** A camera's alarm messages, page by page, newest first (data.videos). */
    public void getAlertMsgList(String tag, String page, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("page", page);
        if (!PhoneUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        sendGet(tag, videoUrl, params, callbacks);
    }

    /** The request of a camera's alarms on one day (yyyy-MM-dd, the phone's time zone). */
    public Map<String, Object> buildAlarmListParams(String day, String deviceId) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        try {
            long start = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(day).getTime() / 1000;
            params.put("start", start);
            params.put("end", start + 24 * 3600 - 1);
        } catch (java.text.ParseException e) {
            LogUtils.e(e.toString());
        }
        return params;
    }

    /** Marks the alarm messages ids (comma separated) read. */
    public void markAlertRead(String tag, String ids, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("ids", ids);
        sendPost(tag, readVideoUrl, params, callbacks);
    }

    /** Deletes the alarm messages ids (comma separated). */
    public void deleteAlertMsg(String tag, String ids, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("ids", ids);
        sendPost(tag, api("delete_video"), params, callbacks);
    }

    /** What a camera tells of itself for the device information page (DevType, DeviceNum, SystemVersion, WifiName...). */
    public void getDeviceInfo(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.actionJson("GET_DEVICE_INFO"));
        sendGet(tag, deviceGetStatusUrl, params, callbacks);
    }

    /** Turns a camera's picture: reverse 1 upright, 3 upside down. */
    public void setCameraFlip(String tag, String deviceId, int reverse, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("reverse", reverse);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    /** Turns a camera's alarm pushes on ("1") or off ("0"). */
    public void setJpushStatus(String tag, String status, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("state_push", status);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    /** Sets the camera's clock to the phone's (data.info tells how it went). */
    public void syncTime(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.buildSingleField("SET_SYNC_TIME", "time", System.currentTimeMillis() / 1000));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** Whether the camera's live video is shared (data.share_status "1") and how many watch (data.room_num). */
    public void getLiveShareStatus(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        sendGet(tag, liveShareUrl, params, callbacks);
    }

    /** Shares the camera's live video ("1") or stops sharing it ("0"). */
    public void setShareStatus(String tag, String deviceId, String status, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("share_status", status);
        sendPost(tag, liveShareUrl, params, callbacks);
    }

    /** Has the camera play its TF card file fileName as a stream (the answer's fileurl). */
    public void requestPlayback(String tag, String deviceId, String fileName, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.buildSingleField("SET_TF_PLAYBACK", "file", fileName));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** Ends the camera's TF card stream. */
    public void stopTask(String tag, String deviceId, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        params.put("data", CommandBuilder.actionJson("SET_TF_PLAYBACK_STOP"));
        sendPost(tag, deviceSetStatusUrl, params, callbacks);
    }

    /** The videos shown to everyone (live_list), a page of them. */
    public void requestVideoList(String tag, int page, NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("page", page);
        sendGet(tag, liveListUrl, params, callbacks);
    }

    public void setDeviceMultiParam(String tag, String deviceId, String key1,String value1,
                                    String key2,String value2,String key3,String value3,NetCallback... callbacks) {
        Map<String, Object> params = newParams();
        params.put("device_id", deviceId);
        // Keys are written in order, so a repeated key keeps the last value. A key of "device_id"
        // replaces deviceId.
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        sendPost(tag, updateDeviceUrl, params, callbacks);
    }

    // ------------------------------------------------------------------ older live/mall/mine
    // The requests of the older screens (live/, mall/, mine/), on this server's URLs.

    /** This server's URL of an older route (the older screens' list requests name one). */
    public String olderApi(String name) { return api(name); }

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
        return params("user_id", userId, "type", type, "kind", kind);
    }

    public Map<String, Object> getFollowListParams(String userId, String type, String kind) {
        return getFansFollowParams(userId, type, kind);
    }

    public Map<String, Object> getPersonalPageParams(String userId) { return params("user_id", userId); }

    /** The user's records: type "1" lives, "2" videos; mine is "1" for the user's own list. */
    public Map<String, Object> buildVideoListParams(String type, boolean mine) {
        return params("type", type, "mine", mine ? "1" : "0");
    }

    public Map<String, Object> getVideoListParams(String type, boolean mine) { return buildVideoListParams(type, mine); }

    public void deleteVideo(String tag, String videoId, String id, NetCallback... callbacks) {
        post(tag, api("video_delete"), callbacks, "video_id", videoId, "id", id);
    }

    /** Ends (status "1") the live of a device. */
    public void switchDeviceLive(String tag, String macId, String status, NetCallback... callbacks) {
        post(tag, api("device_live_switch"), callbacks, "mac_id", macId, "status", status);
    }

    public void applyOpenStore(String tag, String logo, String name, String desc, String address, NetCallback... callbacks) {
        post(tag, api("apply_store"), callbacks, "logo", logo, "name", name, "desc", desc, "address", address);
    }

    /** Follows (focus "1") or unfollows another user. */
    public void follow(String tag, String userId, String followId, String status, String focus, String type, NetCallback... callbacks) {
        post(tag, userFocusUrl, callbacks, "focus_user_id", followId, "focus", focus);
    }

    public void updateUserInfo(String tag, String nickname, String age, String sex, String profile, NetCallback... callbacks) {
        post(tag, updateUserUrl, callbacks, "nickname", nickname, "age", age, "sex", sex, "profile", profile);
    }

    public void realNameAuthen(String tag, String idNumber, String name, String idImage, NetCallback... callbacks) {
        post(tag, userAuthUrl, callbacks, "name", name, "id_num", idNumber, "id_front", idImage, "id_back", idImage, "id_hold", idImage);
    }

    /** The logged-in seller's store ("data": the store, its goods counts and share texts). */
    public void getStoreInfo(String tag, NetCallback... callbacks) {
        get(tag, api("store_detail"), callbacks);
    }

    public Map<String, Object> getStoreUserParams(String storeId) { return params("store_id", storeId); }

    /** Sets one field (type: seller_name, introl, mobile, seller_cover, ...) of the store. */
    public void request(String tag, String sellerId, String labelId, String type, String content, NetCallback... callbacks) {
        post(tag, api("store_save"), callbacks, "seller_id", sellerId, type, content);
    }

    /** Saves the whole store form. */
    public void request(String tag, String sellerId, String labelId, String logo, String name, String desc, String mobile,
                        String fromAddress, String cityCode, String lon, String lat, String addressDetail, String address,
                        NetCallback... callbacks) {
        post(tag, api("store_save"), callbacks, "seller_id", sellerId, "seller_label_id", labelId, "logo", logo,
                "seller_name", name, "introl", desc, "mobile", mobile, "from_address", fromAddress,
                "city_code", cityCode, "lng", lon, "lat", lat, "address", addressDetail, "locate_address", address);
    }

    /** Saves the store's publicity pictures (URLs joined by "||") under type, with the cover. */
    public void saveStoreInfo(String tag, String storeId, String head, String type, String images, NetCallback... callbacks) {
        post(tag, api("store_save"), callbacks, "seller_id", storeId, "seller_cover", head, type, images);
    }

    public void getImageList(String tag, String storeId, NetCallback... callbacks) {
        get(tag, api("store_images"), callbacks, "seller_id", storeId);
    }

    /** Adds (goodsId "") or edits a goods item of the seller's store. */
    public void saveGoods(String tag, String goodsId, String name, String categoryId, String skuJson, String sign,
                          String videoId, String detail, String images, String cover, NetCallback... callbacks) {
        post(tag, api("goods_save"), callbacks, "goods_id", goodsId, "name", name, "category_id", categoryId,
                "sku", skuJson, "sign", sign, "video_id", videoId, "detail", detail, "images", images, "cover", cover);
    }

    public void getGoodsDetail(String tag, String goodsId, NetCallback... callbacks) {
        get(tag, api("goods_detail"), callbacks, "goods_id", goodsId);
    }

    // The older live screens: a live opens on the live routes (live_type "1" from the phone, "0"
    // from a camera) and ends there; comments, replays and search words on this server too.

    public void getLiveUrl(String tag, String title, String cover, String address, String password, int groupId,
                           String goodsIds, NetCallback... callbacks) {
        post(tag, tencRoomLiveUrl, callbacks, "live_type", "1", "title", title, "image", cover, "address", address,
                "video_pwd", password, "group_id", String.valueOf(groupId), "commodity_ids", goodsIds);
    }

    public void startLive(String tag, String deviceId, String cover, String title, int groupId, String goodsIds,
                          String address, String password, NetCallback... callbacks) {
        post(tag, tencRoomLiveUrl, callbacks, "live_type", "0", "device_id", deviceId, "title", title, "image", cover,
                "address", address, "video_pwd", password, "group_id", String.valueOf(groupId), "commodity_ids", goodsIds);
    }

    public void saveLive(String tag, String deviceId, String cover, String title, int groupId, String goodsIds,
                         String address, String password, NetCallback... callbacks) {
        startLive(tag, deviceId, cover, title, groupId, goodsIds, address, password, callbacks);
    }

    /** The user's last live settings (title, cover) to start from. */
    public void getLastPushInfo(String tag, String type, NetCallback... callbacks) {
        get(tag, api("last_push_info"), callbacks, "type", type);
    }

    public void setVideoPwd(String tag, String liveId, String password, NetCallback... callbacks) {
        post(tag, api("video_pwd"), callbacks, "device_id", liveId, "video_pwd", password);
    }

    /** op "del": the ended live is not kept. */
    public void manageLiveVideo(String op, String liveId, NetCallback... callbacks) {
        post(op, api("video_record"), callbacks, "op", op, "video_id", liveId);
    }

    /** op "save": the ended live is kept as a video of the user. */
    public void manageLiveRecord(String op, String liveId, String views, NetCallback... callbacks) {
        post(op, api("video_record"), callbacks, "op", op, "video_id", liveId, "view_number", views);
    }

    public void getVideoInfo(String tag, String id, NetCallback... callbacks) {
        get(tag, api("video_info"), callbacks, "video_id", id);
    }

    public void getBindGoodsList(String tag, String liveId, NetCallback... callbacks) {
        get(tag, tencRoomCommoditiesUrl, callbacks, "device_id", liveId);
    }

    public Map<String, Object> getCommentListParams(String tag, String liveId) { return params("video_id", liveId); }

    public void postComment(String tag, String liveId, String type, String content, String replyTo, NetCallback... callbacks) {
        post(tag, api("comment_add"), callbacks, "video_id", liveId, "type", type, "content", content, "reply_to", replyTo);
    }

    public void saveChat(String tag, String macId, String liveId, String userName, String content, String time, String from,
                         String to, NetCallback... callbacks) {
        post(tag, api("comment_add"), callbacks, "video_id", liveId, "type", "1", "content", content);
    }

    public void liveHeartbeat(String tag, String liveId, String clientId, NetCallback... callbacks) {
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
        post(tag, api("video_save"), callbacks, "id", id, "title", title, "url", url, "cover", cover, "duration", duration,
                "status", status);
    }

    public Map<String, Object> getSearchKeywordParams(String type) { return params("type", type); }

    public void clearSearchHistory(String tag, String type, NetCallback... callbacks) {
        post(tag, api("search_keyword_clear"), callbacks, "type", type);
    }

    public Map<String, Object> buildVideoParams(String tag, String keyWord, String field) { return params("keyword", keyWord, "field", field); }

    public Map<String, Object> buildStoreParams(String keyWord) { return params("keyword", keyWord); }

    public Map<String, Object> buildSpecialParams(String using, String keyWord) { return params("using", using, "keyword", keyWord); }

    public Map<String, Object> buildSpecialGoodsParams(String specialId, String keyWord) { return params("special_id", specialId, "keyword", keyWord); }

    public Map<String, Object> buildPopularGoodsParams(String tag, String keyWord) { return params("keyword", keyWord); }

    public Map<String, Object> getTalentListParams() { return params(); }

    public Map<String, Object> getPopularListParams(String size) { return params("size", size); }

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
