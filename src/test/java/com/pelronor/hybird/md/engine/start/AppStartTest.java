/*
 * Checks the app's start sequence by reading the AppDriver report. With autoLaunch on, the launch
 * screen finishes once the root page has loaded and run its view callbacks. With autoLaunch off,
 * the launch screen stays until the page calls removeLaunchView.
 */
package com.pelronor.hybird.md.engine.start;

import com.pelronor.hybird.md.engine.util.MDConfigLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStartTest {

    @Test
    public void launchOpensRootWindowAndClosesLaunchScreenWhenPageHasLoaded() throws Exception {
        AppDriver driver = new AppDriver();
        String launch = driver.launch();
        // The launch screen starts after the main activity and is finished within the same launch.
        assertTrue(launch, launch.contains("activity started: MDMainActivity\n  activity started: SplashActivity\n  activity finished: SplashActivity"));
        assertTrue(launch, launch.contains("script root: load file:///android_asset/widget/index.html\n  script root: javascript:(function(window){var mdcallbacks"));
        assertTrue(launch, launch.contains("script root: if(window.onViewCreate){window.onViewCreate();}\n  script root: if(window.onViewOpen){window.onViewOpen();}"));
        assertTrue(launch, launch.contains("windows: root*"));

        String toast = driver.run("root md toast {\"msg\":\"hi\"}");
        assertTrue(toast, toast.contains("toast: hi (middle)"));
    }

    @Test
    public void withoutAutoLaunchTheLaunchScreenStaysUntilThePageRemovesIt() throws Exception {
        // The test relies on loadConfigInfo handing back the same settings object the app reads,
        // so this change affects the launch below. The value is set back to true at the end.
        MDConfigLoad.loadConfigInfo(org.robolectric.RuntimeEnvironment.getApplication()).appSetting.autoLaunch = false;
        AppDriver driver = new AppDriver();
        String launch = driver.launch();
        assertFalse(launch, launch.contains("activity finished: SplashActivity"));
        assertTrue(launch, launch.contains("if(window.onViewOpen){window.onViewOpen();}"));

        String removed = driver.run("root md removeLaunchView");
        assertTrue(removed, removed.contains("activity finished: SplashActivity"));
        MDConfigLoad.loadConfigInfo(org.robolectric.RuntimeEnvironment.getApplication()).appSetting.autoLaunch = true;
    }
}
