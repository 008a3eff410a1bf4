package com.welnetra.common.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the device commands that ApiClient sends in the "data" parameter of the device
 * endpoints (setDeviceData, uploadDeviceData, getDeviceData, queryDeviceData, buildDataParams).
 * <p>
 * Every command is one flat JSON object: {"action": ACTION, key: value, ...}. Reads name their
 * fields in a "field" list, e.g. {"action":"GET_SIMPLE_FIELD","field":["light_switch"]}, and
 * the device answers with each field under its own name. Writes carry the fields themselves,
 * e.g. {"action":"SET_SIMPLE_FIELD","light_switch":"1"}. Numbers are sent as decimal strings,
 * which is how the device reports them back; lists are sent as JSON arrays.
 */
public class CommandBuilder {

    public static final String GET_SIMPLE_FIELD = "GET_SIMPLE_FIELD";
    public static final String SET_SIMPLE_FIELD = "SET_SIMPLE_FIELD";

    private CommandBuilder() {
    }

    /**
     * A command with only an action, e.g. GET_COUNTDOWN_TASK or SET_GATEWAY_DEVICE_MATCH_STOP.
     */
    public static String actionJson(String action) {
        return newCommand(action).toString();
    }

    /** Same as {@link #actionJson(String)}. */
    public static String buildAction(String action) {
        return actionJson(action);
    }

    /** Same as {@link #actionJson(String)}. */
    public static String simpleAction(String action) {
        return actionJson(action);
    }

    /**
     * Reads fields of the device itself. Each argument may name one field or several separated
     * by commas ("sleep_switch,video_quality"); blanks around the names are dropped.
     */
    public static String getSimpleField(String... fields) {
        JSONObject command = newCommand(GET_SIMPLE_FIELD);
        put(command, "field", splitFields(fields));
        return command.toString();
    }

    /** Writes one field of the device, e.g. ("light_switch", 1). */
    public static String setSimpleField(String key, int value) {
        return setSimpleField(key, String.valueOf(value));
    }

    /** Writes one field of the device, e.g. ("voice_url", url). */
    public static String setSimpleField(String key, String value) {
        return buildSingleField(SET_SIMPLE_FIELD, key, value);
    }

    /**
     * An action with one parameter. The value may be a String, a number or a List (sent as an
     * array), e.g. ("SET_GATEWAY_DEVICE_ADD", "device_id", [id]).
     */
    public static String buildSingleField(String action, String key, Object value) {
        JSONObject command = newCommand(action);
        put(command, key, value);
        return command.toString();
    }

    /** Same as {@link #buildSingleField(String, String, Object)}. */
    public static String buildActionWithParam(String action, String key, Object value) {
        return buildSingleField(action, key, value);
    }

