/*
 * Stand-in for a listener of the networking library HttpControl was written against
 * (Fast Android Networking under the maker's package). Own code written from HttpControl's calls;
 * called on the main looper each time the downloaded percentage changes.
 */
package com.pelronor.hybird.md.engine.net.okhttp.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
