package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.RequestParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class MDHttpUtil {
    public MDHttpUtil() {
    }

    /**
     * Turns request.data ("values", "body", "files") and request.headers into a RequestParam.
     * getString turns non-string values into their text. Each "files" key holds one path or an
     * array of paths. Each path goes through getRealFilePath, and an array adds several file
     * params under the same key.
     */
    public static RequestParam createRequestParam(MDRequest request, Context context) throws JSONException {
        RequestParam param = new RequestParam();
        JSONObject dataJson;
        String key;
        JSONObject valuesJson;
        if(request.data != null) {
            dataJson = request.data;
            if(dataJson.containsKey("values")) {
                valuesJson = dataJson.getJSONObject("values");
                Iterator<String> keyIterator = valuesJson.keySet().iterator();

                while(keyIterator.hasNext()) {
                    key = keyIterator.next();
                    param.addValueParam(key, valuesJson.getString(key));
                }
            }

            if(dataJson.containsKey("body")) {
                param.setBodyStr(dataJson.getString("body"));
            }

            if(dataJson.containsKey("files")) {
                JSONObject filesJson = dataJson.getJSONObject("files");
                Iterator<String> it = filesJson.keySet().iterator();

                while(it.hasNext()) {
                    key = it.next();
                    Object fileobj = filesJson.get(key);
                    if(fileobj instanceof JSONArray) {
                        JSONArray farray = (JSONArray)fileobj;
                        int flength = farray.size();

                        for(int i = 0; i < flength; ++i) {
                            param.addFileParam(key, MDModlueUtil.getRealFilePath(farray.get(i).toString(), context.getApplicationContext()));
                        }
                    } else {
                        param.addFileParam(key, MDModlueUtil.getRealFilePath(fileobj.toString(), context.getApplicationContext()));
                    }
                }
            }
        }

        if(request.headers != null) {
            JSONObject headersJson = request.headers;
            Iterator<String> headerIterator = headersJson.keySet().iterator();

            while(headerIterator.hasNext()) {
                key = headerIterator.next();
                param.addHeader(key, headersJson.getString(key));
            }
        }

        return param;
    }

    /**
     * Example: {"a b":"x&y", "k":null} gives "a+b=x%26y&k=". Pair order follows the map's
     * iteration order, and URLEncoder turns a space into '+'.
     */
    public static String getUrlEncodedBody(Map<String, String> params) {
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();
        Iterator<String> keyIterator = params.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            if(!isFirst) {
                builder.append("&");
            }

            String val = params.get(key);

            try {
                // A null value keeps its key and is written as an empty value.
                val = val == null ? null : URLEncoder.encode(val, "utf-8");
                key = URLEncoder.encode(key, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            builder.append(key).append("=").append(val == null?"":val);
            isFirst = false;
        }

        return builder.toString();
    }
}