    /**
     * An action with several parameters: keys[i] gets values[i]. Keys without a value are left
     * out, so the two arrays pair up from the start.
     */
    public static String buildMapCommand(String action, String[] keys, Object... values) {
        JSONObject command = newCommand(action);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                put(command, keys[i], values[i]);
            }
        }
        return command.toString();
    }

    /**
     * Reads fields of a device behind a gateway; the command goes to the gateway, the child is
     * named by device_id.
     */
    public static String getGatewayDeviceStatus(String deviceId, List<String> fields) {
        JSONObject command = newCommand("GET_GATEWAY_DEVICE_STATUS");
        put(command, "device_id", deviceId);
        put(command, "field", splitFields(fields == null ? new String[0] : fields.toArray(new String[0])));
        return command.toString();
    }

    /**
     * A countdown task on the device: nowKey is set to nowValue at once, and when countdown
     * seconds have run out the device sets todoKey to todoValue. The device lists the task in
     * GET_COUNTDOWN_TASK with its "todo" map, the total "t_time" and the remaining "countdown".
     * An empty nowKey sets nothing at once.
     */
    public static String addCountdownTask(String countdown, String todoKey, String todoValue,
                                          String nowKey, String nowValue) {
        JSONObject command = newCommand("SET_ADD_COUNTDOWN_TASK");
        fillCountdown(command, countdown, todoKey, todoValue, nowKey, nowValue);
        return command.toString();
    }

    /** Deletes the countdown task with the id the device returned when it was added. */
    public static String delCountdownTask(String id) {
        return buildSingleField("SET_DEL_COUNTDOWN_TASK", "id", id);
    }

    /** {@link #addCountdownTask} for a device behind a gateway. */
    public static String addGatewayCountdownTask(String deviceId, String countdown, String todoKey,
                                                 String todoValue, String nowKey, String nowValue) {
        JSONObject command = newCommand("SET_GATEWAY_ADD_COUNTDOWN_TASK");
        put(command, "device_id", deviceId);
        fillCountdown(command, countdown, todoKey, todoValue, nowKey, nowValue);
        return command.toString();
    }

    /**
     * A timed task of a gateway child: at execute_time ("HH:mm:ss") on the repeat days (0 Sunday
     * to 6 Saturday; none means once) the gateway sets switchKey to switchValue. switchState
     * "1" enables the task. The task list (GET_GATEWAY_TIME_TASK_LIST) shows the same fields.
     */
    public static String addGatewayTimeTask(String deviceId, String switchState, List<String> repeat,
                                            String executeTime, String switchKey, String switchValue) {
        JSONObject command = newCommand("SET_GATEWAY_ADD_TIME_TASK");
        put(command, "device_id", deviceId);
        put(command, "switch", switchState);
        put(command, "repeat", repeat == null ? new ArrayList<String>() : repeat);
        put(command, "execute_time", executeTime);
        JSONObject todo = new JSONObject();
        put(todo, switchKey, switchValue);
        put(command, "todo", todo);
        return command.toString();
    }

    /**
     * Changes fields of an existing timed task; keys name them and must include "id", e.g.
     * (["id", "switch"], id, "0").
     */
    public static String changeGatewayTimeTask(String[] keys, Object... values) {
        return buildMapCommand("SET_GATEWAY_CHANGE_TIME_TASK", keys, values);
    }

    /**
     * A lock's timed normally-open plan (action SET_LOCK_OTL or SET_CHANGE_LOCK_OTL), in the shape
     * GET_LOCK_OTL answers: "switch" and a "data" map with "execute_time" [{start, end}] and
     * "repeat" days.
     */
    public static String timeTask(String action, String switchState, List<String> repeat,
                                  String startTime, String endTime) {
        JSONObject command = newCommand(action);
        put(command, "switch", switchState);
        JSONObject data = new JSONObject();
        JSONObject period = new JSONObject();
        put(period, "start", startTime);
        put(period, "end", endTime);
        JSONArray executeTime = new JSONArray();
        executeTime.put(period);
        put(data, "execute_time", executeTime);
        put(data, "repeat", repeat == null ? new ArrayList<String>() : repeat);
        put(command, "data", data);
        return command.toString();
    }

    /** Keeps a battery lock awake while its settings are open. */
    public static String setKeepWakeup() {
        return actionJson("SET_KEEP_WAKEUP");
    }

    /** Controls the device's music; status "0" stops it. */
    public static String setVoiceCtrl(String status) {
        return buildSingleField("SET_VOICE_CTRL", "status", status);
    }

    /** Plays the track at url on the device; playId is reported back as play_id. */
    public static String setVoicePlay(String url, String mode, String playId) {
        return buildMapCommand("SET_VOICE_PLAY", new String[]{"url", "mode", "play_id"}, url, mode, playId);
    }

    /** Asks for the music state: "status" ("2" playing, "0" stopped), "name" and "play_id". */
    public static String getVoiceStatus() {
        return actionJson("GET_VOICE_STATUS");
    }

    /** Starts pan/tilt movement with the given value and power. */
    public static String setPdzStart(String value, String power) {
        return buildMapCommand("SET_PDZ_START", new String[]{"value", "power"}, value, power);
    }

    /** Stops pan/tilt movement. */
    public static String setPdzStop() {
        return actionJson("SET_PDZ_STOP");
    }

    /** Hands a QQ login to the device's voice assistant. */
    public static String setXwQqLogin(String openId, String accessToken, String appId) {
        return buildMapCommand("SET_XW_QQ_LOGIN", new String[]{"openid", "access_token", "appid"},
                openId, accessToken, appId);
    }

    private static JSONObject newCommand(String action) {
        JSONObject command = new JSONObject();
        put(command, "action", action);
        return command;
    }

    private static void fillCountdown(JSONObject command, String countdown, String todoKey, String todoValue,
                                      String nowKey, String nowValue) {
        put(command, "countdown", countdown);
        JSONObject todo = new JSONObject();
        put(todo, todoKey, todoValue);
        put(command, "todo", todo);
        if (nowKey != null && !nowKey.isEmpty()) {
            JSONObject now = new JSONObject();
            put(now, nowKey, nowValue);
            put(command, "control", now);
        }
    }

    private static List<String> splitFields(String[] fields) {
        List<String> names = new ArrayList<>();
        if (fields == null) {
            return names;
        }
        for (String field : fields) {
            if (field == null) {
                continue;
            }
            for (String name : field.split(",")) {
                String trimmed = name.trim();
                if (!trimmed.isEmpty() && !names.contains(trimmed)) {
                    names.add(trimmed);
                }
            }
        }
        return names;
    }

    private static void put(JSONObject object, String key, Object value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        try {
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    array.put(item == null ? "" : item instanceof Number ? String.valueOf(item) : item);
                }
                object.put(key, array);
            } else if (value instanceof Number || value instanceof Boolean) {
                object.put(key, String.valueOf(value));
            } else {
                object.put(key, value == null ? "" : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad command field " + key, e);
        }
    }
}
