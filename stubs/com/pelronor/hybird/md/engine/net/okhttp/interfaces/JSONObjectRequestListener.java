/*
 * Stand-in for a listener of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package). Own code written from HttpControl's calls;
 * called on the main looper.
 */
package com.pelronor.hybird.md.engine.net.okhttp.interfaces;

import com.pelronor.hybird.md.engine.net.okhttp.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError error);
}
