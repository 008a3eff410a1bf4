package com.norbenia.projectframe.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to plain Java values: objects become HashMap&lt;String,Object&gt;, arrays ArrayList,
 * numbers Integer/Long/Double, JSON null becomes null.
 */
public class JsonUtil {

    /**
     * Parses a JSON object. Empty, null or invalid text gives an empty map, never null.
     */
    public static HashMap<String, Object> jsonToMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<>();
        }
        try {
            Object value = new JSONTokener(json.trim()).nextValue();
            if (value instanceof JSONObject) {
                return toHashMap((JSONObject) value);
            }
        } catch (JSONException e) {
            LogUtils.e("JsonUtil", "not a JSON object: " + json);
        }
        return new HashMap<>();
    }

    public static HashMap<String, Object> parseMap(String json) throws JSONException {
        return toMap(json);
    }

    public static HashMap<String, Object> parseToMap(String json) throws JSONException {
        return toMap(json);
    }

    /**
     * Strict variant for push/socket messages: null, empty or non-object text throws, and the
     * callers drop such messages in their catch.
     */
    public static HashMap<String, Object> toMap(String json) throws JSONException {
        return toHashMap(new JSONObject(json == null ? "" : json));
    }

    /**
     * Parses a JSON array. Empty, null or invalid text gives an empty list.
     */
    public static ArrayList<Object> jsonToList(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        try {
            Object value = new JSONTokener(json.trim()).nextValue();
            if (value instanceof JSONArray) {
                return toList((JSONArray) value);
            }
        } catch (JSONException e) {
            LogUtils.e("JsonUtil", "not a JSON array: " + json);
        }
        return new ArrayList<>();
    }

    /**
     * Writes a map (maps, lists, arrays, numbers, strings, booleans inside) as JSON text.
     */
    public static String toJson(Object value) {
        Object json = wrap(value);
        return json == null ? "null" : json.toString();
    }

    public static HashMap<String, Object> toHashMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.opt(key)));
        }
        return map;
    }

    public static ArrayList<Object> toList(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrap(array.opt(i)));
        }
        return list;
    }

    private static Object unwrap(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toHashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException ignored) {
                    // only NaN/infinite numbers are refused; they are left out
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(wrap(item));
            }
            return array;
        }
        return JSONObject.wrap(value);
    }
}
