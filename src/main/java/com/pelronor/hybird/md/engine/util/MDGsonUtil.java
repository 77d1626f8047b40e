/*
 * Wraps one shared Gson instance for typed conversion, and adds org.json helpers that flatten a
 * JSON object into string values or build a JSON object from a map. Gson is created by the private
 * constructor, so the instance methods only work on the object from getInstance. The two static
 * helpers use org.json alone and need no instance.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDGsonUtil {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MDGsonUtil instance = null;
    private static Gson gson = null;

    private MDGsonUtil() {
        gson = (new GsonBuilder()).create();
    }

    public static MDGsonUtil getInstance() {
        if(instance == null) {
            synchronized(MDGsonUtil.class) {
                if(instance == null) {
                    instance = new MDGsonUtil();
                }
            }
        }

        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * Every top-level value becomes a string. Nested objects and arrays keep their JSON text, and
     * numbers and booleans go through String.valueOf, so {"a":1,"b":[2]} gives a="1" and b="[2]".
     * Text that fails to parse is logged and yields an empty map.
     */
    public static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();

        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> it = object.keys();

            while(it.hasNext()) {
                String key = it.next();
                Object value = object.get(key);
                if(value instanceof JSONObject) {
                    map.put(key, value.toString());
                } else if(value instanceof String) {
                    map.put(key, value.toString());
                } else if(value instanceof JSONArray) {
                    map.put(key, value.toString());
                } else {
                    map.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * A null map gives an empty object. If a put throws, copying stops and the keys added before
     * it remain.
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
}
