package app.hybrid;

import android.app.Application;

import com.pelronor.hybird.md.engine.start.AppDriver;
import com.pelronor.hybird.md.engine.start.RecordingWebView;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StorageJobsTest {
    /**
     * A widget's config.json: %s is filled with defaultSrc, the page the root window loads at
     * launch.
     */
    private static final String CONFIG = "{\"appSetting\":{\"autoLaunch\":true},\"defaultSrc\":\"%s\"}";

    private Application app;
    /**
     * JUnit makes a new instance for each test, so each test starts with its own driver; the prefs
     * test replaces it to launch a second time.
     */
    private AppDriver driver = new AppDriver();
    private boolean[] flags;
    private Object config;
    private String widgetUrl;

    @Before
    public void saveStaticState() {
        app = RuntimeEnvironment.getApplication();
        // Saved in the order setMode reads them back, index 0 to 3.
        flags = new boolean[]{MDConstants.PATH_REALSE, MDConstants.PATH_MODULE, MDConstants.PATH_LOADER, MDConstants.ISAPPLOADER};
        // Saved so that @After can put back whatever a test replaced, null included.
        config = ReflectionHelpers.getStaticField(MDConfigLoad.class, "configInfo");
        widgetUrl = MDWebPathUtil.URL_PATH_WIDGET;
        // the store keeps the context it was made with: make it with this test's application
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
    }

    @After
    public void restoreStaticState() {
        // Statics outlive the test in the same process. Put back the shipped mode so the next test
        // launches as shipped.
        setMode(flags, config, widgetUrl);
        // The widget folder is cached once found. Cleared so that a test under another mode finds
        // it again.
        WidgetPaths.cachedWidgetDir = null;
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
    }

    /** The flags as MDConfigLoad.checkVersion sets them, and the caches that follow from them. */
    private static void setMode(boolean[] flags, Object config, String widgetUrl) {
        MDConstants.PATH_REALSE = flags[0];
        MDConstants.PATH_MODULE = flags[1];
        MDConstants.PATH_LOADER = flags[2];
        MDConstants.ISAPPLOADER = flags[3];
        // The tests pass null here and then expect the page named by the chosen folder's
        // config.json.
        ReflectionHelpers.setStaticField(MDConfigLoad.class, "configInfo", config);
        ReflectionHelpers.setStaticField(MDWebPathUtil.class, "URL_PATH_WIDGET", widgetUrl);
    }

    /**
     * The answer reaches the page inside a single-quoted script string with its quotes escaped.
     * For example, {"status":true} is matched as {\"status\":true}.
     */
    private static String answer(String json) {
        return json.replace("\"", "\\\"");
    }

    @Test
    public void prefsOfStringAndObjectOutliveTheActivityEncryptedAndAreRemovedByKeyOrAll() throws Exception {
        driver.launch();
        String out = driver.run("root md setPrefs {\"key\":\"a\",\"value\":\"hello\"}")
                + driver.run("root md setPrefs {\"key\":\"o\",\"value\":{\"x\":1}}");
        assertTrue(out, out.contains("return: hello\n") && out.contains("return: {\"x\":1}\n"));
        // Mode 0 is MODE_PRIVATE. The stored value must not hold the plain text.
        String stored = app.getSharedPreferences("md.properties", 0).getString("a", null);
        assertNotNull(stored);
        assertFalse(stored, stored.contains("hello"));

        // Finish the activity and launch a new driver: the values must come back from storage, not
        // from the old page.
        driver.main().finish();
        driver.idle();
        driver = new AppDriver();
        driver.launch();
        out = driver.run("root md getPrefs {\"key\":\"a\"}") + driver.run("root md getPrefs {\"key\":\"o\"}");
        assertTrue(out, out.contains("return: hello\n") && out.contains("return: {\"x\":1}\n"));

        out = driver.run("root md removePrefs {\"key\":\"a\"}") + driver.run("root md getPrefs {\"key\":\"a\"}")
                + driver.run("root md getPrefs {\"key\":\"o\"}");
        // Expects the null of the removed key to be followed at once by the echo of the next
        // command, which shows that the other key survives.
        assertTrue(out, out.contains("return: null\n> root md getPrefs {\"key\":\"o\"}\n  return: {\"x\":1}\n"));
        // Without a key, every stored value is removed.
        out = driver.run("root md removePrefs") + driver.run("root md getPrefs {\"key\":\"o\"}");
        assertTrue(out, out.endsWith("return: null\n"));
    }

    @Test
    public void databaseInTheAppFolderRunsSqlAndSelectsRowsAsJson() throws Exception {
        driver.launch();
        String db = "\"name\":\"t.db\"";
        String out = driver.run("root md openDatabase {" + db + "}");
        // The first callback after launch answers under id '100'.
        assertTrue(out, out.contains("md.callByMDNativie('100','" + answer("{\"status\":true}") + "',null)"));
        // Without a path, the file lands at the top of the app's folder.
        assertTrue(new File(MDFileUtil.getAppSdcardPath(), "t.db").exists());
        driver.run("root md executeSql {" + db + ",\"sql\":\"create table t(s text, i integer, r real)\"}");
        out = driver.run("root md executeSql {" + db + ",\"sql\":\"insert into t values('a', 1, 1.5)\"}");
        assertTrue(out, out.contains(answer("{\"status\":true}")));
        out = driver.run("root md selectSql {" + db + ",\"sql\":\"select * from t\"}");
        assertTrue(out, out.contains(answer("{\"status\":true,\"data\":[{\"s\":\"a\",\"i\":1,\"r\":1.5}]}")));

        // at once, without a callback
        assertEquals("{\"status\":true,\"data\":[{\"i\":1}]}", driver.call("root", "md", "selectSql", "{" + db + ",\"sql\":\"select i from t\"}", false));
        assertEquals("{\"status\":true}", driver.call("root", "md", "closeDatabase", "{" + db + "}", false));
        // After closeDatabase the name no longer refers to an open database, so a statement on it
        // fails.
        assertEquals("{\"status\":false}", driver.call("root", "md", "executeSql", "{" + db + ",\"sql\":\"delete from t\"}", false));
    }

    @Test
    public void transactionRollbackUndoesAndCommitKeeps() throws Exception {
        driver.launch();
        String db = "\"name\":\"tx.db\",\"path\":\"fs://dbs\"";
        driver.call("root", "md", "openDatabase", "{" + db + "}", false);
        assertTrue(new File(MDFileUtil.getAppSdcardPath(), "dbs/tx.db").exists());
        driver.call("root", "md", "executeSql", "{" + db + ",\"sql\":\"create table t(i integer)\"}", false);
        // The first row is rolled back and the second committed, so only 2 remains.
        String[] steps = {"begin", "insert into t values(1)", "rollback", "begin", "insert into t values(2)", "commit"};
        for (String step : steps) {
            String out = step.startsWith("insert")
                    ? driver.run("root md executeSql {" + db + ",\"sql\":\"" + step + "\"}")
                    : driver.run("root md transaction {" + db + ",\"operation\":\"" + step + "\"}");
            assertTrue(out, out.contains(answer("{\"status\":true}")));
        }
        assertEquals("{\"status\":true,\"data\":[{\"i\":2}]}", driver.call("root", "md", "selectSql", "{" + db + ",\"sql\":\"select i from t\"}", false));
        driver.call("root", "md", "closeDatabase", "{" + db + "}", false);
    }

    @Test
    public void selectedLongIntegersRealsAndTextWithQuotesComeBackAsStored() throws Exception {
        driver.launch();
        String db = "\"name\":\"n.db\"";
        driver.call("root", "md", "openDatabase", "{" + db + "}", false);
        driver.call("root", "md", "executeSql", "{" + db + ",\"sql\":\"create table t(i integer, r real, s text)\"}", false);
        // 1700000000123 exceeds the int maximum of 2147483647, and 30.123456789 has more digits
        // than a float keeps, so they must be read as long and double. The text holds a backslash,
        // quotes and a newline from char(10).
        driver.call("root", "md", "executeSql", "{" + db + ",\"sql\":\"insert into t values(1700000000123, 30.123456789, 'a\\\\b \\\"c\\\"' || char(10) || 'd')\"}", false);
        // Each of these comes back escaped in the JSON as \\, \" and \n.
        assertEquals("{\"status\":true,\"data\":[{\"i\":1700000000123,\"r\":30.123456789,\"s\":\"a\\\\b \\\"c\\\"\\nd\"}]}",
                driver.call("root", "md", "selectSql", "{" + db + ",\"sql\":\"select * from t\"}", false));
        driver.call("root", "md", "closeDatabase", "{" + db + "}", false);
    }

    @Test
    public void databaseWithoutNameIsRefusedWithAToast() throws Exception {
        driver.launch();
        // An empty name counts as no name.
        String out = driver.run("root md openDatabase {\"name\":\"\"}");
        assertTrue(out, out.contains(answer("{\"status\":false}")) && out.contains("toast: 数据库名称不能为空 (middle)"));
    }

    @Test
    public void widgetAsShippedIsReadFromAssets() throws Exception {
        String out = driver.launch();
        // No setMode here: this is the mode as shipped.
        assertTrue(MDConstants.PATH_MODULE && !MDConstants.PATH_REALSE && !MDConstants.ISAPPLOADER);
        assertTrue(out, out.contains("script root: load file:///android_asset/widget/index.html\n"));
    }

    @Test
    public void releasedWidgetIsInstalledFromTheZipAndReadFromTheReleasedFolder() throws Exception {
        File released = MDFileUtil.getRealseWidgetPath(app);
        // Only PATH_REALSE is set, and no config is loaded.
        setMode(new boolean[]{true, false, false, false}, null, "file://" + released.getPath() + "/");
        // A null content makes a folder entry. The entries sit under widget/, so they land in the
        // released folder only when that folder is its parent's widget folder.
        byte[] zip = zip("widget/", null, "widget/config.json", String.format(CONFIG, "home.html"), "widget/home.html", "<html></html>");
        // WidgetInstaller.installFromAssets: assets/widget.zip into the released folder's parent
        assertTrue(new ZipExtractor().extract(new ByteArrayInputStream(zip), released.getParentFile() + File.separator));

        String out = driver.launch();
        assertTrue(out, out.contains("script root: load file://" + released.getPath() + "/home.html\n"));
        // After the page loads, it is told that it opened.
        assertTrue(out, out.contains("if(window.onViewOpen){window.onViewOpen();}"));
    }

    @Test
    public void zipEntryOutsideTheFolderIsRefused() throws Exception {
        File dir = new File(app.getFilesDir(), "unzip");
        // The entry climbs out of the target with ../ and follows a good one.
        byte[] zip = zip("widget/", null, "../evil.txt", "x");
        assertFalse(new ZipExtractor().extract(new ByteArrayInputStream(zip), dir.getPath() + File.separator));
        // What came before the refused entry stays extracted.
        assertTrue(new File(dir, "widget").isDirectory());
        assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void zipWithoutFolderEntriesMakesTheFolders() throws Exception {
        File dir = new File(app.getFilesDir(), "unzip");
        // There are no folder entries at all, so the folders must come from the file names.
        byte[] zip = zip("widget/config.json", "{}", "widget/css/a.css", "x");
        assertTrue(new ZipExtractor().extract(new ByteArrayInputStream(zip), dir.getPath() + File.separator));
        assertTrue(new File(dir, "widget/css/a.css").isFile());
    }

    @Test
    public void loaderWidgetIsReplacedByAPendingSyncFolderAtStart() throws Exception {
        // Found afresh, not left over from an earlier test's mode.
        WidgetPaths.cachedWidgetDir = null;
        File widget = new File(WidgetPaths.getWidgetDir());
        // PATH_LOADER and ISAPPLOADER are set, so the widget is read from the loader folder.
        setMode(new boolean[]{false, false, true, true}, null, "file://" + widget.getPath() + "/");
        write(new File(widget, "config.json"), String.format(CONFIG, "old.html"));
        // A sync folder with its own config naming new.html. Launch must move its files into the
        // widget folder and remove it.
        File sync = WidgetPaths.getSyncDir();
        write(new File(sync, "config.json"), String.format(CONFIG, "new.html"));
        write(new File(sync, "new.html"), "<html></html>");

        String out = driver.launch();
        assertTrue(out, out.contains("script root: load file://" + widget.getPath() + "/new.html\n"));
        assertFalse(sync.exists());
        assertTrue(new File(widget, "new.html").exists());
    }

    /**
     * Entries come in pairs of name and content. A null content writes an empty entry, as for a
     * folder name ending in /.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            zos.putNextEntry(new ZipEntry(entries[i]));
            if (entries[i + 1] != null) {
                zos.write(entries[i + 1].getBytes("UTF-8"));
            }
            zos.closeEntry();
        }
        // Closing writes the central directory; the bytes form a readable zip only after it.
        zos.close();
        return bytes.toByteArray();
    }

    private static void write(File file, String text) throws Exception {
        // The folders may not exist yet, as with the sync folder.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(text.getBytes("UTF-8"));
        fos.close();
    }
}
