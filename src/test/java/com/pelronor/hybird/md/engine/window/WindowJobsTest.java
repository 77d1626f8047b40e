/*
 * Robolectric tests for the window stack and everything placed inside a window, driven through
 * AppDriver's text commands and checked against its transcript and the live views. They cover
 * opening, closing and reopening windows, back and menu keys, swipe-to-close and screen
 * orientation. They also cover frames and frame groups with their order and attributes, execScript
 * and history on a named page, and how MDWebPathUtil resolves page URLs. MDConstants and
 * MDAnimation hold static state that the tests change, so setUp takes a snapshot of the
 * orientation map and tearDown puts it back. The helpers order and text read the view tree that
 * the engine builds.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Windows (md.openWin/closeWin/closeToWin/setWinAttr, back, menu key, swipe back, screen orientation), frames,
 * frame groups, execScript and page history; the page URL forms they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WindowJobsTest {
    /**
     * A new driver is made and launched for each test, so window stacks do not carry over between
     * tests.
     */
    private AppDriver driver;
    /**
     * A copy of the static orientation map taken before the app launches, so tearDown can restore
     * the map as it was before the test.
     */
    private HashMap<String, Integer> orientations;

    @Before
    public void setUp() throws Exception {
        // The map is copied rather than referenced, since the original keeps changing while the
        // test runs.
        orientations = new HashMap<>(MDConstants.orientationMap);
        driver = new AppDriver();
        driver.launch();
    }

    @After
    public void tearDown() {
        // Clears all three statics that the tests can change: the orientation flag, the per-window
        // orientations and the animation last used to open a window.
        MDConstants.ORIENTATION = false;
        // The map is cleared and refilled rather than replaced, so any code that holds the map
        // itself sees the restored contents.
        MDConstants.orientationMap.clear();
        MDConstants.orientationMap.putAll(orientations);
        MDAnimation.currentWindowAnimation = null;
    }

    @Test
    public void openWinShowsTitleBarPageParamAndAnimationOverRoot() throws Exception {
        String out = driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\",\"pageParam\":{\"a\":1},"
                + "\"animation\":{\"type\":\"fade\",\"duration\":200},\"navigationBar\":{\"title\":\"T1\","
                + "\"leftBtn\":{\"type\":\"text\",\"text\":\"Back\"},\"rightBtn\":{\"type\":\"text\",\"text\":\"More\"}}}");
        // A bare file name resolves against the widget asset folder of the calling root page.
        assertTrue(out, out.contains("script win1: load file:///android_asset/widget/page1.html"));
        assertTrue(out, out.contains("script win1: md.setmdpinfo('pageParam','{\\\"a\\\":1}')"));
        // The transcript lists the open windows from root upward, and the newly opened win1 comes
        // last and is marked.
        assertTrue(out, out.contains("windows: root > win1*"));

        // the animations the fragment manager takes: the new window fades in, the one below goes with it
        MDWindow win1 = driver.main().findWindow("win1");
        // Calls onCreateAnimation directly, as the fragment manager would. A "fade" animation
        // gives an AlphaAnimation with the requested 200 ms.
        Animation enter = win1.onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true, 0);
        assertTrue(String.valueOf(enter), enter instanceof AlphaAnimation);
        assertEquals(200, enter.getDuration());
        // The window underneath gets its exit animation with the same duration, so the two
        // animations run together.
        assertEquals(200, driver.main().findWindow("root").onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false, 0).getDuration());

        assertTrue(text(win1.getView(), "T1") != null);
        driver.run("win1 md addEventListener {\"name\":\"navrightclicked\"}");
        // The right button only fires navrightclicked, which win1 is listening for, and it does
        // not close the window.
        text(win1.getView(), "More").performClick();
        out = driver.run("wait 0");
        assertTrue(out, out.contains("script win1: setTimeout(function(){md.callByMDNativie('101',null,null)},0)"));
        // no navleftclicked listener: the left button closes the window
        text(win1.getView(), "Back").performClick();
        out = driver.run("wait 0");
        assertTrue(out, out.contains("windows: root*"));

        // An empty name is refused with a toast, and no window change appears in the transcript.
        out = driver.run("root md openWin {\"name\":\"\",\"url\":\"page1.html\"}");
        assertTrue(out, out.contains("toast: name或者url为空"));
        assertFalse(out, out.contains("windows:"));
    }

    @Test
    public void windowStackOpenClosesAboveCloseToWinAndCloseByName() throws Exception {
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        driver.run("win1 md openWin {\"name\":\"win2\",\"url\":\"page2.html\"}");
        String out = driver.run("win2 md openWin {\"name\":\"win3\",\"url\":\"page3.html\"}");
        assertTrue(out, out.contains("windows: root > win1 > win2 > win3*"));
        // opening a window that is open goes back to it
        out = driver.run("win3 md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        assertTrue(out, out.contains("windows: root > win1*"));

        driver.run("win1 md openWin {\"name\":\"win2\",\"url\":\"page2.html\"}");
        driver.run("win2 md openWin {\"name\":\"win3\",\"url\":\"page3.html\"}");
        // closeToWin with win1 closes win3 and win2 and stops at win1, which stays open.
        out = driver.run("win3 md closeToWin {\"name\":\"win1\"}");
        assertTrue(out, out.contains("windows: root > win1*"));

        // closing another window by name: that window's pages close, the calling one stays
        driver.run("win1 md openWin {\"name\":\"win2\",\"url\":\"page2.html\"}");
        // When a name is given, that window is removed from the middle of the stack and its page
        // gets onViewClose. The calling win2 stays and is now on top.
        out = driver.run("win2 md closeWin {\"name\":\"win1\"}");
        assertTrue(out, out.contains("windows: root > win2*"));
        assertTrue(out, out.contains("script win1: if(window.onViewClose)"));
        assertFalse(out, out.contains("script win2: if(window.onViewClose)"));
        // Without a name, closeWin closes the calling window.
        out = driver.run("win2 md closeWin");
        assertTrue(out, out.contains("windows: root*"));

        driver.run("root md setWinAttr {\"bgColor\":\"#ff0000\"}");
        // The six-digit colour gets full alpha: "#ff0000" becomes 0xffff0000.
        assertEquals(0xffff0000, shadowOf(driver.webview("root")).getBackgroundColor());
    }

    @Test
    public void backGoesToKeybackThenClosesThenRootHistoryThenExitsOnSecondPress() throws Exception {
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        driver.run("win1 md addEventListener {\"name\":\"keyback\"}");
        // While win1 listens for keyback, back only raises that event and the stack stays as it
        // is.
        String out = driver.run("back");
        assertTrue(out, out.contains("script win1: setTimeout(function(){md.callByMDNativie('101',null,null)},0)"));
        assertFalse(out, out.contains("windows:"));
        driver.run("win1 md removeEventListener {\"name\":\"keyback\"}");
        out = driver.run("back");
        assertTrue(out, out.contains("windows: root*"));

        // a link followed in the root page: back goes back in its history
        MDWebview root = driver.webview("root");
        // Calls the client's link hook directly to follow a link in root. idle() then lets the
        // load finish, so the page has history to go back through.
        shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, "file:///android_asset/widget/next.html");
        driver.idle();
        assertEquals("file:///android_asset/widget/next.html", root.getUrl());
        out = driver.run("back");
        assertEquals("file:///android_asset/widget/index.html", root.getUrl());
        // Going back in the page history shows no exit toast, so that toast is kept for when root
        // cannot go back.
        assertFalse(out, out.contains("toast:"));

        out = driver.run("back");
        // With one window and no history, the first press only warns with a toast.
        assertTrue(out, out.contains("toast: 再按一次返回退出程序"));
        // the second press within 2 s finishes the activity (its onDestroy would exit the VM: not driven here)
        driver.main().onBackPressed();
        assertTrue(driver.main().isFinishing());
    }

    @Test
    public void menuKeyReachesKeymenuListenersWithTheTopWindow() throws Exception {
        driver.run("root md addEventListener {\"name\":\"keymenu\"}");
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        // The menu key reaches root's keymenu listener, and the name of the top window, win1, is
        // passed as the event data.
        driver.main().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        String out = driver.run("wait 0");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('100','win1',null)},0)"));
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheWindow() throws Exception {
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        View layout = driver.main().findWindow("win1").getView();
        // The swipe needs a laid-out view, so a zero width would leave the loop below with nothing
        // to send.
        int width = layout.getWidth();
        assertTrue(width > 0);
        long t = android.os.SystemClock.uptimeMillis();
        // The press starts at x=1, at the very left edge, where a swipe back has to begin.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 100, 0));
        // Moves in 40 px steps until it is past the full width. For a width of 480 the moves are
        // at 40, 80 and so on up to 520, and the release comes at 520.
        for (int x = 40; x <= width + 40; x += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + width + 80, MotionEvent.ACTION_UP, width + 40, 100, 0));
        String out = driver.run("wait 0");
        assertTrue(out, out.contains("windows: root*"));
    }

    @Test
    public void screenOrientationIsSetAndTheWindowBelowGetsItsOwnBackOnClose() throws Exception {
        driver.run("root md setScreenOrientation {\"orientation\":\"landscapeLeft\"}");
        // "landscapeLeft" maps to SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, driver.main().getRequestedOrientation());
        // a new window starts in the app's orientation (config.json: portrait)
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, driver.main().getRequestedOrientation());
        driver.run("win1 md setScreenOrientation {\"orientation\":\"unknown\"}");
        // A name not in the map falls back to FULL_SENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, driver.main().getRequestedOrientation());
        driver.run("win1 md closeWin");
        // Closing win1 gives root back the landscape orientation it had before win1 opened.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, driver.main().getRequestedOrientation());
    }

    @Test
    public void framesOpenInRectAndRelationReopenFromCacheOrReloadAndMove() throws Exception {
        // The rect is given in CSS pixels, and each side is turned into device pixels with
        // parseCssPx, as the asserts below check.
        String out = driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\",\"rect\":{\"x\":5,\"y\":10,\"w\":100,\"h\":200},\"pageParam\":{\"k\":\"v\"}}");
        assertTrue(out, out.contains("script f1: load file:///android_asset/widget/frame1.html"));
        assertTrue(out, out.contains("script f1: md.setmdpinfo('pageParam','{\\\"k\\\":\\\"v\\\"}')"));
        MDWindow root = driver.main().findWindow("root");
        View f1 = root.getFrames().get("f1");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f1.getLayoutParams();
        assertEquals(MDNativeUtils.parseCssPx(100, f1.getContext()), lp.width);
        assertEquals(MDNativeUtils.parseCssPx(10, f1.getContext()), lp.topMargin);
        assertEquals(MDNativeUtils.parseCssPx(5, f1.getContext()), lp.leftMargin);

        driver.run("root md openFrame {\"name\":\"f2\",\"url\":\"frame2.html\",\"frameRelation\":{\"name\":\"f1\",\"type\":\"below\"}}");
        driver.run("root md openFrame {\"name\":\"f3\",\"url\":\"frame3.html\",\"frameRelation\":{\"name\":\"f2\",\"type\":\"above\"}}");
        // The order runs from bottom to top. f2 goes below f1, giving "f2 f1", then f3 goes above
        // f2, giving "f2 f3 f1".
        assertEquals("f2 f3 f1", order(root));

        // the same frame again: the cached page gets the new pageParam and onViewOpen, reload loads it again
        out = driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\",\"pageParam\":{\"k\":\"w\"}}");
        assertTrue(out, out.contains("script f1: md.setmdpinfo('pageParam','{\\\"k\\\":\\\"w\\\"}')"));
        assertTrue(out, out.contains("script f1: setTimeout(function(){if(window.onViewOpen){window.onViewOpen();}},0)"));
        // Reopening a cached frame only passes the new pageParam and calls onViewOpen, and nothing
        // is loaded. reload:true forces a new load.
        assertFalse(out, out.contains("load "));
        out = driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\",\"reload\":true}");
        assertTrue(out, out.contains("script f1: load file:///android_asset/widget/frame1.html"));

        driver.run("root md bringFrameToFront {\"from\":\"f2\"}");
        // With no "to", bringFrameToFront moves f2 to the very top and sendFrameToBack moves it to
        // the bottom. With "to":"f3" it goes just above f3, giving "f3 f2 f1".
        assertEquals("f3 f1 f2", order(root));
        driver.run("root md sendFrameToBack {\"from\":\"f2\"}");
        assertEquals("f2 f3 f1", order(root));
        driver.run("root md bringFrameToFront {\"from\":\"f2\",\"to\":\"f3\"}");
        assertEquals("f3 f2 f1", order(root));

        driver.run("root md setFrameAttr {\"name\":\"f1\",\"hidden\":true,\"rect\":{\"x\":0,\"y\":0,\"w\":50,\"h\":60}}");
        assertEquals(View.GONE, f1.getVisibility());
        assertEquals(MDNativeUtils.parseCssPx(60, f1.getContext()), f1.getLayoutParams().height);
        // Leaving out "hidden" shows the frame again, so each setFrameAttr call sets visibility
        // afresh instead of keeping the last value.
        driver.run("root md setFrameAttr {\"name\":\"f1\"}");
        assertEquals(View.VISIBLE, f1.getVisibility());

        out = driver.run("root md doFrameAnimation {\"name\":\"f1\",\"duration\":100,\"alpha\":0.5}");
        // The animation has already ended by the time run returns, and its completion callback has
        // reached f1.
        assertTrue(f1.getAnimation().hasEnded());
        assertTrue(out, out.contains("script f1: setTimeout(function(){md.callByMDNativie('110',null,null)},0)"));

        driver.run("root md closeFrame {\"name\":\"f1\"}");
        // Without a name, closeFrame closes the calling frame, here f2, which leaves only f3.
        driver.run("f2 md closeFrame");
        assertEquals("f3", order(root));
    }

    @Test
    public void frameGroupShowsPagesInOrderAndCallsBackOnEachPageChange() throws Exception {
        String out = driver.run("root md openFrameGroup {\"name\":\"g1\",\"index\":1,\"frames\":[{\"name\":\"p1\",\"url\":\"p1.html\"},"
                + "{\"name\":\"p2\",\"url\":\"p2.html\",\"pageParam\":{\"i\":2}},{\"name\":\"p3\",\"url\":\"p3.html\"}]}");
        // The pages are loaded in the order of the frames array. "index":1 then opens p2 and
        // reports its name and index to root.
        assertTrue(out, out.indexOf("script p1: load") < out.indexOf("script p2: load") && out.indexOf("script p2: load") < out.indexOf("script p3: load"));
        assertTrue(out, out.contains("script p2: md.setmdpinfo('pageParam','{\\\"i\\\":2}')"));
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('100','{\\\"name\\\":\\\"p2\\\",\\\"index\\\":1}',null)},0)"));

        out = driver.run("root md setFrameGroupIndex {\"name\":\"g1\",\"index\":2}");
        assertTrue(out, out.contains("md.callByMDNativie('100','{\\\"name\\\":\\\"p3\\\",\\\"index\\\":2}',null)"));
        assertTrue(out, out.contains("script p3: setTimeout(function(){if(window.onViewOpen){window.onViewOpen();}},0)"));
        // reload:true loads the page again when the index changes. Without it, as with index 2
        // above, the page only gets onViewOpen.
        out = driver.run("root md setFrameGroupIndex {\"name\":\"g1\",\"index\":0,\"reload\":true}");
        assertTrue(out, out.contains("md.callByMDNativie('100','{\\\"name\\\":\\\"p1\\\",\\\"index\\\":0}',null)"));
        assertTrue(out, out.contains("script p1: load file:///android_asset/widget/p1.html"));

        // A group page's browser sits directly in the pager, so its parent is the group's view.
        View pager = (View) driver.webview("p1").getMdBrowser().getParent();
        driver.run("root md setFrameGroupAttr {\"name\":\"g1\",\"hidden\":true}");
        assertEquals(View.GONE, pager.getVisibility());
        driver.run("root md setFrameGroupAttr {\"name\":\"g1\",\"hidden\":false}");
        assertEquals(View.VISIBLE, pager.getVisibility());

        driver.run("p1 md addEventListener {\"name\":\"ev\"}");
        driver.run("root md closeFrameGroup {\"name\":\"g1\"}");
        // Closing the group removes the pager from its parent. The sendEvent below checks that
        // p1's listener was dropped with it.
        assertNull(pager.getParent());
        // a closed group's pages get no more events
        out = driver.run("root md sendEvent {\"name\":\"ev\"}");
        assertFalse(out, out.contains("script p1:"));
    }

    @Test
    public void twoFrameGroupsKeepTheirOwnPagesCallbackAndScrolling() throws Exception {
        driver.run("root md openFrameGroup {\"name\":\"g1\",\"frames\":[{\"name\":\"a1\",\"url\":\"p1.html\"},{\"name\":\"a2\",\"url\":\"p2.html\"}]}");
        driver.run("root md openFrameGroup {\"name\":\"g2\",\"frames\":[{\"name\":\"b1\",\"url\":\"p1.html\"},{\"name\":\"b2\",\"url\":\"p2.html\"}]}");
        ViewPager g1 = (ViewPager) driver.webview("a1").getMdBrowser().getParent();
        // a swipe in the first group answers the first group's callback
        g1.setCurrentItem(1);
        String out = driver.run("wait 0");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('100','{\\\"name\\\":\\\"a2\\\",\\\"index\\\":1}',null)},0)"));
        out = driver.run("root md setFrameGroupIndex {\"name\":\"g1\",\"index\":0}");
        assertTrue(out, out.contains("script a1: setTimeout(function(){if(window.onViewOpen){window.onViewOpen();}},0)"));
        // a page of the first group keeps the pager's layout
        driver.run("root md setFrameAttr {\"name\":\"a1\",\"rect\":{\"w\":100,\"h\":100}}");
        // Gives the layout change on a1 time to settle before the touch checks. Nothing about the
        // size is asserted here.
        driver.run("wait 50");

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        driver.run("root md setFrameGroupAttr {\"name\":\"g1\",\"scrollEnabled\":false}");
        // With scrolling turned off the pager refuses the touch, and once it is turned back on the
        // same down event is accepted.
        assertFalse(g1.onTouchEvent(down));
        driver.run("root md setFrameGroupAttr {\"name\":\"g1\",\"scrollEnabled\":true}");
        assertTrue(g1.onTouchEvent(down));
    }

    @Test
    public void execScriptAndHistoryOfTheCallingPageOrANamedFrame() throws Exception {
        driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\"}");
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        // "name" picks the window whose page runs the script, and adding "frameName" picks a frame
        // inside that window.
        String out = driver.run("win1 md execScript {\"name\":\"root\",\"script\":\"a()\"}");
        assertTrue(out, out.contains("script root: a()"));
        out = driver.run("win1 md execScript {\"name\":\"root\",\"frameName\":\"f1\",\"script\":\"b()\"}");
        assertTrue(out, out.contains("script f1: b()"));

        MDWebview f1 = driver.webview("f1");
        shadowOf(f1).getWebViewClient().shouldOverrideUrlLoading(f1, "file:///android_asset/widget/next.html");
        driver.idle();
        // With a name, the history calls act on that frame and report the result to the calling
        // root page as {"status":...}.
        out = driver.run("root md canGoBack {\"name\":\"f1\"}");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('104','{\\\"status\\\":true}',null)},0)"));
        driver.run("root md goBack {\"name\":\"f1\"}");
        assertEquals("file:///android_asset/widget/frame1.html", f1.getUrl());
        out = driver.run("root md canGoForward {\"name\":\"f1\"}");
        assertTrue(out, out.contains("md.callByMDNativie('106','{\\\"status\\\":true}',null)"));
        driver.run("root md goForward {\"name\":\"f1\"}");
        assertEquals("file:///android_asset/widget/next.html", f1.getUrl());
        // without a name: the calling page's own history
        out = driver.run("root md canGoBack");
        // Without a name they use the caller's own page. Root has followed no link in this test,
        // so it cannot go back.
        assertTrue(out, out.contains("md.callByMDNativie('108','{\\\"status\\\":false}',null)"));
        driver.run("f1 md goBack");
        assertEquals("file:///android_asset/widget/frame1.html", f1.getUrl());
    }

    @Test
    public void pageUrlFormsBecomeLoadableUrls() {
        String page = "file:///android_asset/widget/sub/p1.html?x=1#top";
        for (String url : new String[]{"http://h/a.html", "https://h/a.html", "file:///sdcard/a.html"}) {
            // Absolute http, https and file URLs come back unchanged.
            assertEquals(url, MDWebPathUtil.getUrlNativePath(url, page));
        }
        assertEquals("file:///android_asset/widget/a/b.html", MDWebPathUtil.getUrlNativePath("wgt://a/b.html", page));
        assertEquals("file://" + MDFileUtil.getAppSdcardPath() + "/d/b.html", MDWebPathUtil.getUrlNativePath("fs://d/b.html", page));
        // relative: against the current page's folder
        assertEquals("file:///android_asset/widget/sub/p2.html", MDWebPathUtil.getUrlNativePath("p2.html", page));
        assertEquals("file:///android_asset/widget/sub/p2.html", MDWebPathUtil.getUrlNativePath("./p2.html", page));
        assertEquals("file:///android_asset/widget/p3.html", MDWebPathUtil.getUrlNativePath("../p3.html", page));
        // With no current page, a relative path resolves against the widget root.
        assertEquals("file:///android_asset/widget/p3.html", MDWebPathUtil.getUrlNativePath("p3.html", null));
    }

    /**
     * Lists the window's frames from bottom to top, in child order, because later children are
     * drawn over earlier ones.
     */
    private static String order(MDWindow window) {
        // The frames sit in the first child of the window's view, and child 0 of that container is
        // skipped.
        ViewGroup container = (ViewGroup) ((ViewGroup) window.getView()).getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < container.getChildCount(); i++) {
            // Each child is matched against the frame map by identity. Children that are not
            // frames add nothing, and each frame is written once.
            for (java.util.Map.Entry<String, com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser> e : window.getFrames().entrySet()) {
                if (e.getValue() == container.getChildAt(i)) {
                    sb.append(sb.length() > 0 ? " " : "").append(e.getKey());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string, or null
     * if there is none.
     */
    static TextView text(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text with the same
        // characters also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
