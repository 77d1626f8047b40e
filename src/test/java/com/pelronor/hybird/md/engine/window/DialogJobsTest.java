/*
 * Covers the dialog-style script calls (toast, alert, confirm, prompt, actionSheet, progress and
 * pickers) by running driver lines and matching the "toast:", "dialog:" and callback text in the
 * report. Each test relaunches the app. Clicks and typing are sent as driver lines, and answers
 * come back as escaped JSON, which answer() rebuilds. Some tests also look at Robolectric's shadow
 * dialogs and toasts for state the report does not show, such as input type or cancel status.
 */
package com.pelronor.hybird.md.engine.window;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DialogJobsTest {
    private AppDriver driver;

    @Before
    public void launch() throws Exception {
        driver = new AppDriver();
        driver.launch();
    }

    /**
     * Joins the reports of the lines in order, so a call and the click that answers it can be
     * checked in one string.
     */
    private String run(String... lines) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(driver.run(line));
        }
        return sb.toString();
    }

    /**
     * Rebuilds JSON the way the report shows it inside a script string, with each quote escaped as
     * \".
     */
    private static String answer(String json) {
        return json.replace("\"", "\\\"");
    }

    @Test
    public void toastAtTopMiddleBottomAndALongOneKeepsShowingThatLong() throws Exception {
        String out = run("root md toast {\"msg\":\"a\",\"location\":\"top\"}", "root md toast {\"msg\":\"b\"}",
                "root md toast {\"msg\":\"c\",\"location\":\"bottom\"}");
        assertTrue(out, out.contains("toast: a (top)\n") && out.contains("toast: b (middle)\n") && out.contains("toast: c (bottom)\n"));

        driver.run("root md toast {\"msg\":\"long\",\"duration\":4000}");
        // The count reaches 4 when the long toast first shows, after the three toasts above.
        while (ShadowToast.shownToastCount() < 4) {
            driver.waitFor(10); // shown from a timer thread
        }
        Toast toast = ShadowToast.getLatestToast();
        // A 4000 ms duration is shown as LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        long start = System.currentTimeMillis();
        // The loop is bounded at 20 s of wall time so that a toast that is never cancelled fails
        // the assert instead of hanging.
        while (!shadowOf(toast).isCancelled() && System.currentTimeMillis() - start < 20000) {
            driver.waitFor(100);
        }
        assertTrue(shadowOf(toast).isCancelled());
        // shown at once and again after 3 s, cancelled at 4 s
        assertEquals(5, ShadowToast.shownToastCount());
    }

    @Test
    public void alertShowsItsTitleMessageAndClosesOnItsButton() throws Exception {
        String out = driver.run("root md alert {\"title\":\"T\",\"msg\":\"hello\"}");
        assertTrue(out, out.contains("dialog: T | hello | 确定\n"));
        out = driver.run("click 确定");
        assertTrue(out, out.contains("dialog: (closed)"));
    }

    @Test
    public void confirmWithTwoAndThreeButtonsAnswersButtonIndex() throws Exception {
        String out = run("root md confirm {\"title\":\"Sure?\",\"msg\":\"m\"}", "click 取消");
        assertTrue(out, out.contains("dialog: Sure? | m | 取消 | 确定\n"));
        // buttonIndex counts from 1: 取消 gives 1, 确定 gives 2, and with custom buttons the third
        // ("c") gives 3.
        assertTrue(out, out.contains(answer("{\"buttonIndex\":1}")));
        out = run("root md confirm {\"msg\":\"m\"}", "click 确定");
        assertTrue(out, out.contains(answer("{\"buttonIndex\":2}")));
        out = run("root md confirm {\"msg\":\"m\",\"buttons\":[\"a\",\"b\",\"c\"]}", "click c");
        assertTrue(out, out.contains(answer("{\"buttonIndex\":3}")));
    }

    @Test
    public void promptWithTwoAndThreeButtonsAnswersTextAndButtonIndex() throws Exception {
        driver.run("root md prompt {\"title\":\"P\",\"type\":\"password\"}");
        EditText edit = findEdit();
        // The prompt type sets the edit field's input type: password adds the password variation,
        // number uses the number class, and email and url add their own text variations.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        String out = run("type secret", "click 确定");
        assertTrue(out, out.contains(answer("{\"buttonIndex\":2,\"text\":\"secret\"}")));

        driver.run("root md prompt {\"type\":\"number\",\"text\":\"5\",\"buttons\":[\"x\",\"y\",\"z\"]}");
        assertEquals(InputType.TYPE_CLASS_NUMBER, findEdit().getInputType());
        // The "text" option fills the field before the user types.
        assertEquals("5", findEdit().getText().toString());
        out = run("type 42", "click z");
        assertTrue(out, out.contains(answer("{\"buttonIndex\":3,\"text\":\"42\"}")));

        driver.run("root md prompt {\"type\":\"email\"}");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, findEdit().getInputType());
        driver.run("click 取消");
        driver.run("root md prompt {\"type\":\"url\"}");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, findEdit().getInputType());
    }

    private static EditText findEdit() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * A depth-first search of the view tree that returns the first EditText found, or null if
     * there is none.
     */
    private static EditText find(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void actionSheetAnswersButtonIndexFromOneCancelAndDestructive() throws Exception {
        String sheet = "root md actionSheet {\"title\":\"AS\",\"cancelTitle\":\"Cancel\",\"destructiveTitle\":\"Del\",\"buttons\":[\"x\",\"y\"]}";
        String out = run(sheet, "click y");
        // The sheet lists title, destructive title, the buttons and then the cancel title. Normal
        // buttons answer indices from 1.
        assertTrue(out, out.contains("dialog: AS | Del | x | y | Cancel\n"));
        assertTrue(out, out.contains(answer("{\"destructiveClicked\":false,\"cancelClicked\":false,\"buttonIndex\":2}")));
        out = run(sheet, "click Cancel");
        // Cancel and destructive clicks both answer buttonIndex 0, with only their own flag set to
        // true.
        assertTrue(out, out.contains(answer("{\"destructiveClicked\":false,\"cancelClicked\":true,\"buttonIndex\":0}")));
        out = run(sheet, "click Del");
        assertTrue(out, out.contains(answer("{\"destructiveClicked\":true,\"cancelClicked\":false,\"buttonIndex\":0}")));

        Dialog last = ShadowDialog.getLatestDialog();
        // An actionSheet with no options shows no new dialog, so the latest dialog is still the
        // previous one.
        out = driver.run("root md actionSheet {}");
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertFalse(out, out.contains("dialog:"));
    }

    @Test
    public void actionSheetShowingWhenTheActivityIsMadeAgainIsClosed() throws Exception {
        driver.run("root md actionSheet {\"title\":\"AS\",\"buttons\":[\"x\"]}");
        // The activity is recreated through Robolectric's controller, which is read by reflection
        // from the shadow.
        ActivityController<?> main = ReflectionHelpers.getField(shadowOf(driver.main()), "controller");
        main.recreate();
        driver.run("wait 0");
        // After recreation no fragment with the tag "MainActivity" is left, and the sheet's dialog
        // is no longer showing.
        assertNull(driver.main().getSupportFragmentManager().findFragmentByTag("MainActivity"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showProgressWithContentAndModalUntilHideProgress() throws Exception {
        // A modal progress dialog stays open after back and closes only through hideProgress.
        String out = run("root md showProgress {\"content\":\"Loading\",\"modal\":true}", "back");
        assertTrue(out, out.contains("dialog: Loading\n"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        out = driver.run("root md hideProgress");
        assertTrue(out, out.contains("dialog: (closed)"));
        // A non-modal progress dialog is closed by back.
        out = run("root md showProgress {\"content\":\"Wait\",\"modal\":false}", "back");
        assertTrue(out, out.contains("dialog: (closed)"));
    }

    @Test
    public void windowWithShowProgressInConfigShowsLoadingCircleUntilItsPageHasLoaded() throws Exception {
        // With showProgress set, opening a window shows a ProgressDialog that has been dismissed
        // by the time the page has loaded. The flag is reset in finally for the tests that follow.
        MDConfigLoad.loadConfigInfo(RuntimeEnvironment.getApplication()).appSetting.showProgress = true;
        try {
            String out = driver.run("root md openWin {\"name\":\"win1\",\"url\":\"index.html\"}");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog);
            assertTrue(shadowOf(loading).hasBeenDismissed());
            assertTrue(out, out.contains("script win1: if(window.onViewOpen){window.onViewOpen();}"));
        } finally {
            MDConfigLoad.loadConfigInfo(RuntimeEnvironment.getApplication()).appSetting.showProgress = false;
        }
    }

    @Test
    public void openPickerForDateTimeAndDateTimeStartsFromTheGivenDate() throws Exception {
        String out = run("root md openPicker {\"type\":\"date\",\"date\":\"2020-05-06 08:30\"}", "click OK");
        // Month 5 in the answer matches "05" in the given date.
        assertTrue(out, out.contains(answer("\"year\":2020")) && out.contains(answer("\"month\":5")) && out.contains(answer("\"day\":6")));
        out = run("root md openPicker {\"type\":\"time\",\"date\":\"2020-05-06 08:30\"}", "click OK");
        assertTrue(out, out.contains(answer("{\"hour\":8,\"minute\":30}")));
        // date_time opens a date picker and then a time picker, so it takes two OK clicks before
        // one combined answer comes back.
        out = run("root md openPicker {\"type\":\"date_time\",\"date\":\"2020-05-06 08:30\"}", "click OK", "click OK");
        assertTrue(out, out.contains(answer("{\"month\":5,\"hour\":8,\"year\":2020,\"day\":6,\"minute\":30}")));
    }

    @Test
    public void dialogAskedForOnAHiddenWindowShowsWhenItComesBack() throws Exception {
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"index.html\"}");
        String out = driver.run("root md confirm {\"title\":\"Later\",\"msg\":\"m\"}");
        // A confirm asked for by root while win1 is on top is held back, and no dialog shows yet.
        assertFalse(out, out.contains("dialog:"));
        out = driver.run("back");
        assertTrue(out, out.contains("windows: root*") && out.contains("dialog: Later | m | 取消 | 确定\n"));
        out = driver.run("click 确定");
        // The answer goes back to root's page as a callback call wrapped in setTimeout, under id
        // '101'.
        assertTrue(out, out.contains("script root: setTimeout(function(){md.callByMDNativie('101'," + "'" + answer("{\"buttonIndex\":2}") + "'"));
    }
}
