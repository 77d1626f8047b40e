/*
 * Stand-in for the entry class of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package; no registry serves it). Own code written
 * from HttpControl's calls: request builders on OkHttp 3 (see okhttp.common.ANRequest) and
 * cancelling by tag.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.okhttp.common.ANRequest;

public class Networking {

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url, "GET");
    }

    public static ANRequest.GetRequestBuilder head(String url) {
        return new ANRequest.GetRequestBuilder(url, "HEAD");
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, "POST");
    }

    public static ANRequest.PostRequestBuilder put(String url) {
        return new ANRequest.PostRequestBuilder(url, "PUT");
    }

    public static ANRequest.PostRequestBuilder delete(String url) {
        return new ANRequest.PostRequestBuilder(url, "DELETE");
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    // 取消该 tag 的所有进行中的请求 (下载超过取消阈值的继续)
    public static void cancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }
}
