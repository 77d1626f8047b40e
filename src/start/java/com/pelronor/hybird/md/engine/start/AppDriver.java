/*
 * Every step, launch and run alike, lets the main looper and the activity lifecycle settle in
 * idle() and then drains the output buffer through report(). Scripts sent to webviews arrive
 * through record() into static maps shared by all instances, and only launch() resets them. call()
 * posts a dispatch to a separate bridge HandlerThread and pumps the main looper until it
 * completes. followActivities drives Robolectric activity controllers so that starting, finishing
 * and returning to activities follow the usual lifecycle order. launch() has to come first,
 * because it creates the bridge thread that call() uses.
 */
package com.pelronor.hybird.md.engine.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.webview.MDDispatcher;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import app.hybrid.WebViewCleaner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app under Robolectric: launches the launcher activity, follows the activities that
 * are started, plays the page (calls to mdDispatcher) and the user (dialogs, back, location, results), and
 * reports what native code sent back. AppStart runs it from a script; the tests use it the same way.
 */
public class AppDriver {
    /**
     * The maps are keyed by object identity, so each webview keeps its own script list; WEBVIEWS
     * keeps the order in which webviews were first seen, which report() follows.
     */
    private static final Map<WebView, List<String>> SCRIPTS = new IdentityHashMap<>();
    private static final List<WebView> WEBVIEWS = new ArrayList<>();

    /**
     * Activity controllers are kept in start order, and the newest one that is not finishing
     * counts as the top.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * This holds, per webview, how many of its scripts have already gone into a report.
     */
    private final Map<WebView, Integer> printed = new IdentityHashMap<>();
    private final StringBuilder out = new StringBuilder();
    private static HandlerThread bridgeThread;
    /**
     * Callback ids start at 100 and grow by one with each call that asks for a callback, so they
     * do not repeat within one driver.
     */
    private int nextCallbackId = 100;
    private int toastsSeen;
    private Dialog lastDialog;
    private String lastDialogText;
    private String lastWindows;
    /**
     * Only the latest start-for-result request is kept, together with the activity that made it,
     * so that result() can answer it.
     */
    private ShadowActivity.IntentForResult pendingResult;
    private Activity pendingResultActivity;

    /**
     * record, scripts and report are synchronized, so the lists are not read while scripts are
     * being appended.
     */
    static synchronized void record(WebView webView, String script) {
        List<String> scripts = SCRIPTS.get(webView);
        if (scripts == null) {
            scripts = new ArrayList<>();
            SCRIPTS.put(webView, scripts);
            WEBVIEWS.add(webView);
        }
        scripts.add(script);
    }

