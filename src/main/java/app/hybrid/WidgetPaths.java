/*
 * Resolves the widget and sync directories under the app's storage root and swaps a downloaded
 * sync copy into place. getWidgetDir creates the widget directory on first use and caches its path
 * in a static field. applySync deletes the widget tree and renames the sync directory onto it.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;

public class WidgetPaths {
    public static final String WIDGET_DIR_NAME = "widget";
    public static final String SYNC_DIR_NAME = "wgtSync";

    public static String cachedWidgetDir;

    public static String getWidgetDir() {
        // The path is computed once; after that the cached string is returned without checking
        // that the directory still exists.
        if (MDTextUtil.isEmpty(cachedWidgetDir)){
            File dataDir = new File(MDFileUtil.getAppSdcardPath());
            File file = new File(dataDir, WIDGET_DIR_NAME);
            if (!file.exists()) {
                file.mkdirs();
            }
            cachedWidgetDir = file.toString();
        }
        return cachedWidgetDir;
    }

    public static File getSyncDir() {
        File dataDir = new File(MDFileUtil.getAppSdcardPath());
        return new File(dataDir, SYNC_DIR_NAME);
    }

    /**
     * Replace widget dir with sync dir
     * @return false only if renaming the sync dir fails.
     */
    public static boolean applySync() {
        File syncDir = getSyncDir();
        // When the sync directory is absent, or the old widget tree cannot be fully deleted,
        // nothing is renamed and true is still returned.
        if (syncDir.exists()) {
            File widgetDir = new File(getWidgetDir());
            if (deleteRecursively(widgetDir)) {
                widgetDir.delete();
                return syncDir.renameTo(new File(getWidgetDir()));
            }
        }
        // consider it as success
        return true;
    }

    /**
     * Deletes depth-first and returns false at the first child that fails, leaving the remaining
     * entries in place; a plain file is simply deleted.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
