/*
 * Exercises the app's network features end to end under Robolectric. Each test launches the app
 * through AppDriver, sends script lines such as "root md ajax {...}", and then polls the driver's
 * report until the expected callback id shows up. A local MockWebServer serves the queued
 * responses in order and records what the app sent, so tests check both the callback text and the
 * RecordedRequest. Within one launch the callbacks use ids '100', '101' and so on in order, which
 * is why each step waits for the next id. Later tests call HttpControl, MDCheckVersion and
 * MDAppCheckVersion directly and read dialogs and intents from the same report.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;
import com.pelronor.hybird.md.engine.util.MDFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class NetworkJobsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own server with a
     * fresh port and an empty response queue.
     */
    private final MockWebServer server = new MockWebServer();
    private AppDriver driver;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The server must be started before base is built, because getPort needs a bound socket.
        server.start();
        base = "http://127.0.0.1:" + server.getPort();
        driver = new AppDriver();
        driver.launch();
    }

    @After
    public void tearDown() throws Exception {
        // Only the server is shut down; the driver and any files written under the app's paths
        // stay until Robolectric resets the environment.
        server.shutdown();
    }

    // 执行一行并等到报告里出现 until
    private String run(String line, String until) throws Exception {
        // Returns the report text from the line itself plus everything gathered while polling, so
        // assertions can match text that arrives later.
        return until(driver.run(line), until);
    }

    private RecordedRequest taken() throws Exception {
        // Returns null if no request arrived within 5 seconds, so a following getPath or getBody
        // call would throw instead of failing an assert.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void ajaxSendsEachMethodAndGivesJsonTextAndHeadersBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}").addHeader("X-Served", "yes"));
        // With returnAll the callback carries status, the body parsed as JSON and the response
        // headers. The space in the GET value is sent as %20 in the query string.
        String get = run("root md ajax {\"url\":\"" + base + "/a\",\"headers\":{\"X-Token\":\"t1\"},\"data\":{\"values\":{\"q\":\"1 2\"}},\"returnAll\":true}", "'100'");
        // The report shows the answer inside a single-quoted script string, so every JSON quote
        // appears there as \" (written \\\" in Java).
        assertTrue(get, get.contains("'{\\\"status\\\":1,\\\"body\\\":{\\\"ok\\\":1},\\\"headers\\\":{"));
        assertTrue(get, get.contains("\\\"X-Served\\\":\\\"yes\\\""));
        RecordedRequest request = taken();
        assertEquals("GET /a?q=1%202", request.getMethod() + " " + request.getPath());
        assertEquals("t1", request.getHeader("X-Token"));

        server.enqueue(new MockResponse().setBody("hello \"you\""));
        // Without returnAll the callback still has status and body, but headers is an empty
        // object. A body that is not JSON comes back as an escaped string.
        String post = run("root md ajax {\"url\":\"" + base + "/p\",\"method\":\"post\",\"data\":{\"values\":{\"name\":\"张 三\"}}}", "'101'");
        assertTrue(post, post.contains("\\\"body\\\":\\\"hello \\\\\\\"you\\\\\\\"\\\",\\\"headers\\\":{}"));
        request = taken();
        // POST values are form-encoded in UTF-8, so the space becomes '+' and each Chinese
        // character becomes three %XX bytes.
        assertEquals("name=%E5%BC%A0+%E4%B8%89", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));

        server.enqueue(new MockResponse().setBody("{}"));
        // data.body is sent as the raw request body, unlike data.values, which is form-encoded.
        run("root md ajax {\"url\":\"" + base + "/p\",\"method\":\"post\",\"data\":{\"body\":\"{\\\"k\\\":1}\"}}", "'102'");
        assertEquals("{\"k\":1}", taken().getBody().readUtf8());

        File upload = new File(MDFileUtil.getAppSdcardPath(), "up.txt");
        FileOutputStream out = new FileOutputStream(upload);
        out.write("upload me".getBytes("UTF-8"));
        out.close();
        server.enqueue(new MockResponse().setBody("{}"));
        // With report set, progress callbacks come first, ending with progress 100 and status 0,
        // and the final answer with status 1 follows under the same id '103'.
        String files = run("root md ajax {\"url\":\"" + base + "/u\",\"method\":\"post\",\"report\":true,\"data\":{\"values\":{\"who\":\"me\"},\"files\":{\"f\":\"fs://up.txt\"}}}", "'103','{\\\"progress\\\":100,\\\"status\\\":0}'");
        assertTrue(files, files.contains("'103','{\\\"status\\\":1"));
        request = taken();
        String body = request.getBody().readUtf8();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        // With files present the body is multipart: the file part carries its name and contents,
        // and the plain values go in as their own parts.
        assertTrue(body, body.contains("name=\"f\"; filename=\"up.txt\"") && body.contains("upload me") && body.contains("name=\"who\""));

        String[] methods = {"put", "delete", "head"};
        // For put, delete and head the values go into the query string, giving "/m?a=1". The ids
        // continue from 104 to 106.
        for (int i = 0; i < methods.length; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
            run("root md ajax {\"url\":\"" + base + "/m\",\"method\":\"" + methods[i] + "\",\"data\":{\"values\":{\"a\":\"1\"}}}", "'" + (104 + i) + "','{\\\"status\\\":1");
            request = taken();
            assertEquals(methods[i].toUpperCase() + " /m?a=1", request.getMethod() + " " + request.getPath());
        }
    }

    @Test
    public void ajaxErrorsTimeoutAndCancelReachTheCallbacksErr() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        String error = run("root md ajax {\"url\":\"" + base + "/e\"}", "'100'");
        // A 500 response yields code 2, the response body as msg, and the HTTP status as
        // statusCode.
        assertTrue(error, error.contains("'100',null,'{\\\"msg\\\":\\\"boom\\\",\\\"code\\\":2,\\\"statusCode\\\":500}'"));

        // Opening and then closing a socket on port 0 gives a local port with nothing listening,
        // so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String refused = run("root md ajax {\"url\":\"http://127.0.0.1:" + closed.getLocalPort() + "/\"}", "'101'");
        // A connection failure yields code 0 and statusCode 0, with the exception text as msg.
        assertTrue(refused, refused.contains("'101',null,'{\\\"msg\\\":\\\"java.net.ConnectException"));
        assertTrue(refused, refused.contains("\\\"code\\\":0,\\\"statusCode\\\":0}'"));

        // NO_RESPONSE keeps the connection open without answering, so only the app's own timeout
        // can end the request.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        String slow = driver.run("root md ajax {\"url\":\"" + base + "/slow\",\"timeout\":1}");
        driver.waitFor(500);
        slow += driver.report();
        // After 500 ms the one-second timeout has not fired yet. The 700 ms wait below takes the
        // total past one second, so '102' must then arrive with code 1.
        assertFalse(slow, slow.contains("'102'"));
        String timeout = run("wait 700", "'102'");
        assertTrue(timeout, timeout.contains("'102',null,'{\\\"msg\\\":\\\"time out\\\",\\\"code\\\":1,\\\"statusCode\\\":0}'"));

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        driver.run("root md ajax {\"url\":\"" + base + "/slow\",\"tag\":\"t9\"}");
        taken();
        taken();
        // Cancelling by tag ends the pending request with code 0 and "request cancelled" under its
        // own id.
        String cancelled = run("root md cancelAjax {\"tag\":\"t9\"}", "'103'");
        assertTrue(cancelled, cancelled.contains("'103',null,'{\\\"msg\\\":\\\"request cancelled\\\",\\\"code\\\":0"));
    }

    @Test
    public void downloadReportsProgressSavesFailsAndCancels() throws Exception {
        // 300 * 1024 = 307200 bytes, the fileSize expected in the first progress report.
        byte[] data = new byte[300 * 1024];
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        // The wait ends at state 1 (done). Progress reports before that carry state 0 and a
        // percent value.
        String done = run("root md download {\"url\":\"" + base + "/f.bin\",\"savePath\":\"fs://dl/f.bin\",\"report\":true}", "state\\\":1");
        File saved = new File(MDFileUtil.getAppSdcardPath(), "dl/f.bin");
        assertTrue(done, done.contains("'100','{\\\"fileSize\\\":307200,"));
        assertTrue(done, done.contains("\\\"state\\\":0,\\\"percent\\\":"));
        // The reported savePath is the absolute file path; JSON escapes its slashes as \/.
        assertTrue(done, done.contains("\\\"savePath\\\":\\\"" + saved.getPath().replace("/", "\\/") + "\\\",\\\"state\\\":1,\\\"percent\\\":100}"));
        assertEquals(data.length, saved.length());

        server.enqueue(new MockResponse().setResponseCode(404));
        String failed = run("root md download {\"url\":\"" + base + "/none\",\"savePath\":\"fs://dl/none\"}", "'101'");
        // A 404 yields only state 2, with no fileSize or percent.
        assertTrue(failed, failed.contains("'101','{\\\"state\\\":2}'"));

        // At 8 KiB per 100 ms, 1 MiB takes about 128 × 0.1 = 12.8 s to send, which leaves time to
        // cancel mid-download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1024 * 1024])).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
        String url = base + "/big 文件.bin";
        run("root md download {\"url\":\"" + url + "\",\"savePath\":\"fs://dl/big.bin\",\"report\":true}", "'102','{\\\"fileSize\\\"");
        // The cancel tag is the same raw URL, with the space and Chinese characters, that was
        // passed to download. A cancelled download ends in state 2 and never reaches state 1.
        String cancelled = run("root md cancelDownload {\"tag\":\"" + url + "\"}", "state\\\":2");
        assertFalse(cancelled, cancelled.contains("state\\\":1"));
    }

    @Test
    public void getAddressAnswersAddressAndComponentThroughTheGeocoder() throws Exception {
        GeocoderStandIn geocoder = new GeocoderStandIn();
        // These system properties route the app's plain HTTP lookups through the local geocoder
        // server, whose start returns its port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(geocoder.start()));
        try {
            String jingzhou = run("root md getAddress {\"latitude\":30.35,\"longitude\":112.19}", "'100'");
            assertTrue(jingzhou, jingzhou.contains("'100','{\\\"component\\\":{\\\"country\\\":\\\"中国\\\",\\\"province\\\":\\\"湖北省\\\",\\\"city\\\":\\\"荆州市\\\",\\\"district\\\":\\\"荆州区\\\",\\\"street\\\":\\\"荆中路128号\\\"},\\\"address\\\":\\\"湖北省荆州市荆州区荆中路128号\\\"}'"));
            String shanghai = run("root md getAddress {\"latitude\":31.23,\"longitude\":121.47}", "'101'");
            assertTrue(shanghai, shanghai.contains("\\\"district\\\":\\\"黄浦区\\\",\\\"street\\\":\\\"人民大道200号\\\"},\\\"address\\\":\\\"上海市黄浦区人民大道200号\\\""));
        } finally {
            // Cleared in finally so that later tests in the same JVM do not send requests to a
            // stopped proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            geocoder.stop();
        }
    }

    // 等到报告里出现 until
    private String until(String seen, String until) throws Exception {
        // At most 400 polls of 25 ms, about 10 s of driver time. Each poll appends the new report
        // text, so earlier output is never lost.
        for (int i = 0; i < 400 && !seen.contains(until); i++) {
            driver.waitFor(25);
            seen += driver.report();
        }
        // On failure the whole gathered text becomes the assertion message.
        assertTrue(seen, seen.contains(until));
        return seen;
    }

    private static String update(String version, boolean force, String downUrl, String md5) {
        // Fields are joined without escaping, so the arguments must not contain quotes.
        // versionCode is fixed at 2.
        return "{\"version\":\"" + version + "\",\"versionCode\":2,\"forceUpdate\":" + force + ",\"msg\":\"修复问题\",\"downUrl\":\"" + downUrl + "\",\"md5\":\"" + md5 + "\"}";
    }

    @Test
    public void appCheckVersionShowsTheDialogOnlyForAnotherVersionAndInstallsTheDownload() throws Exception {
        server.enqueue(new MockResponse().setBody(update("1.0.0", false, base + "/app.apk", "")));
        // After the update JSON is served, version 1.0.0 leads to no dialog within 300 ms, while
        // 1.0.1 below does show one.
        new MDAppCheckVersion(driver.top(), base + "/update.json").checkVersion();
        taken();
        driver.waitFor(300);
        assertNull(ShadowDialog.getLatestDialog());

        server.enqueue(new MockResponse().setBody(update("1.0.1", false, base + "/app.apk", "")));
        // This second queued response is the APK body, fetched only after the dialog's 确定 button
        // is clicked.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100 * 1024])));
        new MDAppCheckVersion(driver.top(), base + "/update.json").checkVersion();
        String dialog = until(driver.report(), "dialog: ");
        assertTrue(dialog, dialog.contains("dialog: 发现新版本 | 修复问题 | 取消 | 确定"));
        File apk = new File(MDFileUtil.getApkBaseFile(RuntimeEnvironment.getApplication()), "realse.apk");
        // After the download, the install is a VIEW intent whose content URI is the file
        // provider's authority, then "/root", then the file's absolute path.
        String installed = until(driver.run("click 确定"), "intent: android.intent.action.VIEW content://" + RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider/root" + apk.getPath());
        assertTrue(installed, installed.contains("dialog: (closed)"));
        assertEquals("/update.json", taken().getPath());
        assertEquals("/app.apk", taken().getPath());
        // The saved file must hold the full 100 * 1024 = 102400 bytes that were served.
        assertEquals(100 * 1024, apk.length());
    }

    @Test
    public void checkVersionForceUpdateHasNoCancelAndReusesAnApkWithTheRightMd5() throws Exception {
        // The test expects this 6-byte file ("apk 12") to match the md5 in the update JSON, so it
        // is reused rather than downloaded again.
        File apk = new File(MDFileUtil.getApkBaseFile(RuntimeEnvironment.getApplication()), "loader.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("apk 12".getBytes("UTF-8"));
        out.close();
        server.enqueue(new MockResponse().setBody(update("2.0.0", true, base + "/loader.apk", "0d8e47663be2c2a8bd080e68e0c8f045")));
        new MDCheckVersion(driver.top(), base + "/update.json").checkVersion();
        String dialog = until(driver.report(), "dialog: ");
        // A forced update shows only the 确定 button, and the dialog cannot be cancelled.
        assertTrue(dialog, dialog.contains("dialog: 发现版本 | 修复问题 | 确定\n"));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        String installed = driver.run("click 确定");
        assertTrue(installed, installed.contains("intent: android.intent.action.VIEW content://" + RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider/root" + apk.getPath()));
        // Only the update.json request reaches the server; the length stays 6, proving the file
        // was not replaced.
        assertEquals(1, server.getRequestCount());
        assertEquals(6, apk.length());
    }

    // 记下 HttpControl 的回答
    private static IHttpCallback recorder(final StringBuilder seen) {
        // Success appends "ok " plus the result, and failure appends the code and message.
        // Progress is ignored. Tests read the builder after waiting on the driver.
        return new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, String> headers, String result) {
                seen.append("ok ").append(result);
            }

            @Override
            public void callbackFaild(int code, String msg) {
                seen.append(code).append(' ').append(msg);
            }

            @Override
            public void callProcess(long current, long total) {
            }
        };
    }

    @Test
    public void shortGetGivesUpAfterSixSeconds() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        StringBuilder seen = new StringBuilder();
        // The server never answers, so after 6.5 s the failure must already carry code 1 and "time
        // out", the same code ajax uses for timeouts.
        HttpControl.getHttpControl().get(base + "/slow", recorder(seen));
        driver.waitFor(6500);
        assertEquals("1 time out", seen.toString());
    }

    @Test
    public void uploadIsCancelledByItsTag() throws Exception {
        File file = new File(MDFileUtil.getAppSdcardPath(), "up.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("upload me".getBytes("UTF-8"));
        out.close();
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        StringBuilder seen = new StringBuilder();
        HttpControl.getHttpControl().upload(base + "/u", Collections.singletonMap("f", file), "up1", recorder(seen));
        // Waiting until the server has recorded the upload ensures it is in flight before it is
        // cancelled by its tag.
        taken();
        HttpControl.getHttpControl().cannelTask("up1");
        driver.waitFor(300);
        assertTrue(seen.toString(), seen.toString().contains("request cancelled"));
    }

    @Test
    public void putHelperSendsTheGivenJson() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        // httpUrlConnectionPut returns the response body as a string from the same call, without a
        // callback.
        assertEquals("done", HttpControl.getHttpControl().httpUrlConnectionPut(base + "/p", "{\"name\":\"张三\"}"));
        RecordedRequest request = taken();
        assertEquals("PUT", request.getMethod());
        assertEquals("{\"name\":\"张三\"}", request.getBody().readUtf8());
    }

    @Test
    public void checkVersionDoesNotInstallADownloadWithAnotherMd5() throws Exception {
        File apk = new File(MDFileUtil.getApkBaseFile(RuntimeEnvironment.getApplication()), "loader.apk");
        // Deleting any earlier loader.apk forces a download instead of reusing a file.
        apk.delete();
        server.enqueue(new MockResponse().setBody(update("2.0.0", false, base + "/loader.apk", "0d8e47663be2c2a8bd080e68e0c8f045")));
        // These 6 downloaded bytes are not expected to match the given md5, so the app shows the
        // error toast, sends no install intent and leaves no file behind.
        server.enqueue(new MockResponse().setBody("apk 13"));
        new MDCheckVersion(driver.top(), base + "/update.json").checkVersion();
        until(driver.report(), "dialog: ");
        String done = until(driver.run("click 确定"), "toast: 下载出错");
        assertFalse(done, done.contains("intent: android.intent.action.VIEW"));
        assertFalse(apk.exists());
    }
}