    /** Launches the manifest's launcher activity and what it starts; returns the report of the launch. */
    public String launch() throws Exception {
        // a new start: nothing that an earlier activity in this JVM pooled or cached
        WebViewCleaner.release();
        SCRIPTS.clear();
        WEBVIEWS.clear();
        RecordingWebView.LOADING.clear();
        if (bridgeThread != null) {
            // Each launch gets a fresh bridge thread, and the old one's looper is quit.
            bridgeThread.quit(); // the earlier launch's bridge thread
        }
        bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String path = ReflectionHelpers.getField(source, "dataSource");
                int duration = mediaDuration(new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        startActivity(intent);
        idle();
        return report();
    }

    /** Runs one script line and returns what it reported. */
    public String run(String line) throws Exception {
        // The line is split into at most four parts, so the JSON argument may contain spaces; e.g.
        // main ui alert {"a": "b c"} gives name, module, method and the whole JSON.
        String[] parts = line.trim().split("\\s+", 4);
        out.append("> ").append(line.trim()).append('\n');
        switch (parts[0]) {
            case "click":
                click(line.trim().substring("click".length()).trim());
                break;
            case "type":
                // The text goes into the first visible EditText of the showing dialog; with no
                // dialog showing, decor throws.
                EditText edit = find(decor(showingDialog()), EditText.class, null);
                edit.setText(line.trim().substring("type".length()).trim());
                break;
            case "back":
                // A showing dialog gets the back press before the activity does.
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                waitFor(Long.parseLong(parts[1]));
                break;
            case "location":
                location(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                break;
            case "result":
                result(new File(parts[1]));
                break;
            default:
                // The return value is inserted at the position right after the echoed command, so
                // it appears before whatever the call itself appended to the report.
                int at = out.length();
                String ret = call(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : null, true);
                out.insert(at, "  return: " + ret + "\n");
        }
        idle();
        return report();
    }

    /** Calls a webview's mdDispatcher on the bridge thread, as the bootstrap script does. */
    public String call(String name, final String module, final String method, final String json, boolean withCallback) throws Exception {
        final MDWebview webview = webview(name);
        if (webview == null) {
            throw new IllegalArgumentException("no webview named " + name);
        }
        final String callbackId = withCallback ? String.valueOf(nextCallbackId++) : null;
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                MDDispatcher dispatcher = (MDDispatcher) shadowOf(webview).getJavascriptInterface("mdDispatcher");
                return dispatcher.dispatch(module, method, json, callbackId);
            }
        });
        // The dispatch runs on the bridge thread, as calls from page JavaScript do, while this
        // loop keeps draining the main looper so that work the dispatch posts there can finish.
        new Handler(bridgeThread.getLooper()).post(task);
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        String ret = task.get();
        idle();
        return ret;
    }

    /** The newest live webview with that name. */
    public MDWebview webview(String name) {
        // The search runs newest first and skips destroyed webviews, so a reopened page with the
        // same name wins over an older one.
        for (int i = WEBVIEWS.size() - 1; i >= 0; i--) {
            WebView view = WEBVIEWS.get(i);
            if (view instanceof MDWebview && name.equals(((MDWebview) view).getName()) && !shadowOf(view).wasDestroyCalled()) {
                return (MDWebview) view;
            }
        }
        return null;
    }

    /** The scripts sent to the webview so far. */
    public static synchronized List<String> scripts(WebView webView) {
        List<String> scripts = SCRIPTS.get(webView);
        // Callers get a copy, so later recording does not change a list they already hold.
        return scripts == null ? new ArrayList<String>() : new ArrayList<>(scripts);
    }

    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * This is the first MDActivity in start order.
     */
    public MDActivity main() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() instanceof MDActivity) {
                return (MDActivity) controller.get();
            }
        }
        return null;
    }

    /** Lets the main looper run what is posted, and follows started and finished activities. */
    public void idle() throws Exception {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = followActivities();
            // Queued runnables in RecordingWebView.LOADING are run one per round, only once the
            // looper and activities have nothing left, and each may post more work, so the loop
            // repeats until all is quiet.
            if (!changed && !RecordingWebView.LOADING.isEmpty()) {
                RecordingWebView.LOADING.remove(0).run();
                changed = true;
            }
        }
    }

    /** Lets that much time pass, on the clock and in the background, while the main looper runs. */
    public void waitFor(long ms) throws Exception {
        // Time passes in 10 ms steps, with a real sleep so background threads can progress while
        // the looper clock moves by the same amount; a wait of 25 rounds up to 30 ms.
        for (long passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        idle();
    }

    private boolean followActivities() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult forResult;
        // The loop walks a copy of the list because startActivity below may add controllers; every
        // pending for-result request is drained, but only the last one is kept.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            while ((forResult = shadowOf(controller.get()).getNextStartedActivityForResult()) != null) {
                pendingResult = forResult;
                pendingResultActivity = controller.get();
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startActivity(intent);
            changed = true;
        }
        // The loop walks backwards so that removing an entry does not shift the ones still to be
        // visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                out.append("  activity finished: ").append(controller.get().getClass().getSimpleName()).append('\n');
                if (controller.get() instanceof MDActivity && (Boolean) ReflectionHelpers.getField(controller.get(), "exit")) {
                    // its onDestroy ends the process (System.exit): the step's report goes out first
                    System.out.print(report());
                    System.out.flush();
                }
                controller.pause();
                // When the finished activity was the top one, the activity below is restarted and
                // resumed before the finished one is stopped and destroyed, the same order as on a
                // device.
                if (i == activities.size() && i > 0) {
                    activities.get(i - 1).restart().resume();
                }
                controller.stop().destroy();
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        Class<?> cls = null;
        // Only activities of the app's own package are built; anything else, including intents
        // that resolve to nothing, is only described in the report.
        if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            cls = Class.forName(component.getClassName());
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            out.append("  intent: ").append(describe(intent)).append('\n');
            return;
        }
        // A clear-task start finishes every running activity and processes those finishes before
        // the new one is built.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> running : activities) {
                running.get().finish();
            }
            followActivities();
        }
        Activity below = top();
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> running : activities) {
            if (running.get().getClass() == cls && !running.get().isFinishing()) {
                existing = running;
            }
        }
        // A running MDActivity of the same class receives the intent through newIntent instead of
        // a second instance, unless the intent carries the new-task flag.
        if (existing != null && existing.get() instanceof MDActivity && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            existing.newIntent(intent);
            out.append("  activity new intent: ").append(cls.getSimpleName()).append('\n');
            return;
        }
        // The activity below is paused before the new one is set up and stopped only afterwards,
        // as on a device.
        if (below != null) {
            ((ActivityController<Activity>) controllerOf(below)).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        activities.add(controller);
        controller.setup();
        if (below != null) {
            ((ActivityController<Activity>) controllerOf(below)).stop();
        }
        out.append("  activity started: ").append(cls.getSimpleName()).append('\n');
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    private void click(String text) {
        View root = decor(showingDialog());
        // A list item whose text matches is clicked first, through the list's listener when one is
        // set; otherwise the first visible TextView with exactly that text is clicked.
        ListView list = find(root, ListView.class, null);
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                    View item = list.getAdapter().getView(i, null, list);
                    if (listener != null) {
                        listener.onItemClick(list, item, i, list.getAdapter().getItemId(i));
                    } else {
                        list.performItemClick(item, i, list.getAdapter().getItemId(i));
                    }
                    return;
                }
            }
        }
        TextView view = find(root, TextView.class, text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
        view.performClick();
    }

    /** The newest dialog that is showing. */
    private static Dialog showingDialog() {
        // Dialogs stay in the shown list after closing, so the newest one that is still showing is
        // picked.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private void location(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The same fix is sent to both the GPS and the network provider, so listeners on either
        // one receive it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** The device's media player: plays MP4/M4A files, their length (ms) from the movie header; -1 for others. */
    private static int mediaDuration(File file) {
        try {
            // Only the first 64 KiB are searched for the movie header, and the i + 32 bound keeps
            // the reads below inside the buffer.
            byte[] data = new byte[(int) Math.min(file.length(), 65536)];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            for (int i = 0; i + 32 < data.length; i++) {
                if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                    ByteBuffer header = ByteBuffer.wrap(data, i + 4, data.length - i - 4);
                    boolean v1 = header.get() == 1;
                    // After the version byte, the three flag bytes and the creation and
                    // modification times are skipped; those times are 64-bit in version 1 and
                    // 32-bit in version 0.
                    header.position(header.position() + (v1 ? 19 : 11));
                    long timescale = header.getInt() & 0xffffffffL;
                    long duration = v1 ? header.getLong() : header.getInt() & 0xffffffffL;
                    // The duration is in timescale units per second; e.g. duration 3000 at
                    // timescale 600 gives 5000 ms.
                    return (int) (duration * 1000 / timescale);
                }
            }
        } catch (Exception e) {
            // not a file the player can read
        }
        return -1;
    }

    private void result(File file) throws Exception {
        if (pendingResult == null) {
            throw new IllegalStateException("no activity waits for a result");
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        // When the request named an output URI, as camera captures do, the file's bytes are copied
        // there as well; for file URIs the parent directories are created first.
        Uri output = pendingResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            if ("file".equals(output.getScheme())) {
                new File(output.getPath()).getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(file);
            OutputStream os = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            in.close();
            os.close();
        }
        ShadowActivity.IntentForResult request = pendingResult;
        // The request is cleared before the result is delivered, so the receiving code may start a
        // new request.
        pendingResult = null;
        shadowOf(pendingResultActivity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** What happened since the last report: scripts per webview, toasts, dialogs, windows. */
    public synchronized String report() {
        for (WebView view : WEBVIEWS) {
            List<String> scripts = SCRIPTS.get(view);
            Integer done = printed.get(view);
            // Only scripts added since the last report are printed, and webviews that are not
            // MDWebviews are labelled "?".
            for (int i = done == null ? 0 : done; i < scripts.size(); i++) {
                String name = view instanceof MDWebview ? ((MDWebview) view).getName() : "?";
                out.append("  script ").append(name).append(": ").append(shorten(scripts.get(i))).append('\n');
            }
            printed.put(view, scripts.size());
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            int gravity = toast.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            out.append("  toast: ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text"))
                    .append(gravity == Gravity.TOP ? " (top)" : gravity == Gravity.BOTTOM ? " (bottom)" : " (middle)").append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            String text = dialog.isShowing() ? texts(decor(dialog)) : "(closed)";
            // A dialog line is written only when the dialog is a different one or its visible text
            // has changed.
            if (dialog != lastDialog || !text.equals(lastDialogText)) {
                out.append("  dialog: ").append(text).append('\n');
                lastDialog = dialog;
                lastDialogText = text;
            }
        }
        MDActivity main = main();
        if (main != null && !main.isDestroyed()) {
            StringBuilder windows = new StringBuilder();
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MDWindow && fragment.isAdded()) {
                        // Windows are listed bottom to top and joined with " > ", with a star on
                        // the visible one; e.g. "main > detail*".
                        windows.append(windows.length() > 0 ? " > " : "").append(fragment.getTag()).append(fragment.isHidden() ? "" : "*");
                    }
                }
            }
            if (!windows.toString().equals(lastWindows)) {
                out.append("  windows: ").append(windows).append('\n');
                lastWindows = windows.toString();
            }
        }
        String result = out.toString();
        // Clearing the buffer makes the next report hold only what happened after this one.
        out.setLength(0);
        return result;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(' ').append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Array extras are printed element by element, and nested intents are described
                // recursively in brackets.
                sb.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value)
                        : value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return sb.toString();
    }

    private static String shorten(String script) {
        return script.length() > 300 ? script.substring(0, 300) + "…" : script;
    }

    private static View decor(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            throw new IllegalStateException("no dialog");
        }
        return dialog.getWindow().getDecorView();
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Invisible subtrees are skipped; list entries are read from the adapter rather than from
        // child views, and all texts are joined with " | ".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                sb.append(sb.length() > 0 ? " | " : "").append(list.getAdapter().getItem(i));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // When a text is given, a view matches only if its text equals it exactly; the search is
        // depth first, in child order, and returns the first match.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
