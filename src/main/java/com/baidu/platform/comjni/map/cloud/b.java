/*
 * Callback for the requests that a sends. Network errors report -3 and other failures report 1. A
 * successful body is stored in h, then parsed at once on the main thread, or wrapped in a c and
 * posted to handler g.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
    final a a_4;

    b(a client) {
        this.a_4 = client;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        if (error == HttpClient.HttpStateError.NETWORK_ERROR) {
            a_4.a(-3);
        } else {
            a_4.a(1);
        }
    }

    @Override
    public void onSuccess(String response) {
    	a_4.h = response;
    	if(a_4.a())
    		a_4.f(response);
    	else
    	    a_4.g.post(new c(this, response));
    }
}
