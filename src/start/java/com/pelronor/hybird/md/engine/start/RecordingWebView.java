package com.pelronor.hybird.md.engine.start;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the WebView for the start runner: a loaded page reports started and finished to the view's
 * WebViewClient, back and forward load the page again, and every URL and script is recorded by AppDriver.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** Pages that are loading: AppDriver reports them once the activities have settled. */
    static final List<Runnable> LOADING = new ArrayList<>();

    @RealObject
    private WebView webView;

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("javascript:")) {
            AppDriver.record(webView, url);
        } else {
            pushEntryToHistory(url);
            AppDriver.record(webView, "load " + url);
            reportPage(url);
        }
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        AppDriver.record(webView, script);
    }

    @Implementation
    protected void goBack() {
        boolean could = canGoBack();
        super.goBack();
        if (could) {
            reportPage(getUrl());
        }
    }

    @Implementation
    protected void goForward() {
        boolean could = canGoForward();
        super.goForward();
        if (could) {
            reportPage(getUrl());
        }
    }

    private void reportPage(final String url) {
        LOADING.add(new Runnable() {
            @Override
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null && !wasDestroyCalled()) {
                    client.onPageStarted(webView, url, null);
                    client.onPageFinished(webView, url);
                }
            }
        });
    }
}
