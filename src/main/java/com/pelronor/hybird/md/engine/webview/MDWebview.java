/*
 * The view is a JavaScript- and file-enabled WebView for one window's main page or one frame; its
 * constructor installs PageWebViewClient, MDChromeClient and a ModuleManager that attaches itself
 * to this view. Pages register listeners through addEventListener into the events map, keyed by
 * event name. Native code, such as onScrollChanged here or MDFragmentManager.dispatchEvent, looks
 * up that map and calls the page back through JsInvoker. Display attributes come from a
 * WindowParam, applied all at once by setWebivewInfo or only for the keys present by
 * setWebviewAttr. onModulesInjected must run after the module scripts are in the page, and it
 * needs the view's context to be an MDActivity.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDViewUtil;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.hybrid.CallbackRegistry;
import app.hybrid.JsInvoker;
import app.hybrid.MDChromeClient;
import app.hybrid.ModuleManager;
import app.hybrid.PageWebViewClient;

/**
 * 引擎的webview：一个window的主页面或一个frame
 */
public class MDWebview extends WebView {
    /**
     * These are event names that pages listen for: appintent is also registered with
     * CallbackRegistry, and the two scroll events are fired from onScrollChanged.
     */
    public static final String EVENT_APPINTENT = "appintent";
    public static final String EVENT_SCROLLTOTOP = "scrolltotop";
    public static final String EVENT_SCROLLTOBOTTOM = "scrolltobottom";

    /**
     * The name is copied into each listener's CallbackInfo and is what callers match against when
     * they look up a webview or list the listeners of an event.
     */
    private String name;
    private MDWindow mdWindow;
    private boolean isWindow;// 是否为window的主webview
    private boolean fromCache;// 是否取自WebViewCache
    private String pageParams;
    private int frameWidth;
    private int frameHeight;
    /**
     * The progress style is set only from a WindowParam, either in full by setWebivewInfo or when
     * the key "progress" is present in setWebviewAttr.
     */
    private MDProgress mdProgress;
    private MDBrowser mdBrowser;
    private PageWebViewClient pageWebViewClient;
    private ModuleManager mdModleManager;
    // 页面监听的事件，key：事件名
    private HashMap<String, CallbackInfo> events = new HashMap<>();

