/*
 * Builds the app server's endpoint addresses from one root address, sends GET and POST requests
 * through NetRequest with the stored login token added, and turns each answer into an
 * ApiResult.ResultCode. setServer fills the URL fields from the root, so it must run before any
 * field is read; the constructor does this, and init or a later setServer call rebuilds them all.
 * Request helpers pass key/value pairs through params, then withToken, then NetRequest with the
 * caller's callbacks. When a callback gets its NetEntity, resultOf classifies it, and
 * deliverResult and its same-behaving aliases hand the result to an OnFinishListener.
 */
package com.welnetra.common.api;

import com.norbenia.projectframe.ApiResult;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.bean.NetEntity;
import com.norbenia.projectframe.bean.NetResultType;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.NetRequest;
import com.norbenia.projectframe.util.NetRequest.NetCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The app server's URLs and the requests ApiClient inherits. Every URL lies under one server
 * address, read from the system property {@value #SERVER_PROPERTY} (default
 * {@value #DEFAULT_SERVER}), so runs and tests can point the app at a stand-in server:
 * requests go to &lt;server&gt;/api/&lt;name&gt;, web pages to &lt;server&gt;/h5/&lt;page&gt;.
 * GET requests send their parameters as a query, POST requests as a JSON object body; the
 * logged-in user's token is added to both as "token". The server answers
 * {"code":200,"msg":"...","data":...}; code {@value #SUCCESS_CODE} means success.
 */
public class ServerApiClient {

    /**
     * Read once by the constructor and again by init; changing the property later has no effect
     * until one of them runs.
     */
    public static final String SERVER_PROPERTY = "welnetra.server";
    /**
     * Used when the property is unset, empty or only whitespace; it carries no trailing slash, so
     * baseUrl gets exactly one.
     */
    public static final String DEFAULT_SERVER = "http://api-iot.devicecloud.example";
    /**
     * resultOf compares the answer's "code" with the text form of this value, "200".
     */
    public static final int SUCCESS_CODE = 200;

    /**
     * Told the outcome of a request, with the server's message in code.getMessage().
     */
    public interface OnFinishListener {
        /**
         * Called once per delivered answer, on whatever thread calls deliverResult or one of its
         * aliases.
         */
        void onFinish(ApiResult.ResultCode code);
    }

    /**
     * The same listener under the name some screens implement (onExec).
     */
    public interface OnCodeExecListener extends OnFinishListener {
        /**
         * The only method an implementer has to write; the inherited onFinish forwards to it.
         */
        void onExec(ApiResult.ResultCode code);

        /**
         * The default makes every OnCodeExecListener usable wherever an OnFinishListener is
         * expected, so deliverResult reaches onExec without knowing which interface the caller
         * implemented.
         */
        @Override
        default void onFinish(ApiResult.ResultCode code) {
            // An implementer that also overrides onFinish replaces this forwarding, and onExec is
            // then no longer called.
            onExec(code);
        }
    }

    /**
     * The root with exactly one trailing slash; api and h5 append to it, so it must be assigned
     * before either is called.
     */
    public String baseUrl;
    /**
     * Each of these public, mutable fields is null until setServer runs and is overwritten on
     * every later setServer call, so a value a caller has copied out does not follow a server
     * change.
     */
    public String videoUrl;
    public String missionBaseUrl;
    public String agreeUserHtmlUrl;
    public String passwordHelpHtmlUrl;
    public String appOrderUrl;
    public String deviceSetStatusUrl;
    public String goodsUrl;
    public String liveFeedUrl;
    public String liveListUrl;
    public String offlineHelpUrl;
    public String setDeviceUrl;
    public String timerVoiceUrl;
    public String activeTencRoomUrl;
    public String agreePrivacyHtmlUrl;
    public String browserUrl;
    public String buyFlowUrl;
    public String buyPayHtmlUrl;
    public String cloudServerUrl;
    public String cloudServiceUrl;
    public String deleteTimerVoiceUrl;
    public String deviceListUrl;
    public String deviceShareUrl;
    public String devicesUrl;
    /**
     * Despite its name, this field holds the api URL for device_user_list, set in setServer.
     */
    public String emptyMessage;
    public String flowUrl;
    public String gatewayUrl;
    public String helpUrl;
    public String lockPasswordBaseUrl;
    public String lockPasswordUrl;
    public String lockUserUrl;
    public String musicUrl;
    public String presetListUrl;
    public String privacyHtmlUrl;
    public String roomCommoditiesUrl;
    public String updateDeviceUrl;
    public String updateLockPlanUrl;
    public String updateTencRoomUrl;
    public String updateTimerVoiceUrl;
    public String updateUserUrl;
    public String userFollowsUrl;
    public String voiceListApi;
    public String GET_SUB_DEVICE_INFO;
    public String I9PLUS_WIFI_SETTING_URL;
    public String WIFI_SETTING_URL;
    public String acceptListApi;
    public String addGoodsUrl;
    public String addMusicUrl;
    public String addSensorUrl;
    public String alarmPlanListApi;
    public String deleteAlarmPlanUrl;
    public String aliPayUrl;
    public String paymentCardsUrl;
    public String addPaymentCardUrl;
    public String orderInfoUrl;
    public String cardPayUrl;
    public String apiStationCameraListUrl;
    public String apkUrl;
    public String appShopUrl;
    public String awakeLockUrl;
    public String bannerUrl;
    public String bindStatusUrl;
    public String blockUserUrl;
    public String businessDetailsUrl;
    public String buttonListUrl;
    public String checkInviteUrl;
    public String checkUsernameUrl;
    /**
     * Holds the plain check_version api URL; setServer adds nothing to it.
     */
    public String checkVersionUrlPlaceholder;
    public String cloudOrderFlowsUrl;
    public String contactUsHtmlUrl;
    public String createLockUrl;
    public String cruiseUrl;
    public String dailyVideoUrl;
    /**
     * Holds the lock_member_list api URL, not a message text.
     */
    public String defaultMessage;
    public String deleteDeviceShareUrl;
    public String deleteGroupUrl;
    public String deleteLiveFeedUrl;
    public String deleteLockPasswordUrl;
    public String deleteLockPlanUrl;
    public String deleteMediaUrl;
    public String deleteMissionUrl;
    public String deleteMusicUrl;
    public String deletePresetUrl;
    public String deviceDetailUrl;
    public String nvrInfoUrl;
    public String deviceGetStatusUrl;
    public String deviceListApi;
    public String devicePermissionUrl;
    public String deviceShareBellUrl;
    public String deviceShareUpdateUrl;
    public String deviceSubNameUrl;
    public String deviceSubNamesUrl;
    public String deviceTimezoneUrl;
    public String deviceUrl;
    public String doorbellRecordApi;
    /**
     * Holds the lock_family_member_list api URL.
     */
    public String emptyLockMessage;
    public String feedRecordApi;
    public String firmwareCheckUrl;
    public String firmwareProcessUrl;
    public String firmwareUpdateUrl;
    public String flickerHtmlUrl;
    public String forgetPassUrl;
    public String gatewayDeviceUrl;
    public String gatewayLogUrl;
    public String gatewaySensorUrl;
    public String getCameraShotUrl;
    public String deleteCameraShotUrl;
    public String goHomePlanUrl;
    public String groupDeviceListUrl;
    /**
     * Holds the group_list api URL.
     */
    public String groupListMessage;
    public String groupSeqUrl;
    public String groupUrl;
    public String homeDataUrl;
    public String listApi;
    /**
     * Holds the timing_list api URL.
     */
    public String listMessage;
    public String liveProtocolUrl;
    public String liveShareUrl;
    public String lockLogUrl;
    public String lockMsgUrl;
    public String lockPlanUrl;
    public String lockPriPushUrl;
    public String lockRecordUrl;
    public String lockUrl;
    public String lockUserForceUrl;
    public String lockUserForcesUrl;
    public String loginUrl;
    public String logoutUrl;
    public String mediaUrl;
    public String missionConditionUrl;
    public String missionDevicesUrl;
    public String missionNumUrl;
    public String missionUrl;
    public String musicListUrl;
    public String musicListsUrl;
    public String myLiveUrl;
    public String offlineDeviceUrl;
    public String offlineHelpG3Url;
    public String offlineHelpUrlLevelOne;
    public String offlineHelpUrlPrefix;
    /**
     * Holds the cycle_pass_list api URL.
     */
    public String passListMessage;
    public String passwordListApi;
    public String payUrl;
    public String petFeedUrl;
    public String petLogsUrl;
    public String petUrl;
    public String playTimerVoiceUrl;
    public String privacyUrl;
    public String pushShareUrl;
    public String qcloudInfoUrl;
    public String qcloudUrl;
    public String readVideoUrl;
    public String receiveFileTestUrl;
    public String recordHtmlUrl;
    public String registerUrl;
    public String removeDeviceShareUrl;
    public String resetPassUrl;
    public String resetUsernameUrl;
    public String resetWifiUrl;
    public String resetWifiUrlC1;
    public String resetWifiUrlPrefix;
    public String roomViewUrl;
    public String runMissionUrl;
    public String runPresetUrl;
    public String sceneCameraListUrl;
    public String sceneUrl;
    public String searchUserUrl;
    public String sensorListUrl;
    public String serviceCategoryHtmlUrl;
    public String smsSendUrl;
    public String smsVerifyUrl;
    public String soundHtmlUrl;
    public String stationCameraListUrl;
    public String stopTencRoomUrl;
    public String storeHomeUrl;
    public String storeInfoUrl;
    public String subconditionListUrl;
    public String subtaskListUrl;
    public String taskListUrl;
    public String tencRoomCommoditiesUrl;
    public String tencRoomLiveUrl;
    public String tencRoomNotifyUrl;
    public String tfGuideUrl;
    public String tfHtmlUrl;
    public String thirdBindTelUrl;
    public String thirdLoginUrl;
    public String timerVoiceBaseUrl;
    public String trafficServiceUrl;
    public String unbindDeviceUrl;
    public String unbindInfoUrl;
    public String unbindStationCameraUrl;
    public String updateGroupUrl;
    public String updateLiveFeedUrl;
    public String updateLockUrl;
    public String updateLockUserUrl;
    public String updateMusicUrl;
    public String updatePresetUrl;
    public String userAuthInfoUrl;
    public String userAuthUrl;
    public String userFansUrl;
    public String userFavourUrl;
    public String userFocusAltUrl;
    public String userFocusUrl;
    public String userSigUrl;
    public String videoListsUrl;
    public String videoReadUrl;
    public String webBaseUrl;
    public String loginStatusUrl;
    public String wechatPayUrl;

    /**
     * Protected, so only subclasses and this package create instances; System.getProperty returns
     * null when the property is unset, which setServer maps to the default.
     */
    protected ServerApiClient() {
        // All URL fields are filled before the constructor returns, so a new instance is usable at
        // once.
        setServer(System.getProperty(SERVER_PROPERTY));
    }

    /** Points the URLs at the server setting again, as the constructor does. */
    public void init() { setServer(System.getProperty(SERVER_PROPERTY)); }

    /**
     * Points every URL at server (e.g. "http://127.0.0.1:8080"); null or empty means the default.
     */
    public void setServer(String server) {
        String root = server == null || server.trim().isEmpty() ? DEFAULT_SERVER : server.trim();
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        // Must come before every api and h5 call below, because both read baseUrl; moving it later
        // would build the URLs from the previous server, or from null on first use.
        baseUrl = root + "/";
        videoUrl = api("video");
        missionBaseUrl = api("mission_base");
        agreeUserHtmlUrl = h5("agree_user.html");
        passwordHelpHtmlUrl = h5("password_help.html");
        appOrderUrl = h5("mall/order.html");
        deviceSetStatusUrl = api("device_set_status");
        // Ends with "?status=", so callers append the status value directly; the many h5 pages
        // ending in "?type=" below work the same way.
        goodsUrl = h5("mall/goods.html?status=");
        liveFeedUrl = api("live_feed");
        liveListUrl = api("live_list");
        offlineHelpUrl = h5("offline_help.html?type=");
        setDeviceUrl = api("set_device");
        timerVoiceUrl = api("timer_voice");
        activeTencRoomUrl = api("active_tenc_room");
        agreePrivacyHtmlUrl = h5("agree_privacy.html");
        browserUrl = h5("device_guide.html?type=");
        buyFlowUrl = h5("buy_flow.html");
        buyPayHtmlUrl = h5("buy_pay.html");
        cloudServerUrl = h5("cloud_server.html");
        cloudServiceUrl = h5("cloud_service.html");
        deleteTimerVoiceUrl = api("delete_timer_voice");
        deviceListUrl = api("device_list");
        deviceShareUrl = api("device_share");
        devicesUrl = api("devices");
        emptyMessage = api("device_user_list");
        flowUrl = h5("flow.html");
        gatewayUrl = api("gateway");
        helpUrl = h5("help.html");
        lockPasswordBaseUrl = api("lock_password_base");
        lockPasswordUrl = api("lock_password");
        lockUserUrl = api("lock_user");
        musicUrl = api("music");
        presetListUrl = api("preset_list");
        privacyHtmlUrl = h5("privacy.html");
        roomCommoditiesUrl = api("room_commodities");
        updateDeviceUrl = api("update_device");
        updateLockPlanUrl = api("update_lock_plan");
        updateTencRoomUrl = api("update_tenc_room");
        updateTimerVoiceUrl = api("update_timer_voice");
        updateUserUrl = api("update_user");
        userFollowsUrl = api("user_follows");
        voiceListApi = api("voice_list");
        GET_SUB_DEVICE_INFO = api("get_sub_device_info");
        I9PLUS_WIFI_SETTING_URL = h5("i9plus_wifi_setting.html?type=");
        WIFI_SETTING_URL = h5("wifi_setting.html?type=");
        acceptListApi = api("accept_list");
        addGoodsUrl = h5("mall/add_goods.html");
        addMusicUrl = api("add_music");
        // The query name here is device_type rather than type, so callers append a device type
        // value.
        addSensorUrl = h5("add_sensor.html?device_type=");
        alarmPlanListApi = api("alarm_plan_list");
        deleteAlarmPlanUrl = api("delete_alarm_plan");
        aliPayUrl = api("ali_pay");
        paymentCardsUrl = api("payment_cards");
        addPaymentCardUrl = api("add_payment_card");
        orderInfoUrl = api("order_info");
        cardPayUrl = api("card_pay");
        apiStationCameraListUrl = api("api_station_camera_list");
        apkUrl = api("apk");
        appShopUrl = h5("mall/shop.html");
        awakeLockUrl = api("awake_lock");
        bannerUrl = h5("mall/banner.html");
        bindStatusUrl = api("bind_status");
        blockUserUrl = api("block_user");
        businessDetailsUrl = h5("mall/business_details.html");
        buttonListUrl = api("button_list");
        checkInviteUrl = api("check_invite");
        checkUsernameUrl = api("check_username");
        checkVersionUrlPlaceholder = api("check_version");
        cloudOrderFlowsUrl = api("cloud_order_flows");
        contactUsHtmlUrl = h5("contact_us.html");
        createLockUrl = api("create_lock");
        cruiseUrl = api("cruise");
        dailyVideoUrl = api("daily_video");
        defaultMessage = api("lock_member_list");
        deleteDeviceShareUrl = api("delete_device_share");
        deleteGroupUrl = api("delete_group");
        deleteLiveFeedUrl = api("delete_live_feed");
        deleteLockPasswordUrl = api("delete_lock_password");
        deleteLockPlanUrl = api("delete_lock_plan");
        deleteMediaUrl = api("delete_media");
        deleteMissionUrl = api("delete_mission");
        deleteMusicUrl = api("delete_music");
        deletePresetUrl = api("delete_preset");
        deviceDetailUrl = api("device_detail");
        nvrInfoUrl = api("nvr_info");
        deviceGetStatusUrl = api("device_get_status");
        deviceListApi = api("gateway_bind_device_list");
        devicePermissionUrl = api("device_permission");
        deviceShareBellUrl = api("device_share_bell");
        deviceShareUpdateUrl = api("device_share_update");
        deviceSubNameUrl = api("device_sub_name");
        deviceSubNamesUrl = api("device_sub_names");
        deviceTimezoneUrl = api("device_timezone");
        deviceUrl = api("device");
        doorbellRecordApi = api("doorbell_record");
        emptyLockMessage = api("lock_family_member_list");
        feedRecordApi = api("feed_record");
        firmwareCheckUrl = api("firmware_check");
        firmwareProcessUrl = api("firmware_process");
        firmwareUpdateUrl = api("firmware_update");
        flickerHtmlUrl = h5("flicker.html?type=");
        forgetPassUrl = api("forget_pass");
        gatewayDeviceUrl = api("gateway_device");
        gatewayLogUrl = api("gateway_log");
        gatewaySensorUrl = api("gateway_sensor");
        getCameraShotUrl = api("get_camera_shot");
        deleteCameraShotUrl = api("delete_camera_shot");
        goHomePlanUrl = api("go_home_plan");
        groupDeviceListUrl = api("group_device_list");
        groupListMessage = api("group_list");
        groupSeqUrl = api("group_seq");
        groupUrl = api("group");
        homeDataUrl = api("home_data");
        listApi = api("item_list");
        listMessage = api("timing_list");
        liveProtocolUrl = h5("live_protocol.html");
        liveShareUrl = api("live_share");
        lockLogUrl = api("lock_log");
        lockMsgUrl = api("lock_msg");
        lockPlanUrl = api("lock_plan");
        lockPriPushUrl = api("lock_pri_push");
        lockRecordUrl = api("lock_record");
        lockUrl = api("lock");
        lockUserForceUrl = api("lock_user_force");
        lockUserForcesUrl = api("lock_user_forces");
        loginUrl = api("login");
        logoutUrl = api("logout");
        mediaUrl = api("media");
        missionConditionUrl = api("mission_condition");
        missionDevicesUrl = api("mission_devices");
        missionNumUrl = api("mission_num");
        missionUrl = api("mission");
        musicListUrl = api("music_list");
        musicListsUrl = api("music_lists");
        myLiveUrl = api("my_live");
        offlineDeviceUrl = api("offline_device");
        offlineHelpG3Url = h5("offline_help_g3.html?type=");
        offlineHelpUrlLevelOne = h5("offline_help_level_one.html?type=");
        offlineHelpUrlPrefix = h5("offline_help_prefix.html?type=");
        passListMessage = api("cycle_pass_list");
        passwordListApi = api("password_list");
        // Ends with a slash, so callers append a page or path after it.
        payUrl = h5("pay/");
        petFeedUrl = api("pet_feed");
        petLogsUrl = api("pet_logs");
        petUrl = api("pet");
        playTimerVoiceUrl = api("play_timer_voice");
        privacyUrl = h5("privacy_policy.html");
        pushShareUrl = api("push_share");
        qcloudInfoUrl = api("qcloud_info");
        qcloudUrl = api("qcloud");
        readVideoUrl = api("read_video");
        receiveFileTestUrl = api("receive_file_test");
        recordHtmlUrl = h5("record.html?type=");
        registerUrl = api("register");
        removeDeviceShareUrl = api("remove_device_share");
        resetPassUrl = api("reset_pass");
        resetUsernameUrl = api("reset_username");
        resetWifiUrl = h5("reset_wifi.html?type=");
        resetWifiUrlC1 = h5("reset_wifi_c1.html?type=");
        resetWifiUrlPrefix = h5("reset_wifi_prefix.html?type=");
        roomViewUrl = api("room_view");
        runMissionUrl = api("run_mission");
        runPresetUrl = api("run_preset");
        sceneCameraListUrl = api("scene_camera_list");
        sceneUrl = api("scene");
        searchUserUrl = api("search_user");
        sensorListUrl = api("sensor_list");
        serviceCategoryHtmlUrl = h5("service_category.html?type=");
        smsSendUrl = api("sms_send");
        smsVerifyUrl = api("sms_verify");
        soundHtmlUrl = h5("sound.html?type=");
        stationCameraListUrl = api("station_camera_list");
        stopTencRoomUrl = api("stop_tenc_room");
        storeHomeUrl = api("store_home");
        storeInfoUrl = api("store_info");
        subconditionListUrl = api("subcondition_list");
        subtaskListUrl = api("subtask_list");
        taskListUrl = api("task_list");
        tencRoomCommoditiesUrl = api("tenc_room_commodities");
        tencRoomLiveUrl = api("tenc_room_live");
        tencRoomNotifyUrl = api("tenc_room_notify");
        tfGuideUrl = h5("tf_guide.html");
        tfHtmlUrl = h5("tf.html");
        thirdBindTelUrl = api("third_bind_tel");
        thirdLoginUrl = api("third_login");
        timerVoiceBaseUrl = api("timer_voice_base");
        trafficServiceUrl = api("traffic_service");
        unbindDeviceUrl = api("unbind_device");
        unbindInfoUrl = api("unbind_info");
        unbindStationCameraUrl = api("unbind_station_camera");
        updateGroupUrl = api("update_group");
        updateLiveFeedUrl = api("update_live_feed");
        updateLockUrl = api("update_lock");
        updateLockUserUrl = api("update_lock_user");
        updateMusicUrl = api("update_music");
        updatePresetUrl = api("update_preset");
        userAuthInfoUrl = api("user_auth_info");
        userAuthUrl = api("user_auth");
        userFansUrl = api("user_fans");
        userFavourUrl = api("user_favour");
        userFocusAltUrl = api("user_focus_alt");
        userFocusUrl = api("user_focus");
        userSigUrl = api("user_sig");
        videoListsUrl = api("video_lists");
        videoReadUrl = api("video_read");
        webBaseUrl = h5("web_base.html?type=");
        loginStatusUrl = api("login_status");
        wechatPayUrl = api("wechat_pay");
    }

    protected String api(String name) {
        return baseUrl + "api/" + name;
    }

    protected String h5(String page) {
        return baseUrl + "h5/" + page;
    }

    // ------------------------------------------------------------------ sending

    public void sendGet(String tag, String url, Map<String, Object> params, NetCallback... callbacks) {
        // withToken works on a copy, so the caller's map is not changed by the added token.
        NetRequest.get(tag, url, withToken(params), callbacks);
    }

    /**
     * Same as sendGet, but NetRequest.post sends the copied map as the body.
     */
    public void sendPost(String tag, String url, Map<String, Object> params, NetCallback... callbacks) {
        // The token goes into the body map like any other key, so the server sees it as one more
        // field.
        NetRequest.post(tag, url, withToken(params), callbacks);
    }

    /**
     * A GET whose last good answer is kept: when the server cannot be reached the kept answer is
     * delivered and deliverResult reports FAIL_HAS_CACHE. showLoading and refresh are not used
     * by the request itself.
     */
    public void sendGetWithCache(String url, String action, Map<String, Object> params, String tag, int cacheMode,
                                 boolean showLoading, boolean refresh, NetCallback... callbacks) {
        // action is appended with no separator, so it must carry its own slash or query text: url
        // ".../api/video" with action "?id=3" gives ".../api/video?id=3". A null or empty action
        // sends url alone.
        String target = action == null || action.isEmpty() ? url : url + action;
        // Any non-zero cacheMode turns the cache on and zero turns it off; no other use is made of
        // the mode's value. The request is built and started in one chain, so nothing can be set
        // on it afterwards.
        new NetRequest(tag, NetRequest.GET, target, withToken(params), callbacks).setUseCache(cacheMode != 0).start();
    }

    /**
     * Posts key/value pairs (key1, value1, key2, value2, ...) to url; null values are left out.
     */
    protected void post(String tag, String url, NetCallback[] callbacks, Object... keysAndValues) {
        // The pairs go through params first, so null values and an unpaired last key are already
        // dropped before withToken adds the token.
        sendPost(tag, url, params(keysAndValues), callbacks);
    }

    /**
     * Same as post, sent as a GET query.
     */
    protected void get(String tag, String url, NetCallback[] callbacks, Object... keysAndValues) {
        // The callbacks array comes before the varargs pairs, so a caller with no callbacks passes
        // an empty array or null explicitly.
        sendGet(tag, url, params(keysAndValues), callbacks);
    }

    /**
     * Keys become text through String.valueOf, so a null key is stored as "null"; a repeated key
     * keeps its last non-null value, e.g. params("id", 1, "id", 2) gives {id=2}.
     */
    protected static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Stopping at i + 1 < length drops an unpaired trailing key: params("id", 5, "name", null,
        // "x") yields {id=5}, with "name" skipped for its null value and "x" for having none.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            }
        }
        return params;
    }

    private static Map<String, Object> withToken(Map<String, Object> params) {
        // A null map is treated as empty, and a non-null one is copied so the caller's map stays
        // unchanged and can be reused across requests.
        Map<String, Object> map = params == null ? new HashMap<>() : new HashMap<>(params);
        // Before the framework's frameManager exists no token can be read, and the request goes
        // out without one.
        String token = ProjectContext.frameManager == null ? null : ProjectContext.frameManager.getString("token");
        // A token the caller put in the map wins over the stored one, and a missing or empty
        // stored token adds nothing.
        if (token != null && !token.isEmpty() && !map.containsKey("token")) {
            map.put("token", token);
        }
        return map;
    }

    // ------------------------------------------------------------------ reading answers

    /**
     * SUCCESS when the answer arrived and its code is 200; FAIL_HAS_CACHE when the server could
     * not be reached but a kept answer was delivered; FAIL otherwise. The message is the answer's
     * "msg" (or the network error).
     */
    public static ApiResult.ResultCode resultOf(NetEntity entity) {
        // The entity's map is read once here and used for both the message and the success test
        // below.
        Map<String, Object> map = entity == null ? null : entity.getResultMap();
        String message = MapUtils.getString(map, "msg");
        // Any outcome other than NET_CONNECT_SUCCESS counts as a failure here, whatever the map
        // holds, including a null entity.
        if (entity == null || entity.getNetResultType() != NetResultType.NET_CONNECT_SUCCESS) {
            // A failed request counts as served from cache only when it has a cache key and a map
            // that contains "code"; the value of that code is not checked, so a kept error answer
            // still gives FAIL_HAS_CACHE.
            boolean cached = entity != null && entity.getCacheKey() != null && map != null && map.containsKey("code");
            // The message still comes from "msg" in whatever map the entity carries.
            return (cached ? ApiResult.ResultCode.FAIL_HAS_CACHE : ApiResult.ResultCode.FAIL).setMessage(message);
        }
        // Compares the code's text with "200", so an answer that arrived with any other code, or
        // none, becomes FAIL.
        boolean success = String.valueOf(SUCCESS_CODE).equals(MapUtils.getString(map, "code"));
        return (success ? ApiResult.ResultCode.SUCCESS : ApiResult.ResultCode.FAIL).setMessage(message);
    }

    /**
     * The result is computed even when listener is null, and nothing is returned, so a caller
     * without a listener learns nothing from this call.
     */
    public void deliverResult(NetEntity entity, OnFinishListener listener) {
        ApiResult.ResultCode code = resultOf(entity);
        if (listener != null) {
            // Runs synchronously on the caller's thread; a listener that updates views needs this
            // to be called from the UI thread.
            listener.onFinish(code);
        }
    }

    /**
     * This and the next four methods only forward to deliverResult, so they all behave the same;
     * changing deliverResult changes every one of them.
     */
    public void handleResult(NetEntity entity, OnFinishListener listener) {
        deliverResult(entity, listener);
    }

    public void checkResult(NetEntity entity, OnFinishListener listener) {
        deliverResult(entity, listener);
    }

    public void handleResponse(NetEntity entity, OnFinishListener listener) {
        deliverResult(entity, listener);
    }

    public void parseResult(NetEntity entity, OnFinishListener listener) {
        deliverResult(entity, listener);
    }

    public void handleNetResult(NetEntity entity, OnFinishListener listener) {
        deliverResult(entity, listener);
    }

    // ------------------------------------------------------------------ requests

    /** The current user's live rooms ("data": list with live_type, ...), as on the My live page. */
    public void queryLiveRooms(String tag, NetCallback... callbacks) {
        get(tag, myLiveUrl, callbacks);
    }

    /** Tells the server the user has just logged in; the answer carries nothing the caller reads. */
    public void queryChatGroup(String tag, NetCallback... callbacks) {
        // Sends no pairs of its own, so the body holds only the stored token, if any; despite the
        // method's name the target is loginStatusUrl.
        post(tag, loginStatusUrl, callbacks);
    }
}
