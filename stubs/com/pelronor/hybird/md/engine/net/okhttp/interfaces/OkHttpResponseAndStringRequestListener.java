/*
 * Stand-in for a listener of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package). Own code written from HttpControl's calls;
 * called on the main looper with the OkHttp response (body already read) and its body text.
 */
package com.pelronor.hybird.md.engine.net.okhttp.interfaces;

import com.pelronor.hybird.md.engine.net.okhttp.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseAndStringRequestListener {
    void onResponse(Response response, String stringResult);

    void onError(ANError error);
}