    @SuppressLint("SetJavaScriptEnabled")
    public MDWebview(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript must be on for the injected mdDispatcher bridge and the module scripts to run
        // at all.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);// widget页面从file://加载
        pageWebViewClient = new PageWebViewClient();
        setWebViewClient(pageWebViewClient);
        setWebChromeClient(new MDChromeClient());
        // 注册 mdDispatcher，加载JSBridge与自定义模块
        mdModleManager = new ModuleManager(context, this);
        mdModleManager.attachWebView(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMDWindow(MDWindow window) {
        this.mdWindow = window;
    }

    /**
     * View 已有隐藏方法 getWindow()（返回 IWindow），这里用 getMDWindow
     */
    public MDWindow getMDWindow() {
        return mdWindow;
    }

    public void setWindow(boolean isWindow) {
        this.isWindow = isWindow;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getPageParams() {
        return pageParams;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public MDProgress getMdProgress() {
        return mdProgress;
    }

    public void setMdProgress(MDProgress mdProgress) {
        this.mdProgress = mdProgress;
    }

    public MDBrowser getMdBrowser() {
        return mdBrowser;
    }

    public void setMdBrowser(MDBrowser mdBrowser) {
        this.mdBrowser = mdBrowser;
    }

    public ModuleManager getMdModleManager() {
        return mdModleManager;
    }

    /**
     * 页面加载进度
     */
    public void setProgress(int progress) {
        // The progress is forwarded to the PageWebViewClient created in the constructor; this view
        // keeps no copy of it.
        pageWebViewClient.setProgress(progress);
    }

    /**
     * 模块js注入后，传入页面参数与应用参数
     */
    public void onModulesInjected() {
        JsInvoker.setPInfo(this, "pageParam", pageParams);
        // The cast requires this view to have been built with an MDActivity as its context,
        // because the app parameter is that activity's scheme data.
        JsInvoker.setPInfo(this, "appParam", ((MDActivity) getContext()).getSchemeData());
    }

    /*************************** 事件监听 ***************************/

    public void addEventListener(String event, String callbackId) {
        // There is one listener per event name: adding the same event again replaces the earlier
        // callback id in the map.
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.name = name;
        events.put(event, info);
        if (EVENT_APPINTENT.equals(event)) {
            // 登记接收appParam的页面
            CallbackRegistry.register(callbackId, name);
        }
    }

    public void removeEventListener(String event) {
        CallbackInfo info = events.remove(event);
        // The registry is cleared only when it still holds this listener's callback id, so
        // removing appintent here does not drop an appintent registration made by another page
        // later.
        if (EVENT_APPINTENT.equals(event) && info != null
                && TextUtils.equals(info.callbackId, CallbackRegistry.getCallbackId())) {
            CallbackRegistry.clear();
        }
    }

    public HashMap<String, CallbackInfo> getEvents() {
        return events;
    }

    /**
     * @return 监听的事件名，JSON数组
     */
    public String getEventListeners() {
        // Names come out in HashMap key order, not in the order they were added; with no listeners
        // the result is "[]".
        return new JSONArray(events.keySet()).toString();
    }

    public void executeCallback(CallbackInfo callback) {
        // A CallbackInfo without a callback id has nobody to answer, so it is dropped silently.
        if (TextUtils.isEmpty(callback.callbackId)) {
            return;
        }
        JsInvoker.callNative(this, callback.callbackId, callback.data, callback.error);
    }

    public void executeCallbackOnMainThread(CallbackInfo callback) {
        // This has the same guard as executeCallback but goes through
        // JsInvoker.callNativeOnUiThread instead of callNative.
        if (TextUtils.isEmpty(callback.callbackId)) {
            return;
        }
        JsInvoker.callNativeOnUiThread(this, callback.callbackId, callback.data, callback.error);
    }

    /*************************** 显示属性 ***************************/

    /**
     * 按WindowParam设置显示属性
     */
    public void setWebivewInfo(WindowParam fp) {
        // Every attribute is applied, including the WindowParam defaults for fields the caller
        // never set; setWebviewAttr is the variant that changes only the named ones.
        setBgColor(fp.bgColor);
        setBounces(fp.bounces);
        setVerticalScrollBarEnabled(fp.vScrollBarEnabled);
        setHorizontalScrollBarEnabled(fp.hScrollBarEnabled);
        setScaleEnabled(fp.scaleEnabled);
        mdProgress = fp.progress;
    }

    /**
     * setWinAttr/setFrameAttr：只修改传入的属性
     */
    public void setWebviewAttr(JSONObject attr) {
        if (attr == null) {
            return;
        }
        // The whole JSON is parsed into a WindowParam, but each field is applied only if its key
        // is in attr; e.g. {"bounces":false} switches off over-scroll and leaves background,
        // scroll bars, zoom and progress untouched.
        WindowParam fp = MDGsonUtil.getInstance().fromJson(attr.toString(), WindowParam.class);
        if (attr.has("bgColor")) {
            setBgColor(fp.bgColor);
        }
        if (attr.has("bounces")) {
            setBounces(fp.bounces);
        }
        if (attr.has("vScrollBarEnabled")) {
            setVerticalScrollBarEnabled(fp.vScrollBarEnabled);
        }
        if (attr.has("hScrollBarEnabled")) {
            setHorizontalScrollBarEnabled(fp.hScrollBarEnabled);
        }
        if (attr.has("scaleEnabled")) {
            setScaleEnabled(fp.scaleEnabled);
        }
        if (attr.has("progress")) {
            mdProgress = fp.progress;
        }
    }

    private void setBgColor(String bgColor) {
        // A null or empty colour leaves the current background as it is.
        if (!TextUtils.isEmpty(bgColor)) {
            setBackgroundColor(MDViewUtil.parseColor(bgColor));
        }
    }

    private void setBounces(boolean bounces) {
        setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    private void setScaleEnabled(boolean scaleEnabled) {
        WebSettings settings = getSettings();
        // Zoom support and the built-in pinch controls follow the flag together, while the
        // on-screen zoom buttons stay hidden either way.
        settings.setSupportZoom(scaleEnabled);
        settings.setBuiltInZoomControls(scaleEnabled);
        settings.setDisplayZoomControls(false);
    }

    /*************************** 滚动事件 ***************************/

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 进入阈值范围时通知一次
        if (events.containsKey(EVENT_SCROLLTOTOP)) {
            // The threshold is converted from its CSS value to pixels on every scroll step. E.g.
            // with 50 px, scrolling from t=80 to t=40 fires once, and a later move from 40 to 20
            // does not, because oldt is already inside.
            int top = MDNativeUtils.parseCssPx(MDConstants.THRESHOLDTOP, getContext());
            if (t <= top && oldt > top) {
                executeCallback(events.get(EVENT_SCROLLTOTOP));
            }
        }
        if (events.containsKey(EVENT_SCROLLTOBOTTOM)) {
            int bottom = MDNativeUtils.parseCssPx(MDConstants.THRESHOLDBOTTOM, getContext());
            // The bottom check works the same way on the distance left below the viewport, so the
            // callback fires only on the step that crosses into the threshold.
            if (distanceToBottom(t) <= bottom && distanceToBottom(oldt) > bottom) {
                executeCallback(events.get(EVENT_SCROLLTOBOTTOM));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private float distanceToBottom(int scrollY) {
        // Content height is in CSS units, so it is scaled to pixels before the viewport bottom is
        // subtracted. E.g. contentHeight 1000, scale 2, height 800, scrollY 1100 gives 2000 - 1900
        // = 100.
        return getContentHeight() * getScale() - (getHeight() + scrollY);
    }
}
