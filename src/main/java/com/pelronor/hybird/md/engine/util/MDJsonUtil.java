/*
 * Static helpers over fastjson: typed parsing and serialising, flattening a JSON object's values
 * into strings, and getters that return a default instead of failing when the object is null. No
 * state is kept between calls, so every method depends only on its arguments.
 */
package com.pelronor.hybird.md.engine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MDJsonUtil {
    public MDJsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String toJson(Object src) {
        return JSON.toJSONString(src);
    }

    /**
     * Parses into a HashMap and then replaces each value with its string form in that same map,
     * which is the one returned. Overwriting the value of an existing key is not a structural
     * change, so doing it while iterating keySet does not throw. Nested objects and arrays keep
     * their JSON text; other values go through String.valueOf, so 3 becomes "3".
     */
    public static HashMap<String, String> jsonToMap(String json) {
        HashMap resultMap = JSON.parseObject(json, HashMap.class);

        try {
            Iterator iterator = resultMap.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Object value = resultMap.get(key);
                if(value instanceof JSONObject) {
                    resultMap.put(key, value.toString());
                } else if(value instanceof String) {
                    resultMap.put(key, value.toString());
                } else if(value instanceof JSONArray) {
                    resultMap.put(key, value.toString());
                } else {
                    resultMap.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * A null map gives an empty fastjson object; a put that throws stops the copy and keeps the
     * earlier keys.
     */
    public static JSONObject mapToJson(HashMap<String, Object> map) {
        JSONObject obj = new JSONObject();
        if(map != null) {
            Set<String> keys = map.keySet();

            try {
                Iterator<String> iterator = keys.iterator();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    obj.put(key, map.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    public static JSONObject parseStrToJSONObj(String json) {
        return JSONObject.parseObject(json);
    }

    public static JSONArray parseStrToJSONArray(String json) {
        return JSONArray.parseArray(json);
    }

    public static double getDouble(JSONObject jo, String key) {
        return getDouble(jo, key, 0.0D);
    }

    /**
     * The default is returned when the object is null or lacks the key; otherwise the value is
     * converted by fastjson.
     */
    public static double getDouble(JSONObject jo, String key, double def) {
        return jo != null && jo.containsKey(key)?jo.getDoubleValue(key):def;
    }

    /**
     * Never returns null: a null object, a missing key and a null value all give an empty string.
     */
    public static String getString(JSONObject jo, String key) {
        if(jo == null) {
            return "";
        } else {
            String str = jo.getString(key);
            return str == null?"":str;
        }
    }

    /**
     * For a null object these getters return false, 0 or null instead of throwing; otherwise the
     * lookup is left to fastjson.
     */
    public static boolean getBoolean(JSONObject jo, String key) {
        return jo == null?false:jo.getBooleanValue(key);
    }

    public static int getInt(JSONObject jo, String key) {
        return jo == null?0:jo.getIntValue(key);
    }

    public static boolean containsKey(JSONObject jo, String key) {
        return jo == null?false:jo.containsKey(key);
    }

    public static Object getObj(JSONObject jo, String key) {
        return jo == null?null:jo.get(key);
    }

    public static JSONObject getJsonObj(JSONObject jo, String key) {
        return jo == null?null:jo.getJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject jo, String key) {
        return jo == null?null:jo.getJSONArray(key);
    }
}
