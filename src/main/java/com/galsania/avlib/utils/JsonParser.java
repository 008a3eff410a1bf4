package com.galsania.avlib.utils;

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
 * Converts between JSON text and plain maps/lists: objects become HashMap&lt;String, Object&gt;,
 * arrays become ArrayList, JSON null becomes null, numbers/strings/booleans stay as they are.
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * Parses a JSON object text into a map.
     *
     * @throws JSONException when the text is not a JSON object
     */
    public static HashMap<String, Object> parse(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /**
     * Same as {@link #parse(String)}; an empty text gives an empty map.
     */
    public static HashMap<String, Object> parseMap(String json) throws JSONException {
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<>();
        }
        Object value = new JSONTokener(json).nextValue();
        if (!(value instanceof JSONObject)) {
            throw new JSONException("not a JSON object: " + json);
        }
        return toMap((JSONObject) value);
    }

    /**
     * Writes a map (values may be maps, lists, arrays, strings, numbers, booleans or null) as JSON text.
     */
    public static String toJson(Map<String, Object> map) {
        return toJsonObject(map).toString();
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    private static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                throw new IllegalArgumentException("cannot write " + entry.getKey(), e);
            }
        }
        return object;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
