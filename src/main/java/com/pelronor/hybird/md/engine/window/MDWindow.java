/*
 * Hosts one page as a swipe-back fragment: a main web browser fills a transparent FrameLayout,
 * optionally below a native title bar, and named child browsers ("frames") and paged groups of
 * them ("frame groups") are stacked in the same container, where child order is z-order. Setup
 * must run in order: onCreate reads the WindowParam argument and creates the frames map,
 * onCreateView builds the container, and onActivityCreated builds the main browser, so frame and
 * script methods work only after that. Each browser's web view is either reused from a cache keyed
 * by the previous window's name and the page name, or taken from a pool. The frames, frameGroups
 * and viewPagers maps are the shared state that lookup, layering, attribute, navigation and close
 * methods all read. Dialogs go through a DialogStack created on first use and destroyed with the
 * view.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.FrameRelation;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.NavBtnInfo;
import com.pelronor.hybird.md.engine.entity.NavigationBar;
import com.pelronor.hybird.md.engine.entity.Rect;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDViewUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.hybrid.DialogFactory;
import app.hybrid.DialogStack;
import app.hybrid.JsBootstrap;
import app.hybrid.JsInvoker;
import app.hybrid.Logger;
import app.hybrid.WebViewCache;
import app.hybrid.WebViewPool;

/**
 * Window fragment; swipe-back is decided first from the "isroot" argument and again in
 * setWindowInfo from the tag and WindowParam.
 */
public class MDWindow extends MDSwipeBackFragment {
    private WindowParam windowParam;
    /**
     * Frame name to browser; openFrameGroup also puts every group page here, so name lookups
     * through this map find group pages as well.
     */
    private HashMap<String, MDBrowser> frames;
    /**
     * Group name to an ordered map of page name to browser; insertion order equals pager position,
     * which onPageSelected and setFrameGroupIndex rely on.
     */
    private HashMap<String, HashMap<String, MDBrowser>> frameGroups;
    /**
     * Created with frameGroups in openFrameGroup and keyed by the same group names.
     */
    private HashMap<String, ViewPager> viewPagers;// 保存viewPager
    /**
     * Order of children is drawing order: a later index draws above an earlier one, which the
     * frame layering methods manipulate.
     */
    private FrameLayout viewContanier;// 最外层容器
    private MDBrowser mainMdBrowser;// 当前window的主要mdbrowser

    //对话框栈
    DialogStack mDialogStack;

    /**
     * Modules notified by the next onActivityResult only; the set is cleared after each delivery.
     */
    private HashSet<MDModule> onResultModuleLists;// 需要onActivityResult通知的module


