/*
 * Stores string key/value pairs in a private SharedPreferences file, either as plain text or
 * AES-encrypted with a key derived from MDNativeUtils.getAppUique. The widget version is kept in a
 * second file and is always encrypted. The KeyValueStore methods bind the static helpers to the
 * stored context and use the encrypted paths for put and get. Every write uses commit, so it
 * finishes before returning and reports whether it succeeded.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.hybrid.KeyValueStore;

public class MDSharedPreference implements KeyValueStore {
    private static String SHNAME = "md.properties";
    private static String AESKEY;
    private static String SHANME_WIDGET = "mdwgt.progertites";
    Context mContext;

    public MDSharedPreference(Context context) {
        this.mContext = context;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHNAME, Context.MODE_PRIVATE);
    }

    /**
     * An absent or empty value is returned as it is, null when absent, without decryption.
     */
    public static String getDataByEncrypt(Context context, String key) {
        String data = getData(context, key);
        if(!TextUtils.isEmpty(data)) {
            data = SafeAESTool.decrypt(getAESKey(context), data);
        }

        return data;
    }

    public static String getData(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    /**
     * A null value is replaced by an empty string before encrypting, so the stored entry is never
     * null.
     */
    public static boolean saveDataByEncrypt(Context context, String key, String value) {
        if(value == null) {
            value = "";
        }

        value = SafeAESTool.encrypt(getAESKey(context), value);
        return saveData(context, key, value);
    }

    public static boolean saveData(Context context, String key, String value) {
        SharedPreferences sP = getSharedPreferences(context);
        SharedPreferences.Editor ed = sP.edit();
        ed.putString(key, value);
        return ed.commit();
    }

    public static boolean removeData(Context context, String key) {
        SharedPreferences sP = getSharedPreferences(context);
        SharedPreferences.Editor ed = sP.edit();
        ed.remove(key);
        return ed.commit();
    }

    public static boolean removeAllData(Context context) {
        SharedPreferences sP = getSharedPreferences(context);
        SharedPreferences.Editor ed = sP.edit();
        ed.clear();
        return ed.commit();
    }

    /**
     * The key is the first 16 characters of the MD5 hash string of MDNativeUtils.getAppUique. It
     * is computed once and then reused from AESKEY, so every encrypt and decrypt in this class
     * shares it.
     */
    private static String getAESKey(Context context) {
        if(!TextUtils.isEmpty(AESKEY)) {
            return AESKEY;
        } else {
            AESKEY = HashUtils.getHash(MDNativeUtils.getAppUique(context), "MD5");
            AESKEY = AESKEY.substring(0, 16);
            return AESKEY;
        }
    }

    private static SharedPreferences getWgtSharedPreferences(Context context) {
        return context.getSharedPreferences(SHANME_WIDGET, Context.MODE_PRIVATE);
    }

    public static String getWidgetVersion(Context context) {
        SharedPreferences sP = getWgtSharedPreferences(context);
        String data = sP.getString("wdgVersion", null);
        if(!TextUtils.isEmpty(data)) {
            data = SafeAESTool.decrypt(getAESKey(context), data);
        }

        return data;
    }

    /**
     * A null or empty version returns false and writes nothing.
     */
    public static boolean saveWidgetVersion(Context context, String versiontag) {
        if(TextUtils.isEmpty(versiontag)) {
            return false;
        } else {
            versiontag = SafeAESTool.encrypt(getAESKey(context), versiontag);
            SharedPreferences sP = getWgtSharedPreferences(context);
            SharedPreferences.Editor ed = sP.edit();
            ed.putString("wdgVersion", versiontag);
            return ed.commit();
        }
    }

    @Override
    public boolean put(String key, String value) {
        return saveDataByEncrypt(this.mContext, key, value);
    }

    @Override
    public String get(String key) {
        return getDataByEncrypt(this.mContext, key);
    }

    @Override
    public boolean remove(String key) {
        return removeData(this.mContext, key);
    }

    @Override
    public boolean removeAll() {
        return removeAllData(this.mContext);
    }

    /**
     * Decrypts every entry of the main file into a new map. Each stored value is cast to String
     * and passed to decrypt, so entries are expected to be strings written by this class.
     */
    @Override
    public Map<String, String> getAll() {
        ConcurrentHashMap<String, String> resultAll = new ConcurrentHashMap<>();
        SharedPreferences sP = getSharedPreferences(this.mContext);
        Map allPreference = sP.getAll();
        Set entries = allPreference.entrySet();
        Iterator iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            resultAll.put(key, SafeAESTool.decrypt(getAESKey(this.mContext), value));
        }

        return resultAll;
    }
}
