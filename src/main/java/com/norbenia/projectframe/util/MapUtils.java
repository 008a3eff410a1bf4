package com.norbenia.projectframe.util;

import com.norbenia.projectframe.annotation.JsonKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads values out of the maps a server answer is parsed into (see {@link JsonUtil}).
 * A map argument that is not a Map, or a missing key, gives the empty value of the kind asked
 * for ("" for strings, empty list, empty map), so callers can chain without null checks.
 * A value stored as JSON text is parsed when a list or map is asked for.
 */
public class MapUtils {

    /**
     * The value as text: numbers without a trailing ".0" when whole, "" when missing or null.
     */
    public static String getString(Object map, String key) {
        return toText(getObject(map, key));
    }

    /** The value as text, or defValue when the map holds no value under key. */
    public static String getString(Object map, String key, String defValue) {
        return getObject(map, key) == null ? defValue : toText(getObject(map, key));
    }

    /** Same as {@link #getString(Object, String)}. */
    public static String getValue(Object map, String key) {
        return toText(getObject(map, key));
    }

    public static String getStringValue(Object map, String key) {
        return toText(getObject(map, key));
    }

    /** The raw value, or null when the map or key is missing. */
    public static Object getObject(Object map, String key) {
        if (!(map instanceof Map) || key == null) {
            return null;
        }
        return ((Map) map).get(key);
    }

    /**
     * The list under key (the stored list itself when it is an ArrayList), or a new empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T extends List> T getList(Object map, String key) {
        return (T) toList(getObject(map, key));
    }

    public static List<Map<String, Object>> getMapList(Object map, String key) {
        return getList(map, key);
    }

    /**
     * The list under key with each map item turned into a bean of type (see {@link #toBean}).
     */
    public static <T> ArrayList<T> getList(Object map, String key, Class<T> type) {
        return getBeanList(map, key, type);
    }

    public static <T> ArrayList<T> parseList(Object map, String key, Class<T> type) {
        return getBeanList(map, key, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getBeanList(Object map, String key, Class<T> type) {
        ArrayList<T> beans = new ArrayList<>();
        for (Object item : toList(getObject(map, key))) {
            if (type.isInstance(item)) {
                beans.add((T) item);
            } else if (item instanceof Map) {
                beans.add(toBean((Map) item, type));
            }
        }
        return beans;
    }

    /**
     * The map under key, or a new empty map.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Map> T getMap(Object map, String key) {
        Object value = getObject(map, key);
        if (value instanceof String) {
            value = JsonUtil.jsonToMap((String) value);
        }
        return (T) (value instanceof Map ? value : new HashMap<String, Object>());
    }

    /** Puts "" under key when the map has no value there. */
    public static void ensureKey(Map<String, Object> map, String key) {
        if (map != null && map.get(key) == null) {
            map.put(key, "");
        }
    }

    /**
     * A new bean of type filled from map: each field marked {@link JsonKey} gets the value of
     * its key, through its setter (setXxx) when there is one, converted to the field's type.
     */
    public static <T> T toBean(Map map, Class<T> type) {
        T bean;
        try {
            bean = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no public no-arg constructor: " + type, e);
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonKey jsonKey = field.getAnnotation(JsonKey.class);
                if (jsonKey == null || Modifier.isStatic(field.getModifiers()) || !map.containsKey(jsonKey.value())) {
                    continue;
                }
                Object value = convert(map.get(jsonKey.value()), field.getType(), field.getGenericType());
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                assign(bean, field, value);
            }
        }
        return bean;
    }

    private static void assign(Object bean, Field field, Object value) {
        String name = field.getName();
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method method = bean.getClass().getMethod(setter, field.getType());
            method.invoke(bean, value);
            return;
        } catch (NoSuchMethodException ignored) {
            // no setter: the field is written directly
        } catch (ReflectiveOperationException e) {
            LogUtils.e("MapUtils", setter + " failed: " + e);
        }
        try {
            field.setAccessible(true);
            field.set(bean, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LogUtils.e("MapUtils", "cannot set " + name + ": " + e);
        }
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null) {
            return null;
        }
        if (type == String.class || type == CharSequence.class) {
            return toText(value);
        }
        if (type.isInstance(value) && !(value instanceof List) && !(value instanceof Map)) {
            return value;
        }
        String text = toText(value).trim();
        try {
            if (type == int.class || type == Integer.class) {
                return text.isEmpty() ? null : (int) Double.parseDouble(text);
            }
            if (type == long.class || type == Long.class) {
                if (text.isEmpty()) {
                    return null;
                }
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException notWhole) {
                    return (long) Double.parseDouble(text);
                }
            }
            if (type == double.class || type == Double.class) {
                return text.isEmpty() ? null : Double.parseDouble(text);
            }
            if (type == float.class || type == Float.class) {
                return text.isEmpty() ? null : Float.parseFloat(text);
            }
            if (type == boolean.class || type == Boolean.class) {
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (List.class.isAssignableFrom(type)) {
            ArrayList<Object> list = toList(value);
            Class<?> itemType = listItemType(genericType);
            if (itemType == null || itemType == Object.class || Map.class.isAssignableFrom(itemType)) {
                return list;
            }
            ArrayList<Object> items = new ArrayList<>();
            for (Object item : list) {
                items.add(item instanceof Map ? toBean((Map) item, itemType) : item);
            }
            return items;
        }
        if (Map.class.isAssignableFrom(type)) {
            return value instanceof Map ? value : (value instanceof String ? JsonUtil.jsonToMap((String) value) : null);
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equals(text)) {
                    return constant;
                }
            }
            return null;
        }
        if (value instanceof Map) {
            return toBean((Map) value, type);
        }
        return type.isInstance(value) ? value : null;
    }

    private static Class<?> listItemType(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Object> toList(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.startsWith("[") ? JsonUtil.jsonToList(text) : new ArrayList<>();
        }
        if (value instanceof ArrayList) {
            return (ArrayList<Object>) value;
        }
        if (value instanceof List) {
            return new ArrayList<>((List<Object>) value);
        }
        if (value instanceof Object[]) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(item);
            }
            return list;
        }
        return new ArrayList<>();
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if ((value instanceof Double || value instanceof Float)) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }
}
