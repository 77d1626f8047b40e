package com.pelronor.hybird.md.engine.device;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;

import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.hybrid.LocalNotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from a fresh launch with the permissions the app asks for already granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DeviceJobsTest {
    private Application app;
    private AppDriver driver;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user accepted the permissions the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // what an earlier launch left in the app's singletons (the process lives on between tests)
        ReflectionHelpers.setStaticField(LocalNotifier.class, "instance", null);
        driver = new AppDriver();
        driver.launch();
    }

    @Test
    public void locationGivesOneFixByDefaultAndFixesWithoutAutoStopUntilStopped() throws Exception {
        // Without autoStop set, the first fix ends the location updates.
        driver.run("root md startLocation {\"accuracy\":\"10m\"}");
        // The fix carries latitude, longitude and a timestamp of digits under the first callback
        // id, '100'.
        assertTrue(driver.run("location 30.35 112.19").matches("(?s).*callByMDNativie\\('100','\\{\\\\\"latitude\\\\\":30.35,\\\\\"longitude\\\\\":112.19,\\\\\"timestamp\\\\\":\\d+}',null\\).*"));
        driver.run("wait 1100");
        // No further fix reaches the page after the first.
        assertFalse(driver.run("location 30.36 112.2").contains("callByMDNativie"));

        // With autoStop false, fixes keep coming under this call's id '101' until stopLocation.
        driver.run("root md startLocation {\"autoStop\":false}");
        shows("location 30.1 112.1", "callByMDNativie('101'");
        driver.run("wait 1100");
        shows("location 30.2 112.2", "callByMDNativie('101','{\\\"latitude\\\":30.2");
        // After stopLocation no fix reaches the page, even after the wait.
        driver.run("root md stopLocation");
        driver.run("wait 1100");
        assertFalse(driver.run("location 30.3 112.3").contains("callByMDNativie"));
    }

    @Test
    public void callSmsAndMailGoToTheDeviceOrItsApps() throws Exception {
        // DIAL only opens the dialer with the number; CALL_PHONE is not among the granted
        // permissions.
        shows("root md call {\"number\":\"10086\"}", "intent: android.intent.action.DIAL tel:10086");

        // Silent mode sends through SmsManager; the last message sent goes to the last number,
        // 10010.
        String silent = driver.run("root md sms {\"numbers\":[\"10086\",\"10010\"],\"text\":\"hello\",\"silent\":true}");
        assertTrue(silent, silent.contains("callByMDNativie('101','{\\\"status\\\":true}',null)"));
        assertEquals("10010", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Not silent: the messaging app gets the number and the text.
        shows("root md sms {\"numbers\":[\"10086\"],\"text\":\"hi\"}", "intent: android.intent.action.SENDTO smsto:10086 sms_body=hi");

        String mail = driver.run("root md mail {\"recipients\":[\"a@b.cn\",\"c@d.cn\"],\"subject\":\"S\",\"body\":\"B\",\"attachments\":[\"fs://doc/a.txt\"]}");
        assertTrue(mail, mail.contains("intent: android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND_MULTIPLE message/rfc822"));
        assertTrue(mail, mail.contains("android.intent.extra.EMAIL=[a@b.cn, c@d.cn]"));
        assertTrue(mail, mail.contains("android.intent.extra.SUBJECT=S") && mail.contains("android.intent.extra.TEXT=B"));
        // The uri is the provider authority, then the root path name, then the absolute path of
        // the file.
        assertTrue(mail, mail.contains("android.intent.extra.STREAM=[content://" + app.getPackageName() + ".fileprovider/root" + app.getExternalFilesDir(null) + "/doc/a.txt]"));
    }

    @Test
    public void localNotificationIsShownWithItsIdAndCancelled() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer is the notification's id, as a string.
        String id = driver.call("root", "md", "sendLocalNotification", "{\"title\":\"T\",\"content\":\"C\"}", true);
        Notification shown = shadowOf(manager).getNotification(Integer.parseInt(id));
        assertEquals("T", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", shown.extras.getString(Notification.EXTRA_TEXT));

        // Cancelled by that same id.
        driver.run("root md cancelLocalNotification {\"id\":" + id + "}");
        assertNull(shadowOf(manager).getNotification(Integer.parseInt(id)));
    }

    @Test
    public void appsArePathedInstalledOpenedAndTheAppRebooted() throws Exception {
        String fsRoot = app.getExternalFilesDir(null).getPath();
        assertEquals(fsRoot + "/a/b.txt", driver.call("root", "md", "getSchemeURLRealPath", "{\"url\":\"fs://a/b.txt\"}", true));
        shows("root md installApp {\"appUri\":\"fs://app.apk\"}", "intent: android.intent.action.VIEW file://" + fsRoot + "/app.apk");

        // The other app must be both installed and resolvable as a launcher activity for
        // appIsInstalled and openApp to find it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = "com.other.app";
        launcher.activityInfo.name = "com.other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app"), launcher);
        assertEquals("true", driver.call("root", "md", "appIsInstalled", "{\"appBundle\":\"com.other.app\"}", true));
        assertEquals("false", driver.call("root", "md", "appIsInstalled", "{\"appBundle\":\"com.none\"}", true));
        shows("root md openApp {\"androidPkg\":\"com.other.app\"}", "com.other.app/.Main");
        // A package with no launcher activity gets a toast instead of an intent.
        shows("root md openApp {\"androidPkg\":\"com.none\"}", "toast: 未安装该应用");
        // the other app comes back through the scheme: the page that opened it gets appParam
        driver.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mdlife://back")).setPackage(app.getPackageName()));
        driver.idle();
        assertTrue(driver.report(), AppDriver.scripts(driver.webview("root")).toString().contains("callByMDNativie('104','{\\\"appParam\\\":\\\"back\\\"}'"));

        // A second window opened before the reboot must not survive it.
        driver.run("root md openWin {\"name\":\"win1\",\"url\":\"page1.html\"}");
        String reboot = driver.run("root md rebootApp");
        // The main activity finishes and a new one starts, with only the root window left.
        assertTrue(reboot, reboot.contains("activity finished: MDMainActivity\n  activity started: MDMainActivity"));
        assertTrue(reboot, reboot.contains("windows: root*\n"));
        // The new root page still answers calls.
        shows("root md toast {\"msg\":\"again\"}", "toast: again");
    }

    @Test
    public void mediaComesFromTheAlbumAndTheCamera() throws Exception {
        // A 400×300 PNG, which both the album and the camera hand back.
        File pic = new File(app.getCacheDir(), "pic.png");
        FileOutputStream png = new FileOutputStream(pic);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        File clip = mp4(3500);

        // targetWidth 100 scales the 400-wide picture down to 100. The answer gives the written
        // file and its base64.
        driver.run("root md getMedia {\"mediaType\":\"pic\",\"sourceType\":\"album\",\"destinationType\":\"base64\",\"targetWidth\":100}");
        // The media task works in the background, so wait until its answer shows.
        String album = awaitScript("callByMDNativie('100'", "result " + pic);
        // The lazy group stops at base64Data, so it captures the path of the written file.
        Matcher m = Pattern.compile("\\\\\"data\\\\\":\\\\\"(.*?)\\\\\",\\\\\"base64Data\\\\\":\\\\\"iVBORw0KGgo").matcher(album);
        assertTrue(album, m.find());
        // In the script each / is escaped twice, once by the JSON and once by the script string,
        // so it reads \\\/ there.
        assertEquals(100, BitmapFactory.decodeFile(m.group(1).replace("\\\\\\/", "/")).getWidth());

        // From the camera, saved as jpg under photo/compress and also added to the album.
        driver.run("root md getMedia {\"mediaType\":\"pic\",\"sourceType\":\"camera\",\"encodingType\":\"jpg\",\"saveToPhotoAlbum\":true}");
        String camera = awaitScript("callByMDNativie('101'", "result " + pic);
        assertTrue(camera, camera.contains("photo\\\\\\/compress\\\\\\/") && camera.contains(".jpg\\\"}',null)"));
        // Only the camera's saveToPhotoAlbum added to the album; the album pick did not.
        assertEquals(1, albumCount());

        driver.run("root md getMedia {\"mediaType\":\"video\",\"sourceType\":\"album\"}");
        // The duration, 3500, is the one mp4 wrote in the clip's header.
        shows("result " + clip, "callByMDNativie('102','{\\\"data\\\":\\\"" + clip.getPath().replace("/", "\\\\\\/") + "\\\",\\\"duration\\\":3500}'");
        // as on Android 7 and newer for an app that targets them: a file:// uri handed to another app is fatal
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        // The method is hidden from the SDK, so it is called by reflection. The policy is put back
        // in finally so later steps run without it.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            driver.run("root md getMedia {\"mediaType\":\"video\",\"sourceType\":\"camera\"}");
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        assertTrue(driver.run("result " + clip).matches("(?s).*callByMDNativie\\('103','\\{\\\\\"data\\\\\":\\\\\".*video.*\\.mp4\\\\\",\\\\\"duration\\\\\":3500}'.*"));

        shows("root md saveMediaToAlbum {\"path\":\"" + pic + "\"}", "callByMDNativie('104','{\\\"status\\\":true}'");
        // saveMediaToAlbum adds the second image.
        assertEquals(2, albumCount());
        shows("root md openVideo {\"path\":\"" + clip + "\"}", "intent: android.intent.action.VIEW " + clip);
    }

    @Test
    public void recordThenPlayWithRepeatsAndModes() throws Exception {
        driver.run("root md startRecord");
        driver.run("wait 2000");
        String record = driver.run("root md stopRecord");
        // the recorder's clock is the wall clock: two seconds and what the steps took
        assertTrue(record, record.matches("(?s).*callByMDNativie\\('101','\\{\\\\\"path\\\\\":\\\\\".*audio.*\\.amr\\\\\",\\\\\"duration\\\\\":[23]}'.*"));

        // A 200 ms clip played three times lasts 600 ms: nothing has finished at 500, and it is
        // done by 700.
        File tone = mp4(200);
        driver.run("root md startPlay {\"path\":\"" + tone + "\",\"repeats\":3}");
        assertFalse(driver.run("wait 500").contains("callByMDNativie('102'"));
        shows("wait 200", "callByMDNativie('102','{\\\"status\\\":true}'");

        driver.run("root md startPlay {\"path\":\"" + tone + "\"}");
        // Stopped before the end, so no completion callback follows.
        driver.run("root md stopPlay");
        assertFalse(driver.run("wait 300").contains("callByMDNativie('103'"));

        // endless: it plays on after the first time through
        driver.run("root md startPlay {\"path\":\"" + tone + "\",\"repeats\":-1}");
        // 500 ms is past the clip's 200, so playback is already beyond its first time through.
        driver.run("wait 500");
        // The module's player, read from its field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(driver.webview("root").getMdModleManager().getModules().get("md"), "mediaPlayer");
        assertTrue(player.isPlaying());

        // a file the device cannot read: the player that failed to open it is not started (a device throws)
        File unreadable = new File(app.getCacheDir(), "unreadable.mp3");
        // An empty file, so it exists; the shadow below makes opening it throw.
        new FileOutputStream(unreadable).close();
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        // ASSERT makes the shadow throw when a player is used in the wrong state, as starting an
        // unprepared player would on a device. The property is cleared afterwards so other tests
        // keep the default.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
        try {
            String failed = driver.run("root md startPlay {\"path\":\"" + unreadable + "\"}");
            assertTrue(failed, failed.contains("toast: 播放文件出错"));
            // No completion callback, because nothing was played.
            assertFalse(failed, driver.run("wait 100").contains("callByMDNativie('106'"));
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Mode 1 is the earpiece: communication mode with the speaker off. Mode 0 is normal mode
        // with the speaker on.
        driver.run("root md setPlayMode {\"mode\":1}");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        driver.run("root md setPlayMode {\"mode\":0}");
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void iconBadgeBrightnessStatusBarAndTracing() throws Exception {
        // The app's icon is written as appIcon.png in the external files folder, and its path is
        // returned.
        String icon = driver.run("root md getAppIcon");
        File iconFile = new File(app.getExternalFilesDir(null), "appIcon.png");
        assertTrue(icon, icon.contains("{\\\"url\\\":\\\"" + iconFile.getPath().replace("/", "\\\\\\/") + "\\\"}"));
        // The file must start with the first four bytes of the PNG signature.
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(iconFile);
        in.read(head);
        in.close();
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        driver.run("root md setAppIconBadge {\"number\":5}");
        // The badge broadcast is the last one sent.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals("com.pelronor.hybird.md.engine.ui.MDMainActivity", badge.getStringExtra("badge_count_class_name"));
        // without a number the call is ignored, and the app keeps running
        int sent = shadowOf(app).getBroadcastIntents().size();
        driver.run("root md setAppIconBadge {}");
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        assertFalse(driver.main().isFinishing());

        driver.run("root md setBrightness {\"value\":0.4}");
        assertEquals(0.4f, driver.main().getWindow().getAttributes().screenBrightness, 0.001f);
        // The answer carries the value from before the change, 0.4.
        shows("root md setBrightness {\"value\":0.8}", "{\\\"value\\\":0.4}");

        View decor = driver.main().getWindow().getDecorView();
        // "dark" asks for dark icons, so the light-status-bar flag is set; "light" clears it.
        driver.run("root md setStatusBarStyle {\"style\":\"dark\"}");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        driver.run("root md setStatusBarStyle {\"style\":\"light\"}");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Tracing ends in test.trace in the external files folder.
        driver.run("root md startMethodTracing");
        driver.run("root md stopMethodTracing");
        assertTrue(new File(app.getExternalFilesDir(null), "test.trace").exists());
    }

    /** Runs the line and asserts that what it reported shows the text. */
    private void shows(String line, String text) throws Exception {
        String out = driver.run(line);
        assertTrue(out, out.contains(text));
    }

    /** Runs the line, then lets time pass until the script shows (the media task works in the background). */
    private String awaitScript(String script, String line) throws Exception {
        String seen = driver.run(line);
        // At most 200 waits of 50 ms, 10 s in all. If the script never shows, the text is returned
        // anyway and the caller's check fails.
        for (int i = 0; i < 200 && !seen.contains(script); i++) {
            seen += driver.run("wait 50");
        }
        return seen;
    }

    private int albumCount() {
        // Counts all rows of the external images table.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertNotNull(cursor);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** An MP4 file with only its movie header: the length the player reads. */
    private File mp4(int durationMs) throws Exception {
        // An mvhd box of 108 bytes: size, type, version and flags, creation and change times, then
        // timescale 1000, so the duration is in milliseconds.
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        ByteBuffer file = ByteBuffer.allocate(16 + 8 + 108);
        // An ftyp box of 16 bytes (size, type, brand isom, minor version), then a moov of 8 + 108
        // = 116 bytes holding the mvhd; 132 bytes in all.
        file.putInt(16).put("ftypisom".getBytes()).putInt(0x200).putInt(116).put("moov".getBytes()).put(mvhd.array());
        File mp4 = new File(app.getCacheDir(), "media" + durationMs + ".mp4");
        FileOutputStream os = new FileOutputStream(mp4);
        os.write(file.array());
        os.close();
        return mp4;
    }
}
