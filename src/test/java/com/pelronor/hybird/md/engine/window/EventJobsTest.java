/*
 * Robolectric tests that drive the launched app through AppDriver and check the transcript it
 * returns: which pages receive events, which scripts are injected and which toasts appear.
 * Commands are text of the form page, module, method and optional JSON, plus driver keywords such
 * as "wait 0". setUp adds EchoModule to the module list that MDConfigLoad caches statically, and
 * clears the cached module script before launch so the pages get the extended script. tearDown
 * undoes both steps so the shared static state does not carry into other test classes.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;
import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events (md.addEventListener/sendEvent/removeEventListener/getEventList, resume/pause, appintent) and
 * custom modules from res/raw/module.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class EventJobsTest {
    /**
     * A new driver is made and launched for each test in setUp, so no window or listener carries
     * over between tests.
     */
    private AppDriver driver;
    /**
     * The same instance that setUp adds is kept here so that tearDown can remove exactly this
     * entry from the cached list.
     */
    private ModuleInfo echo;

    /** A custom module as an app would list it in res/raw/module.json. */
    public static class EchoModule extends MDModule {
        /**
         * Hands the context and page to MDModule; shout later reads the context back as the
         * inherited mContext.
         */
        public EchoModule(Context context, MDWebview webview) {
            super(context, webview);
        }

        /**
         * Its String result goes straight back to the caller, both through driver.call and through
         * the prompt bridge.
         */
        public String echo(String param, String callbackId) {
            return "echo " + param;
        }

        /**
         * Left out of echo.methods, so no JavaScript stub is made for it; the prompt test still
         * reaches it by name and expects a null answer.
         */
        public String nothing(String param, String callbackId) {
            return null;
        }

        /**
         * A void method answers only through the callback. It reports the thread it ran on, and
         * the test expects "main".
         */
        public void later(String param, String callbackId) {
            excuteCallback(callbackId, Looper.myLooper() == Looper.getMainLooper() ? "main" : "other", null);
        }

        /**
         * Raises a global "myev" event with the raw param, so pages that listen for "myev" receive
         * it just as they would from md.sendEvent.
         */
        public void shout(String param, String callbackId) {
            MDModlueUtil.sendEvent("myev", param, mContext);
        }
    }

    @Before
    public void setUp() throws Exception {
        // res/raw/module.json ships empty: add the module to the list MDConfigLoad parsed from it and cached,
        // and drop the cached module scripts so they are made again from that list
        echo = new ModuleInfo();
        echo.className = EchoModule.class.getName();
        echo.name = "echo";
        echo.methods = new ArrayList<>(Arrays.asList("echo", "later", "shout"));
        MDConfigLoad.getModuleInfo(RuntimeEnvironment.getApplication()).add(echo);
        ReflectionHelpers.setStaticField(MDConfigLoad.class, "mdModleJs", null);
        // Launch has to follow the two steps above, or the injected module script would be built
        // without echo.
        driver = new AppDriver();
        driver.launch();
    }

    @After
    public void tearDown() {
        // The cached list lives beyond this test. Without the removal, echo would stay registered
        // for every later test in the same VM.
        MDConfigLoad.getModuleInfo(RuntimeEnvironment.getApplication()).remove(echo);
        ReflectionHelpers.setStaticField(MDConfigLoad.class, "mdModleJs", null);
    }

    @Test
    public void sendEventReachesOnlyTheListeningPagesAndNoSystemEvent() throws Exception {
        driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\"}");
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        driver.run("root md addEventListener {\"name\":\"myev\"}");
        driver.run("f1 md addEventListener {\"name\":\"myev\"}");
        driver.run("win1 md addEventListener {\"name\":\"other\"}");
        String out = driver.run("win1 md sendEvent {\"name\":\"myev\",\"extra\":{\"x\":1}}");
        // An object extra reaches the listener as an escaped JSON string. The sender win1 listens
        // only for "other", so it gets nothing.
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('102','{\\\"x\\\":1}',null)},0)"));
        assertTrue(out, out.contains("script f1: setTimeout(function(){md.callByMDNativie('103','{\\\"x\\\":1}',null)},0)"));
        assertFalse(out, out.contains("script win1:"));

        // Returns the names of the pages listening for "myev". frameName narrows the list to that
        // frame, and with no name the caller's own event names come back.
        assertEquals("[\"root\",\"f1\"]", driver.call("win1", "md", "getEventList", "{\"name\":\"myev\"}", false));
        assertEquals("[\"f1\"]", driver.call("win1", "md", "getEventList", "{\"name\":\"myev\",\"frameName\":\"f1\"}", false));
        assertEquals("[\"other\"]", driver.call("win1", "md", "getEventList", "{}", false));

        driver.run("root md addEventListener {\"name\":\"resume\"}");
        // "resume" is one of the system events, so sendEvent does not pass it to a page listener
        // even when one is registered.
        out = driver.run("win1 md sendEvent {\"name\":\"resume\"}");
        assertFalse(out, out.contains("callByMDNativie"));

        driver.run("f1 md removeEventListener {\"name\":\"myev\"}");
        // Once f1 has removed its listener, only root is left. A plain string extra is passed
        // through without being quoted again.
        out = driver.run("win1 md sendEvent {\"name\":\"myev\",\"extra\":\"hi\"}");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('102','hi',null)},0)"));
        assertFalse(out, out.contains("script f1:"));
    }

    @Test
    public void scrollingIntoTheTopThresholdSendsScrolltotop() throws Exception {
        // The threshold is 20. Scrolling to 500 and then to 30 stays outside it, and only the
        // scroll to 10 comes within it and fires the event.
        driver.run("root md addEventListener {\"name\":\"scrolltotop\",\"extra\":{\"threshold\":20}}");
        MDWebview root = driver.webview("root");
        root.scrollTo(0, 500);
        root.scrollTo(0, 30);
        assertFalse(driver.run("wait 0").contains("callByMDNativie"));
        root.scrollTo(0, 10);
        String out = driver.run("wait 0");
        // The static threshold is reset before the asserts, so a failed assertion cannot leave it
        // set for later tests.
        MDConstants.THRESHOLDTOP = 0;
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('100',null,null)},0)"));
    }

    @Test
    public void pauseWhenTheAppLeavesTheForegroundAndResumeWhenItComesBack() throws Exception {
        driver.run("root md addEventListener {\"name\":\"pause\"}");
        driver.run("root md addEventListener {\"name\":\"resume\"}");
        // The ActivityController is read from the shadow's private "controller" field so the test
        // can step the main activity's lifecycle.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(driver.main()), "controller");
        // Taking the activity through pause and stop counts as leaving the foreground. Only the
        // pause listener is expected to fire here.
        main.pause().stop();
        String out = driver.run("wait 0");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('100','',null)},0)"));
        assertFalse(out, out.contains("'101'"));
        main.restart().resume();
        out = driver.run("wait 0");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('101','',null)},0)"));
    }

    @Test
    public void mdlifeLinkGivesAppParamToThePagesAndCallsTheAppintentListener() throws Exception {
        driver.run("root md openFrame {\"name\":\"f1\",\"url\":\"frame1.html\"}");
        driver.run("root md addEventListener {\"name\":\"appintent\"}");
        // The mdlife link comes back to the running main activity as a new intent. Its host,
        // "home", becomes the appParam.
        driver.main().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mdlife://home")));
        String out = driver.run("wait 0");
        assertTrue(out, out.contains("activity new intent: MDMainActivity"));
        assertTrue(out, out.contains("script root: md.setmdpinfo('appParam','home')"));
        assertTrue(out, out.contains("script f1: md.setmdpinfo('appParam','home')"));
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('101','{\\\"appParam\\\":\\\"home\\\"}',null)},0)"));
        // Every page gets appParam through setmdpinfo, but only root has an appintent listener, so
        // f1 gets no callback script.
        assertFalse(out, out.contains("script f1: setTimeout"));
        // a page opened later gets it too
        out = driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        // The value is remembered, so a window opened after the link also receives it.
        assertTrue(out, out.contains("script win1: md.setmdpinfo('appParam','home')"));
    }

    @Test
    public void customModuleIsInjectedAfterTheBootstrapAndItsMethodsAreDispatched() throws Exception {
        String out = driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        int bootstrap = out.indexOf("script win1: javascript:(function(window){var mdcallbacks");
        int module = out.indexOf("script win1: javascript:(function(window){var m = {};m.echo=function(){return md.mdp('echo','echo',arguments)};"
                + "m.later=function(){return md.mdp('echo','later',arguments)};m.shout=function(){return md.mdp('echo','shout',arguments)};window.echo= m;})(window)");
        // Both scripts must be present and the module script must come after the bootstrap, which
        // defines the md.mdp it calls.
        assertTrue(out, bootstrap >= 0 && module > bootstrap);

        // a String method answers at once, the others run on the main thread
        assertEquals("echo {\"a\":1}", driver.call("win1", "echo", "echo", "{\"a\":1}", false));
        // With no param the void method returns null, and the callback it raises on the main
        // thread is flushed in the same run.
        out = driver.run("win1 echo later");
        assertTrue(out, out.contains("return: null\n  script win1: setTimeout(function(){md.callByMDNativie('101','main',null)},0)"));
        // a module's global event reaches the listening pages through the main activity
        driver.run("root md addEventListener {\"name\":\"myev\"}");
        out = driver.run("win1 echo shout hi");
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('102','hi',null)},0)"));

        // the prompt bridge: md_onJsPrompt{...} through the page's chrome client
        MDWebview win1 = driver.webview("win1");
        // A one-element array lets the anonymous receiver hand its answer back to the test.
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                // Only the first completion is kept, because the same result object is passed
                // again for the toast prompt further down.
                if (answer[0] == null) {
                    answer[0] = ((JsPromptResult) r).getStringResult();
                }
            }
        });
        // Sends a prompt in the md_onJsPrompt{...} format to the page's chrome client, which
        // routes it to the named module method, and the call must report the prompt as handled.
        assertTrue(shadowOf(win1).getWebChromeClient().onJsPrompt(win1, win1.getUrl(),
                "md_onJsPrompt{\"navObj\":\"echo\",\"navMethod\":\"echo\",\"param\":{\"b\":2},\"callback\":\"\"}", "", result));
        assertEquals("echo {\"b\":2}", answer[0]);
        // a String method that answers null: the prompt gets null
        JsPromptResult none = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // "nothing" is not in the module's method list, yet the prompt still reaches it and
        // returns its null.
        assertTrue(shadowOf(win1).getWebChromeClient().onJsPrompt(win1, win1.getUrl(),
                "md_onJsPrompt{\"navObj\":\"echo\",\"navMethod\":\"nothing\",\"callback\":\"\"}", "", none));
        assertEquals(null, answer[0]);
        // The built-in md module can be reached through the same bridge. Its toast shows only
        // after the driver runs pending work with "wait 0".
        shadowOf(win1).getWebChromeClient().onJsPrompt(win1, win1.getUrl(),
                "md_onJsPrompt{\"navObj\":\"md\",\"navMethod\":\"toast\",\"param\":{\"msg\":\"via prompt\"}}", "", result);
        out = driver.run("wait 0");
        assertTrue(out, out.contains("toast: via prompt"));
    }
}