    /**
     * Created lazily; the second null check inside the lock stops a caller that waited on the lock
     * from replacing an instance another caller has just created.
     */
    public DialogStack getmDialogStack() {
        if (mDialogStack == null) {
            synchronized (DialogStack.class) {
                if (mDialogStack == null) {
                    mDialogStack = new DialogStack();
                }
            }
        }
        return mDialogStack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "WindowParam" argument must be present; onActivityCreated dereferences it without
        // checking.
        windowParam = getArguments().getParcelable("WindowParam");
        // This is only the first decision; setWindowInfo runs later and can re-enable swipe-back
        // for a window whose tag is not "root".
        if (getArguments().getBoolean("isroot")) {
            setSwipeBackEnable(false);
        }
        // Created here so openFrame, closeFrame and the lookups find a map before any frame has
        // been opened.
        frames = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewContanier = new FrameLayout(getActivity().getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        viewContanier.setLayoutParams(layoutParams);
        viewContanier.setBackgroundColor(Color.TRANSPARENT);//设置背景色为透明
        // Whatever attachToSwipeBack returns for the container becomes the fragment's root view.
        return attachToSwipeBack(viewContanier);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isRoot true makes a web view newly taken from the pool be flagged with setWindow(true);
        // a web view reused from the cache skips that call.
        mainMdBrowser = getMDBrowser(windowParam, true);//创建mDBrowser
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //初始化navigationBar
        if (windowParam.navigationBar != null) {
            // The browser's top margin equals the bar height so the two don't overlap; the bar is
            // added to the container before the browser, so the browser sits above it in z-order.
            rlp.topMargin = getTitleBarHeight(getContext(), windowParam.navigationBar);
            addTitleBar(windowParam.navigationBar);

        }
        mainMdBrowser.setLayoutParams(rlp);
        //将mDBrowser添加到容器中
        viewContanier.addView(mainMdBrowser);
        // 设置window的相关属性
        setWindowInfo(windowParam);

        // Only a non-empty url triggers loading, but it is realUrl that is loaded; the progress
        // indicator is set before loadUrl so it covers the first load.
        if (!MDTextUtil.isEmpty(windowParam.url)) {
            if (MDConfigLoad.loadConfigInfo(getContext()).appSetting.showProgress) {
                MDProgress progress = new MDProgress();
                progress.type = "circle";
                getMainWebview().setMdProgress(progress);
            }
            mainMdBrowser.getMdWebview().loadUrl(windowParam.realUrl);
        }
    }

    /**
     * Height is 50 run through parseCssPx, plus the status bar height when a translucent status
     * bar is configured on API 19+; e.g. if parseCssPx gives 150 px and the status bar is 72 px,
     * the bar is 222 px tall.
     */
    private int getTitleBarHeight(Context context, NavigationBar navigationBar) {
        AppSetting appSetting = MDConfigLoad.loadConfigInfo(context).appSetting;
        int height = MDNativeUtils.parseCssPx(50, context);// 这里传递 dp  统一都用dp的名义
        if (appSetting.statusBarAppearance && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = height + MDNativeUtils.getStatusBarHeight(context);//设置了透明状态栏
        }
        return height;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 添加标题栏
     */
    private void addTitleBar(NavigationBar nb) {
        // Builds a horizontal bar of left button, empty spacer, weighted title and right button,
        // then adds it to the container; the height comes from getTitleBarHeight so it matches the
        // browser's top margin.
        LinearLayout llNavigationBar = new LinearLayout(getContext());
        int titleHeight = getTitleBarHeight(getContext(), nb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                titleHeight);
        llNavigationBar.setLayoutParams(layoutParams);
        llNavigationBar.setOrientation(LinearLayout.HORIZONTAL);
        AppSetting appSetting = MDConfigLoad.loadConfigInfo(mActivity.getApplicationContext()).appSetting;
        // The background string goes to setViewBackground, which per the comment handles
        // gradients; without one the bar is white.
        if (!MDTextUtil.isEmpty(nb.background)) {
            // 渐变色的处理
            MDViewUtil.setViewBackground(llNavigationBar, nb.background);
        } else {
            llNavigationBar.setBackgroundColor(Color.WHITE);
        }
        // Top padding equal to the status bar height keeps the buttons and title out of the status
        // bar area that getTitleBarHeight added to the bar's height.
        if (appSetting.statusBarAppearance && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            llNavigationBar.setPadding(0, MDNativeUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        //添加左侧按钮
        addLeft(llNavigationBar, nb);
        //添加占位button
        addLeftNull(llNavigationBar);
        //添加中间文本按钮
        TextView tvTitle = getTextView(nb.textColor);
        // Width 0 with weight 1 makes the title take whatever width the fixed-size buttons and
        // spacer leave.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tvTitle.setLayoutParams(params);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setText(nb.title);
        // This 25 is in raw pixels, unlike the dp values used for the buttons.
        tvTitle.setPadding(25, 0, 0, 0);
        tvTitle.setGravity(Gravity.CENTER);
        llNavigationBar.addView(tvTitle);
        //添加右侧按钮
        addRight(llNavigationBar, nb);

        viewContanier.addView(llNavigationBar);
    }

    /**
     * The right side always gets one view: an image button for type "img", otherwise a text view;
     * type and imgType must be non-null when the button info exists, since equals is called on
     * them.
     */
    private void addRight(LinearLayout llNavigationBar, NavigationBar nb) {
        NavBtnInfo nBtnInfo = nb.rightBtn;
        if (nBtnInfo != null && nBtnInfo.type.equals("img")) {
            int resDrawableId;
            // Only "more" and "add" map to drawables; any other imgType leaves -1 and the button
            // is hidden below.
            if (nBtnInfo.imgType.equals("more")) {
                resDrawableId = MDResourcesUtil.getResDrawableID("plat_titlebar_more");
            } else if (nBtnInfo.imgType.equals("add")) {
                resDrawableId = MDResourcesUtil.getResDrawableID("plat_titlebar_add");
            } else {
                resDrawableId = -1;
            }
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resDrawableId);
            ImageButton imageButton = getImgeButton(bmp, nb.background);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRightClick();
                }
            });
            if (resDrawableId == -1) {
                // INVISIBLE, unlike GONE, keeps the button's slot, so the title's share of the
                // width is unchanged.
                imageButton.setVisibility(View.INVISIBLE);
            }
            llNavigationBar.addView(imageButton);
        } else {
            // Text branch also serves a missing button: an invisible text view still occupies its
            // 75dp slot; setMaxEms(4) caps the label at about four characters' width, and
            // getTextView ellipsizes the rest.
            TextView tvRight = getTextView(nb.textColor);
            tvRight.setMaxEms(4);
            tvRight.setPadding(0, 0, 20, 0);
            tvRight.setClickable(true);
            llNavigationBar.addView(tvRight);
            if (nBtnInfo == null) {
                tvRight.setVisibility(View.INVISIBLE);
            } else {
                tvRight.setText(nBtnInfo.text);
            }
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRightClick();
                }
            });

        }
    }

    /**
     * The image branch always uses the plat_titlebar_back drawable; the text branch shows the
     * button's text, "返回" when that text is empty, and an invisible placeholder when no button
     * info exists.
     */
    private void addLeft(LinearLayout llNavigationBar, NavigationBar nb) {
        NavBtnInfo nBtnInfo = nb.leftBtn;
        if (nBtnInfo != null && nBtnInfo.type.equals("img")) {
            int resid = MDResourcesUtil.getResDrawableID("plat_titlebar_back");
            if (nBtnInfo.imgType.equals("back")) {

            }
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);
            ImageButton imageButton = getImgeButton(bmp, nb.background);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftClick();
                }
            });
            llNavigationBar.addView(imageButton);
        } else {
            TextView tvLeft = getTextView(nb.textColor);
            // Min 50dp and max 60dp bound the label width.
            tvLeft.setMinWidth(DensityUtil.dip2px(getContext(), 50));
            tvLeft.setMaxWidth(DensityUtil.dip2px(getContext(), 60));
            if (nBtnInfo == null) {
                tvLeft.setVisibility(View.INVISIBLE);
            } else {
                if (!TextUtils.isEmpty(nBtnInfo.text)) {
                    tvLeft.setText(nBtnInfo.text);
                } else {
                    tvLeft.setText("返回");
                }
            }
            tvLeft.setClickable(true);
            llNavigationBar.addView(tvLeft);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftClick();
                }
            });
        }
    }

    /**
     * 添加占位button
     */
    private void addLeftNull(LinearLayout llNavigationBar) {
        // Empty spacer with a fixed 25dp layout width, placed between the left button and the
        // title.
        TextView tvNL = new TextView(getContext());
        tvNL.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 25), ViewGroup.LayoutParams.MATCH_PARENT));
        tvNL.setGravity(Gravity.CENTER);
        tvNL.setMinWidth(DensityUtil.dip2px(getContext(), 50));
        tvNL.setMaxWidth(DensityUtil.dip2px(getContext(), 60));
        llNavigationBar.addView(tvNL);
    }

    /**
     * A "navleftclicked" callback registered by the page replaces the default; without one the
     * left button closes this window (closeWindow with null targets this window).
     */
    private void handleLeftClick() {
        HashMap<String, CallbackInfo> events = getMainWebview().getEvents();
        if (events != null && events.containsKey("navleftclicked")) {
            CallbackInfo info = events.get("navleftclicked");
            getMainWebview().executeCallback(info);
        } else {
            closeWindow(null);
        }
    }

    /**
     * Unlike the left button, the right button has no default action: without a "navrightclicked"
     * callback a tap does nothing.
     */
    private void handleRightClick() {

        HashMap<String, CallbackInfo> events = getMainWebview().getEvents();
        if (events != null && events.containsKey("navrightclicked")) {
            CallbackInfo info = events.get("navrightclicked");
            getMainWebview().executeCallback(info);
        }
    }


    /**
     * Shared setup for bar text views: 75dp wide, full height, centered, 5dp side padding, 16sp,
     * single line ending in an ellipsis; the color is applied only when a non-empty string is
     * given, otherwise the platform default remains.
     */
    private TextView getTextView(String textColor) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 75), ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        int d =DensityUtil.dip2px(getContext(), 5);
        tv.setPadding(d, 0, d, 0);
        if (!TextUtils.isEmpty(textColor)) {
            tv.setTextColor(MDViewUtil.parseColor(textColor));
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }


    /**
     * Image buttons are 50x40dp and vertically centered; FIT_XY stretches the bitmap to fill, and
     * the button gets the same background string as the bar.
     */
    private ImageButton getImgeButton(Bitmap bmp, String background) {
        ImageButton imgBtn = new ImageButton(getContext());
        imgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        imgBtn.setAdjustViewBounds(true);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 50), DensityUtil.dip2px(getContext(), 40));
        llp.gravity = Gravity.CENTER_VERTICAL;
        imgBtn.setLayoutParams(llp);
        imgBtn.setMaxWidth(DensityUtil.dip2px(getContext(), 60));
        imgBtn.setImageBitmap(bmp);
        MDViewUtil.setViewBackground(imgBtn, background);
        setViewClickBackgroud(imgBtn);
        return imgBtn;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setViewClickBackgroud(final View v) {
        // Returning false leaves the touch unconsumed, so the click listener set afterwards still
        // fires.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
    }

    /**
     * 设置Window相关属性
     */

    private void setWindowInfo(WindowParam windowParam) {
        // Runs after onCreate, so for any tag other than "root" this overrides the "isroot"
        // argument and follows slidBackEnabled alone.
        if ("root".equals(getTag())) {
            setSwipeBackEnable(false);
        } else {
            if (!windowParam.slidBackEnabled) {
                setSwipeBackEnable(false);
            } else {
                setSwipeBackEnable(true);
            }
        }
    }


    /**
     * The JSON is parsed into a WindowParam and handed to the fragment manager, which decides
     * which window to return to.
     */
    public void popToWindow(String paramsJson) {
        WindowParam wp = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
        mdFragmentManager.popTo(wp);
    }


    /**
     * A null param or empty name closes this window; a name of "root" does nothing at all; any
     * other name closes that window, e.g. name "detail" looks up the "detail" fragment, clears its
     * browser cache, then calls close.
     */
    public void closeWindow(WindowParam p) {
        //判断是否最后一个调用到关闭的指令
        if (p == null || MDTextUtil.isEmpty(p.name) || !p.name.equals("root")) {
            //移除webview缓存: 关闭的是指定名称的窗口时移除那个窗口的
            MDFragment window = p == null || MDTextUtil.isEmpty(p.name) ? this : findFragment(p.name);
            // If no fragment has that name, the cache step is skipped but close is still
            // requested.
            if (window != null) {
                window.remvoeMDBrowserCache();
            }
            mdFragmentManager.close(p);
        }
    }

    /**
     * A cached web view may still be attached to its old browser; a view can have only one parent,
     * and adding it elsewhere while attached throws IllegalStateException.
     */
    private MDWebview removeParent(MDWebview webview) {
        ViewParent parent = webview.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webview);
        }
        return webview;
    }

    /**
     * 设置callback 回调函数给后退 物理按键 用
     */
    @Override
    public boolean onBackPressedSupport() {
        // A page-registered "keyback" callback consumes the press and returns true; otherwise the
        // browser cache is cleared and false reports the press as not handled.
        MDWebview mdWebview = getMainWebview();
        boolean isHandled = false;
        HashMap<String, CallbackInfo> events = mdWebview.getEvents();
        if (events != null && events.containsKey("keyback")) {
            CallbackInfo info = events.get("keyback");
            mdWebview.executeCallback(info);
            isHandled = true;
        }else {
            // 进行缓存的移除
            remvoeMDBrowserCache();
        }
        return isHandled;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {

        // mLocking comes from the superclass; while set, every transition plays no animation.
        if (mLocking) {
            return MDAnimation.createNoAnimation();
        }

        WindowAnimation animation = null;
        // Index codes: open-enter 1, open-exit 2, close-enter 3, close-exit 4, and -1 for fade or
        // no transition.
        int index = transitToIndex(transit, enter);
        // Codes 2 and 3 are this window being covered or uncovered, so it borrows the shared
        // animation of the window moving over it; on 3 it then stores its own animation (or null)
        // as the shared one for later transitions.
        if (index == 2 || index == 3) {
            animation = MDAnimation.currentWindowAnimation;
            if (index == 3) {
                if (windowParam != null) {
                    MDAnimation.currentWindowAnimation = windowParam.animation;
                } else {
                    MDAnimation.currentWindowAnimation = null;
                }
            }
        } else {
            if (windowParam != null) {
                animation = windowParam.animation;
            }
        }
        // Falls back to the default when neither this window nor the shared value supplies one.
        if (animation == null) {
            animation = MDAnimation.createDefaultAnimation();
        }
        animation.setAnimationStyle(index);
        return MDAnimation.createWindowAnimation(animation);
    }

    private int transitToIndex(int transit, boolean enter) {
        int index = -1;
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                index = enter ? 1 : 2;
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                index = enter ? 3 : 4;
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_FADE:
            case FragmentTransaction.TRANSIT_NONE:
                break;

        }
        return index;
    }

    /**
     * Valid only after onActivityCreated has set mainMdBrowser.
     */
    public MDWebview getMainWebview() {
        return mainMdBrowser.getMdWebview();
    }

    public MDBrowser getMainMDBrowser() {
        return mainMdBrowser;
    }


    public void setWinAttr(JSONObject webViewInfo) {
        getMainWebview().setWebviewAttr(webViewInfo);
    }


    /**
     * Delegates to the fragment manager, which handles the event across windows.
     */
    public void dispatchEvnets(String eventName, String eventData) {
        mdFragmentManager.dispatchEvent(eventName, eventData);
    }

    public String getEventsLisener(String eventName, String frameName) {
        return mdFragmentManager.getEnentListeners(eventName, frameName);
    }


    /**
     * A name already in frames brings that frame to the front and reloads only if reload is set or
     * the URL changed, otherwise it just re-sends params and runs onViewOpen; a new name gets a
     * browser from cache or pool, sized by rect, registered, inserted by relation and loaded.
     */
    public void openFrame(WindowParam fp) {
        if (frames == null) {
            frames = new HashMap<>();
        }
        if (frames.containsKey(fp.name)) {

            //将这个component 提到最前面
            bringFrameToFront(fp.name, null);
            MDBrowser browser = frames.get(fp.name);
            MDWebview mdWebview = browser.getMdWebview();
            // Example: frame loaded "a.html" and the request is again "a.html" with reload false,
            // so no reload happens and only the cached-page path runs; a request for "b.html"
            // loads.
            String loadedURl = mdWebview.getUrl();//判断之前设置的地址和现在需要加载的是否一致
            String fromUrl = fp.realUrl;
            if (fp.reload || !loadedURl.equals(fromUrl)) {
                //刷新
                mdWebview.setPageParams(fp.mdpageParams);
                mdWebview.loadUrl(fromUrl);
            } else {
                //fromCache 这个参数必须的调用方法，设置参数，并调用onViewOpen事件,此时会传递prama 到前端进行处理
                mdWebview.setPageParams(fp.mdpageParams);
                handleFromCache(mdWebview, fp);
            }
        } else {
            //判断本级中为否有缓
            //没有缓存创建新的mdbrowser
            MDBrowser browser = getMDBrowser(fp);
            browser.getMdWebview().setName(fp.name);
            browser.getMdWebview().setPageParams(fp.mdpageParams);
            browser.setLayoutParams(getFrameLayoutParams(fp.rect));
            // Registered before insertion, so the frame itself can be found by name as soon as it
            // is in the container.
            frames.put(fp.name, browser);
            // 添加到页面中
            addViewRelation(fp.frameRelation, browser);
            //进行view加载操作
            browser.getMdWebview().loadUrl(fp.realUrl);

        }
    }


    /**
     * Moves a known frame above another frame, or to the very top when "to" is empty or unknown; a
     * GONE frame is made visible first; unknown "from" does nothing.
     */
    public void bringFrameToFront(final String from, String to) {

        if (MDTextUtil.isEmpty(from) || frames == null || !frames.containsKey(from))
            return;
        View fromWeb = frames.get(from);
        if (fromWeb.getVisibility() ==View.GONE){
            fromWeb.setVisibility(View.VISIBLE);
        }
        if (!MDTextUtil.isEmpty(to) && frames.containsKey(to)) {
            //获取toview
            View toWeb = frames.get(to);
            //获取两个view的索引
            int toIndex = viewContanier.indexOfChild(toWeb);
            int viewIndex = viewContanier.indexOfChild(fromWeb);
            // Already directly above the target: nothing to move.
            if (toIndex + 1 == viewIndex) {//当前里toview的位置已经在toview的上面
                return;
            }
            // 将当前的view从父组件中移除
            viewContanier.removeView(fromWeb);
            // Indexes are read before removal. Example, children [main, A, B, C]: from A to C
            // gives toIndex 3, viewIndex 1, remove A, add at 3 giving [main, B, C, A]; from C to A
            // gives toIndex 1, viewIndex 3, remove C, add at 2 giving [main, A, C, B].
            int addIndex = toIndex;
            if (viewIndex > toIndex) {
                addIndex = toIndex + 1;
            }

            // 将view 添加到指定的位置上面
            viewContanier.addView(fromWeb, addIndex);
        } else {
            //没有的话直接加载
            viewContanier.bringChildToFront(fromWeb);
            viewContanier.invalidate();
        }

    }

    /**
     * Moves a known frame directly below another frame, or to index 1 when "to" is empty or
     * unknown; unknown "from" does nothing.
     */
    public void sendFrameToBack(final String from, String to) {
        if (MDTextUtil.isEmpty(from) || frames == null || !frames.containsKey(from))
            return;
        View fromWeb = frames.get(from);
        // 再移动的情况下有两种就是只有一个子组件直接进行移动索引是1
        if (!MDTextUtil.isEmpty(to) && frames.containsKey(to)) {
            View toWeb = frames.get(to);
            int topViewIndex = viewContanier.indexOfChild(toWeb);
            int originalViewIndex = viewContanier.indexOfChild(fromWeb);
            // Already directly below the target: nothing to move.
            if (originalViewIndex + 1 == topViewIndex) {
                return;
            }
            viewContanier.removeView(fromWeb);
            //从前到后 index是减的
            if (originalViewIndex < topViewIndex) {
                if (topViewIndex == 1) {
                } else {// 将移动的到前一个到-  当 into 为1 也就是第一个的时候 from的值为1
                    topViewIndex -= 1;
                }
            }
            viewContanier.addView(fromWeb, topViewIndex);
        } else {
            // 如果没有to属性,直接移动到第二个位置也行
            viewContanier.removeView(fromWeb);
            // Index 1 is just above child 0; when a title bar exists, child 0 is the bar and child
            // 1 the main browser, so the frame then lands beneath the main browser.
            viewContanier.addView(fromWeb, 1);
        }
    }

    /**
     * Drops the name from frames and removes the browser from the container; unknown or empty
     * names do nothing.
     */
    public void closeFrame(String from) {
        if (MDTextUtil.isEmpty(from) || frames == null || !frames.containsKey(from))
            return;
        MDBrowser browser = frames.get(from);
        frames.remove(from);
        viewContanier.removeView(browser);

    }


    /**
     * Applies hidden (GONE vs VISIBLE) and web view attributes to a named frame; a new rect is
     * applied only when the frame is not a group page, because group pages fill their pager and
     * the loop returns before resizing them.
     */
    public void setFrameAttr(final WindowParam windowParam, JSONObject webViewInfo) {

        if (!MDTextUtil.isEmpty(windowParam.name)) {
            final MDBrowser mdBrowser = frames.get(windowParam.name);
            if (mdBrowser != null) {
                if (windowParam.hidden) {
                    mdBrowser.setVisibility(View.GONE);
                } else {
                    mdBrowser.setVisibility(View.VISIBLE);
                }
                mdBrowser.getMdWebview().setWebviewAttr(webViewInfo);
                //修改子view的布局参数
                if (windowParam.rect != null) {
                    if (frameGroups != null) {
                        for (HashMap<String, MDBrowser> group : frameGroups.values()) {
                            if (group.containsKey(windowParam.name)) {
                                return;
                            }
                        }
                    }
                    mdBrowser.setLayoutParams(getFrameLayoutParams(windowParam.rect));
                    mdBrowser.requestLayout();
                }
            }
        }
    }

    /**
     * Plays a frame animation and, when it ends, fires callBackId through that frame's own web
     * view; an unknown name or null animation means nothing runs and no callback fires.
     */
    public void doFrameAnimation(FrameAnimation fa, String callBackId) {

        if (fa != null && !MDTextUtil.isEmpty(fa.name) && frames.containsKey(fa.name)) {
            final MDBrowser frameBrowser = frames.get(fa.name);
            Animation ani = MDAnimation.makeFrameAnimation(fa);

            final CallbackInfo eventInfo = new CallbackInfo();
            eventInfo.callbackId = callBackId;

            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    frameBrowser.getMdWebview().executeCallback(eventInfo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            frameBrowser.startAnimation(ani);
        }
    }

    /**
     * Clamps the index into the group's range, e.g. with 3 pages 5 becomes 2 and -1 becomes 0,
     * then switches the pager with or without smooth scrolling.
     */
    public void setFrameGroupIndex(WindowParam p) {
        if (p == null) return;
        HashMap<String, MDBrowser> fg = frameGroups.get(p.name);
        if (fg == null || fg.size() == 0) return;
        ViewPager vp = viewPagers.get(p.name);
        if (vp == null) return;
        //处理Index 的关键操作
        int targetIndex = p.index < 0 ? 0 : p.index;
        targetIndex = targetIndex > fg.size() - 1 ? fg.size() - 1 : targetIndex;
        if (p.scroll) {
            vp.setCurrentItem(targetIndex, true);
        } else {
            vp.setCurrentItem(targetIndex, false);
        }
        // The LinkedHashMap keeps insertion order, so the value at targetIndex is the page at that
        // pager position.
        MDWebview webview = new ArrayList<>(fg.values()).get(targetIndex).getMdWebview();
        String loadedURl = webview.getUrl();
        //reload 属性进行一个页面刷新
        if (p.reload) {
            //刷新
            webview.loadUrl(loadedURl);
        } else {
            //fromCache 这个参数必须的调用方法，设置参数，并调用onViewOpen事件,此时会传递prama 到前端进行处理
            handleFromCache(webview, p);

        }
    }

    /**
     * Cast is valid because getViewPager creates every stored pager as MyViewPager; visibility is
     * toggled only between VISIBLE and GONE, and rect, when given, resizes the pager.
     */
    public void setFrameGroupAttr(WindowParam p) {
        MyViewPager mvp = (MyViewPager) viewPagers.get(p.name);
        if (mvp != null) {
            if (p.hidden && mvp.getVisibility() == View.VISIBLE) {
                mvp.setVisibility(View.GONE);
            } else if (!p.hidden && mvp.getVisibility() == View.GONE) {
                mvp.setVisibility(View.VISIBLE);
            }

            mvp.setCanScroll(p.scrollEnabled);
            if (p.rect != null) {
                mvp.setLayoutParams(getFrameLayoutParams(p.rect));
                mvp.requestLayout();
            }
        }
    }

    public void closeFrameGroup(String name) {
        if (MDTextUtil.isEmpty(name) || frameGroups == null) return;
        if (frameGroups.containsKey(name)) {
            // Pager, group entry and group page names are all removed; removing through keySet()
            // deletes those entries from frames itself.
            ViewPager vp = viewPagers.remove(name);
            if (vp != null) {
                viewContanier.removeView(vp);
                // 组内页面也在 frames 中, 一并移除
                frames.keySet().removeAll(frameGroups.remove(name).keySet());
            }
        }
    }


    /**
     * A group name that already exists is ignored. The pager is created and inserted by relation
     * first, then one browser per page is built, loaded and stored both in the group map and in
     * frames, before the adapter is set.
     */
    public void openFrameGroup(WindowParam p, String webviewName, String callBackId) {
        if (frameGroups == null) {
            frameGroups = new HashMap<>();
        }
        if (viewPagers == null) {
            viewPagers = new HashMap<>();
        }

        if (frameGroups.containsKey(p.name)) {
            return;
        }
        //生成对应的pageview
        CallbackInfo callbackInfoFrameGroup = new CallbackInfo();// FrameGroup 回调信息, 每组一份
        // One CallbackInfo per group names the web view that opened it; onPageSelected reuses it
        // and overwrites its data each time.
        callbackInfoFrameGroup.callbackId = callBackId;
        callbackInfoFrameGroup.name = webviewName;
        MyViewPager vp = getViewPager(p, callbackInfoFrameGroup);
        addViewRelation(p.frameRelation, vp);
        viewPagers.put(p.name, vp);
        //生成对应的MDBrowser
        List<MDBrowser> fgs = new ArrayList<>();
        // 保持页面顺序，页面切换回调按索引取名称
        HashMap<String, MDBrowser> frameMap = new LinkedHashMap<>();
        for (WindowParam fp : p.frames) {
            MDBrowser mb = getMDBrowser(fp);
            mb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frameMap.put(fp.name, mb);
            fgs.add(mb);
            this.frames.put(fp.name, mb);//page frame 添加到总的子项集合中
            mb.getMdWebview().loadUrl(fp.realUrl);
        }
        frameGroups.put(p.name, frameMap);
        // Limit equal to the page count keeps every page alive off screen, so pages keep their
        // loaded state while switching.
        vp.setOffscreenPageLimit(fgs.size());
        vp.setAdapter(new BrowserPagerAdapter(fgs));
        // Same clamping as setFrameGroupIndex: an index past the end selects the last page, a
        // negative one the first.
        int toIndex = p.index < 0 ? 0 : p.index;
        toIndex = toIndex > fgs.size() - 1 ? fgs.size() - 1 : toIndex;
        vp.setCurrentItem(toIndex);
    }

    /**
     * Without a relation or with an anchor not in frames, the child goes on top. "above" inserts
     * right after the anchor; "below" removes the anchor, inserts the child at the anchor's old
     * index and re-adds the anchor after it, e.g. [main, A] below A becomes [main, X, A]; any
     * other type leaves the child unadded.
     */
    private void addViewRelation(FrameRelation fr, View child) {
        if (fr == null || MDTextUtil.isEmpty(fr.name) || frames == null || !frames.containsKey(fr.name)) {
            viewContanier.addView(child);//默认加入到顶部也就是最后一个
        } else {
            View anchor = frames.get(fr.name);
            int anchorIndex = viewContanier.indexOfChild(anchor);
            if (fr.type.equals("above")) {
                ////将页面加入到指定id上面
                viewContanier.addView(child, anchorIndex + 1);
            } else if (fr.type.equals("below")) {//将页面加入到指定id的下面，锚点需要移除重新加入
                viewContanier.removeView(anchor);
                viewContanier.addView(child, anchorIndex);
                viewContanier.addView(anchor, anchorIndex + 1);
            }
        }
    }


    /**
     * An empty name targets this window, otherwise the manager looks the window up; an unknown
     * window runs nothing.
     */
    public void execScript(String name, String frameName, String jsContent) {
        MDWindow targetWindow;
        if (MDTextUtil.isEmpty(name)) {
            targetWindow = this;
        } else {
            targetWindow = mdFragmentManager.findWindowFragment(name);
        }
        if (targetWindow != null) {
            execScript(targetWindow, frameName, jsContent);
        }
    }


    /**
     * An empty frame name targets the main browser; otherwise frames is searched, then each group,
     * stopping at the first match; no match runs nothing.
     */
    private void execScript(MDWindow window, String frameName, String jsContent) {
        MDBrowser mdBrowser = null;
        if (MDTextUtil.isEmpty(frameName)) {
            mdBrowser = window.getMainMDBrowser();
        } else {
            HashMap<String, MDBrowser> frames = window.getFrames();
            // 寻找當前可用的 frameGroup
            HashMap<String, HashMap<String, MDBrowser>> frameGroups = window.getFrameGroups();
            // 1.查找frames
            mdBrowser = frames.get(frameName);
            if (mdBrowser == null && frameGroups != null) {
                Set<Map.Entry<String, HashMap<String, MDBrowser>>> entries = frameGroups.entrySet();
                for (Map.Entry<String, HashMap<String, MDBrowser>> entry : entries) {
                    HashMap<String, MDBrowser> browsers = entry.getValue();
                    if (browsers != null) {
                        mdBrowser = browsers.get(frameName);
                        if (mdBrowser != null) {
                            break;
                        }
                    }
                }
            }
        }
        if (mdBrowser != null) {
            JsInvoker.evaluateScript(mdBrowser.getMdWebview(), jsContent);
        }
    }


    /**
     * The previous window's tag is the first half of the web view cache key; null when there is no
     * previous window.
     */
    private String getPreWindowName() {
        MDWindow preWindow = mdFragmentManager.getPreWindowFragment();
        return preWindow != null ? preWindow.getTag() : null;
    }

    private MDBrowser getMDBrowser(WindowParam fp) {
        return getMDBrowser(fp, false);
    }

    /**
     * Reuses the web view cached under (previous window name, page name) unless reload is set;
     * otherwise takes one from the pool and caches it under those keys when a previous window name
     * exists. Both paths attach the web view to a new browser and apply the page info.
     */
    private MDBrowser getMDBrowser(WindowParam fp, boolean isRoot) {
        long bt = System.currentTimeMillis();
        MDWebview webview;
        String preWindowName = getPreWindowName();
        final MDBrowser browser = new MDBrowser(mActivity.getApplicationContext());
        //判断本级中为否有缓
        if (!fp.reload && (webview = WebViewCache.get(preWindowName, fp.name)) != null) {
            //获取browsser进行页面挂在
            webview = removeParent(webview);
            webview.setMDWindow(this);
            webview.setFromCache(true);//重置标记
            webview.setPageParams(fp.mdpageParams);//设置缓存中的参数
            webview.removeAllViews();//移除webview 的子组件
            handleFromCache(webview, fp);
        } else {
            //获取缓存
            webview = WebViewPool.getInstance().obtain(this);
            if (isRoot) {
                webview.setWindow(true);
            }
            webview.setName(fp.name);
            webview.setPageParams(fp.mdpageParams);
            //按 preWindowName 与当前名称进行缓存
            if (!TextUtils.isEmpty(preWindowName)){
                WebViewCache.put(preWindowName, fp.name, webview);// 每一次新生成都重置缓存
            }
        }
        browser.addMdWebview(webview);
        webview.setMdBrowser(browser);
        webview.setWebivewInfo(fp);

        // Posted so the size is read later, once the browser has been laid out, rather than now
        // while it still measures 0 by 0.
        browser.post(new Runnable() {
            @Override
            public void run() {
                browser.getMdWebview().setFrameHeight(browser.getHeight());
                browser.getMdWebview().setFrameWidth(browser.getWidth());
            }
        });
        long et = System.currentTimeMillis();
        Logger.log("instanc Md browser cust time :" + (et - bt));
        return browser;
    }


    /**
     * Pushes the web view's page params to the page as "pageParam" and then runs the onViewOpen
     * script on the UI thread, in that order so the script can read the params.
     */
    private void handleFromCache(MDWebview webview, WindowParam fp) {
        JsInvoker.setPInfo(webview, "pageParam", webview.getPageParams());
        JsInvoker.evaluateOnUiThread(webview, JsBootstrap.ON_VIEW_OPEN_SCRIPT);
    }

    /**
     * Returns the live map, including group pages.
     */
    public HashMap<String, MDBrowser> getFrames() {
        return frames;
    }

    /**
     * Null until the first openFrameGroup call.
     */
    public HashMap<String, HashMap<String, MDBrowser>> getFrameGroups() {
        return frameGroups;
    }


    /**
     * 获取导航viewpage
     */
    private MyViewPager getViewPager(final WindowParam p, final CallbackInfo callbackInfoFrameGroup) {
        // Each selection sends {"name", "index"} to the web view that opened the group, found by
        // name as the main web view or a frame; e.g. pages p0, p1, p2 and position 1 send
        // {"name":"p1","index":1}. If that opener is gone no callback fires.
        MyViewPager mvp = new MyViewPager(mActivity);
        if (!p.scrollEnabled) {
            mvp.setCanScroll(false);
        }
        mvp.setLayoutParams(getFrameLayoutParams(p.rect));
        mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (callbackInfoFrameGroup != null) {
                    MDWebview mdWebview = null;
                    if (callbackInfoFrameGroup.name.equals(mainMdBrowser.getMdWebview().getName())) {
                        mdWebview = mainMdBrowser.getMdWebview();
                    } else {
                        if (frames.get(callbackInfoFrameGroup.name) != null) {
                            mdWebview = frames.get(callbackInfoFrameGroup.name).getMdWebview();
                        }
                    }
                    if (mdWebview != null) {
                        JSONObject json = new JSONObject();
                        HashMap<String, MDBrowser> browsers = frameGroups.get(p.name);
                        // Key order of the LinkedHashMap matches pager positions, so indexing the
                        // key array by position gives the selected page's name.
                        Set<String> names = browsers.keySet();
                        String[] s = new String[names.size()];
                        names.toArray(s);
                        try {
                            json.put("name", s[position]);
                            json.put("index", position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackInfoFrameGroup.data = json.toString();
                        mdWebview.executeCallback(callbackInfoFrameGroup);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return mvp;
    }

    /**
     * 获取FrameWindow 的布局属性
     */
    private FrameLayout.LayoutParams getFrameLayoutParams(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        int width = MDNativeUtils.parseCssPx(rect.w, mActivity.getApplicationContext());
        int height = MDNativeUtils.parseCssPx(rect.h, mActivity.getApplicationContext());
        width = width == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : width;
        height = height == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : height;
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(width, height);
        vlp.topMargin = MDNativeUtils.parseCssPx(rect.marginTop == 0 ? rect.y : rect.marginTop, mActivity.getApplicationContext());
        vlp.leftMargin = MDNativeUtils.parseCssPx(rect.marginLeft == 0 ? rect.x : rect.marginLeft, mActivity.getApplicationContext());
        vlp.bottomMargin = MDNativeUtils.parseCssPx(rect.marginBottom, mActivity.getApplicationContext());
        vlp.rightMargin = MDNativeUtils.parseCssPx(rect.marginRight, mActivity.getApplicationContext());
        return vlp;
    }

    /**
     * 插入颗元素
     */
    public void insertViewToCurWindow(View insertView, FrameLayout.LayoutParams vlp) {

        // Added last, so the view draws above every browser in the container.
        viewContanier.addView(insertView, vlp);
    }

    /**
     * Only width, height and the left/top margins carry over, as the absolute x/y position; right
     * and bottom margins and gravity are dropped. Unknown web view names add nothing.
     */
    public void insertViewToWebview(View insertView, FrameLayout.LayoutParams vlp, String webViewName) {
        MDWebview mdWebview = getMDWebview(webViewName);
        if (mdWebview != null) {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(vlp.width, vlp.height, vlp.leftMargin, vlp.topMargin);
            mdWebview.addView(insertView, params);
        }
    }

    public void removeFromWebview(View removeView, String webViewName) {
        // 到指定的webview 中进行移除
        MDWebview mdWebview = getMDWebview(webViewName);
        if (mdWebview != null && removeView != null) {
            mdWebview.removeView(removeView);
        }
    }

    /**
     * An empty name gives the main web view; otherwise frames is checked, then groups, and a match
     * in a group replaces a frames match. Unknown names return null.
     */
    private MDWebview getMDWebview(String webViewName) {
        MDWebview mdWebview = null;
        if (TextUtils.isEmpty(webViewName)) {
            mdWebview = getMainWebview();
        } else {
            // 从framgStack 中进行遍历
            if (frames != null && frames.keySet().contains(webViewName)) {// 寻找当前的frames 中的mdbrosuwer
                MDBrowser browser = frames.get(webViewName);
                mdWebview = browser.getMdWebview();
            }
            if (frameGroups != null) {
                Iterator<String> it = frameGroups.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    HashMap<String, MDBrowser> groupHashMap = frameGroups.get(key);
                    if (groupHashMap.containsKey(webViewName)) {
                        MDBrowser browser = groupHashMap.get(webViewName);
                        mdWebview = browser.getMdWebview();
                        break;
                    }
                }
            }
        }
        return mdWebview;
    }

    public void removeViewFromCurWindow(View removeView) {
        if (removeView != null) {
            viewContanier.removeView(removeView);
        }
    }


    @Override
    public void openWindow(WindowParam fp) {
        super.openWindow(fp);
    }

    /**
     * Runs onViewClose on the main web view and on every frame, then on group pages not already in
     * frames, so no page gets the script twice.
     */
    @Override
    protected void handleViewDisapper() {
        excuteViewDisapper(getMainWebview());
        // 遍历当前window 下的所有的frame和slidpage 这种页面都执行 viewClose
        if (frames != null) {
            Set<Map.Entry<String, MDBrowser>> entries = frames.entrySet();
            for (Map.Entry<String, MDBrowser> entry : entries) {
                MDBrowser brows = entry.getValue();
                excuteViewDisapper(brows.getMdWebview());
            }
        }
        if (frameGroups != null) {
            Set<Map.Entry<String, HashMap<String, MDBrowser>>> entries = frameGroups.entrySet();
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry : entries) {
                HashMap<String, MDBrowser> value = entry.getValue();
                Set<Map.Entry<String, MDBrowser>> browserEntries = value.entrySet();
                for (Map.Entry<String, MDBrowser> browserEnty : browserEntries) {
                    MDBrowser browser = browserEnty.getValue();
                    MDWebview mdWebview = browser.getMdWebview();
                    // 组内页面也在 frames 中, 上面已执行过
                    if (!frames.containsValue(browser))
                        excuteViewDisapper(mdWebview);
                }
            }
        }

    }

    private void excuteViewDisapper(MDWebview mdWebview) {
        JsInvoker.evaluateScript(mdWebview, JsBootstrap.ON_VIEW_CLOSE_SCRIPT);
    }

    /**
     * Module is notified only by the next onActivityResult; adding a module already in the set has
     * no effect.
     */
    public void registerFragmetForResult(MDModule module) {
        if (onResultModuleLists == null) {
            onResultModuleLists = new HashSet<>();
        }
        onResultModuleLists.add(module);
    }


    public void registerAcitvityForResult(MDModule module) {
        mActivity.registerAcitvityForResult(module);

    }

    /**
     * Every registered module receives the result, then the set is emptied, so a module must
     * register again for each result it needs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onResultModuleLists != null) {
            Iterator<MDModule> ite = onResultModuleLists.iterator();
            while (ite.hasNext()) {
                ite.next().onActivityResult(requestCode, resultCode, data);
            }
            onResultModuleLists.clear();
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {


    }

    /**
     * Only frames and group pages are looked up; an unknown name, including the main page's,
     * yields false.
     */
    public boolean canGoBack(String webViewName) {
        boolean canBack = false;
        MDWebview webview = getWebviewByName(webViewName);
        if (webview != null) {
            canBack = webview.canGoBack();
        }
        return canBack;
    }


    /**
     * When the name doesn't resolve, the passed web view goes back instead, so it must be non-null
     * in that case.
     */
    public void goBack(String webViewName, MDWebview webview) {
        MDWebview toView = getWebviewByName(webViewName);
        if (toView != null) {
            toView.goBack();
        } else {
            webview.goBack();
        }
    }

    public boolean canGoForward(String webViewName) {
        boolean canForward = false;
        MDWebview webview = getWebviewByName(webViewName);
        if (webview != null) {
            canForward = webview.canGoForward();
        }
        return canForward;
    }

    public void goForward(String webViewName) {
        MDWebview webview = getWebviewByName(webViewName);
        if (webview != null) {
            webview.goForward();
        }
    }

    /**
     * Frames are checked first and groups only when frames lacks the name; the main web view is
     * never returned.
     */
    private MDWebview getWebviewByName(String viewName) {
        MDWebview webview = null;
        //判断webviewName 是frame 还是 page
        if (frames != null && frames.containsKey(viewName)) {
            MDBrowser browser = frames.get(viewName);
            webview = browser.getMdWebview();
        } else if (frameGroups != null) {
            Set<Map.Entry<String, HashMap<String, MDBrowser>>> entries = frameGroups.entrySet();

            for (Map.Entry<String, HashMap<String, MDBrowser>> entry : entries) {
                HashMap<String, MDBrowser> groupMap = entry.getValue();
                if (groupMap.containsKey(viewName)) {
                    MDBrowser mb = groupMap.get(viewName);
                    webview = mb.getMdWebview();
                    break;
                }
            }
        }
        return webview;
    }

    /**
     * Each page object is the browser view itself, so isViewFromObject is a plain identity check
     * over a fixed list.
     */
    static class BrowserPagerAdapter extends PagerAdapter {


        List<MDBrowser> browsers;

        public BrowserPagerAdapter(List<MDBrowser> browsers) {
            this.browsers = browsers;
        }

        @Override
        public int getCount() {
            return browsers == null ? 0 : browsers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A child can have only one parent, so a browser still attached elsewhere is detached
            // before going into the pager.
            MDBrowser view = browsers.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);

            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(browsers.get(position));
        }
    }


    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // Re-shows dialogs held by the stack when the fragment becomes visible again; nothing
        // happens if no dialog was ever requested.
        if (mDialogStack != null)
            mDialogStack.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialogStack != null) {
            mDialogStack.destroy();
            mDialogStack = null;
        }
    }

    public void alert(UIAlertParam param, Context context) {
        // Passes fragmentIsShow, the superclass flag for whether this fragment is currently shown,
        // so the stack knows the window's visibility when the dialog is requested.
        getmDialogStack().showAlert(param, context, fragmentIsShow);
    }

    public void confirm(UIAlertParam param, Context context, DialogFactory.ChoiceCallback choiceCallback) {
        getmDialogStack().showConfirm(param, context, choiceCallback, fragmentIsShow);
    }

    public void prompt(UIPromptParam param, Context context, DialogFactory.ChoiceCallback choiceCallback, TextWatcher textWatcher) {
        getmDialogStack().showPrompt(param, context, choiceCallback, textWatcher, fragmentIsShow);
    }


}
