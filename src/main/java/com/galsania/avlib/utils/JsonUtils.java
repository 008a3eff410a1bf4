package com.galsania.avlib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads values out of the maps {@link JsonParser} builds, and turns lists of maps into beans.
 * A bean field is read under its {@link JsonKey} name, or under its own name when it has none.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The value under key as text; null when the key is missing or null. Numbers and booleans are
     * written with String.valueOf, e.g. 3 gives "3".
     */
    public static String getString(HashMap<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The raw list under key; an empty list when the key is missing or does not hold a list.
     */
    public static ArrayList getList(HashMap<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof List) {
            return new ArrayList((List) value);
        }
        return new ArrayList();
    }

    /**
     * The list under key with each object entry turned into a bean of the given class.
     */
    public static <T> List<T> getList(HashMap<String, Object> map, String key, Class<T> beanClass) {
        return getObjectList(map, key, beanClass);
    }

    /**
     * The list under key with each object entry turned into a bean of the given class. Entries that
     * are not objects are skipped. The bean class needs a no-argument constructor.
     */
    public static <T> List<T> getObjectList(HashMap<String, Object> map, String key, Class<T> beanClass) {
        List<T> beans = new ArrayList<>();
        for (Object item : getList(map, key)) {
            if (item instanceof Map) {
                beans.add(toBean((Map<?, ?>) item, beanClass));
            }
        }
        return beans;
    }

    /**
     * Fills a new bean of the class from the map.
     */
    public static <T> T toBean(Map<?, ?> values, Class<T> beanClass) {
        try {
            java.lang.reflect.Constructor<T> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Class<?> type = beanClass; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    JsonKey jsonKey = field.getAnnotation(JsonKey.class);
                    String name = jsonKey != null ? jsonKey.value() : field.getName();
                    if (!values.containsKey(name)) {
                        continue;
                    }
                    Object converted = convert(values.get(name), field.getType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, converted);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build " + beanClass.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        String text = String.valueOf(value).trim();
        try {
            if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            }
            if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
            }
            if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : ("1".equals(text) || "true".equalsIgnoreCase(text));
        }
        return type.isInstance(value) ? value : null;
    }
}
