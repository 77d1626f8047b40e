/*
 * Maps page addresses onto webview URLs and local paths. The widget base URL is computed once from
 * the MDConstants mode flags. It is assets/widget when PATH_MODULE is set and the app is not a
 * loader, and otherwise the loader's widget dir or the unpacked release dir. getUrlNativePath
 * passes absolute URLs through, expands the wgt and fs schemes and resolves relative links against
 * the current page.
 */
package com.pelronor.hybird.md.engine.util;

import com.pelronor.hybird.md.engine.context.MDApplication;

import app.hybrid.WidgetPaths;

/**
 * 页面地址与本地路径的转换：wgt:// 指 widget 目录，fs:// 指应用的 sd 卡目录
 */
public class MDWebPathUtil {

    // 当前模式下 widget 的 url 前缀
    public static String URL_PATH_WIDGET = getWidgetUrl();

    /**
     * Runs once when the class is first loaded, so the mode flags must be set before then; later
     * flag changes do not update URL_PATH_WIDGET.
     */
    private static String getWidgetUrl() {
        if (!MDConstants.ISAPPLOADER && MDConstants.PATH_MODULE) {
            return "file:///android_asset/widget/";
        }
        return "file://" + getWidgetDir() + "/";
    }

    // 与 MDConfigLoad 读 config.json 的位置一致
    private static String getWidgetDir() {
        // Loader apps use the synced widget dir from WidgetPaths; every other mode uses the
        // unpacked release folder.
        if (MDConstants.ISAPPLOADER) {
            return WidgetPaths.getWidgetDir();
        }
        return MDFileUtil.getRealseWidgetPath(MDApplication.getContext()).getPath();
    }

    /**
     * 页面中的地址转为 webview 可加载的地址
     */
    public static String getUrlNativePath(String url, String currentUrl) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        if (url.startsWith(MDModlueUtil.URL_WIDGET_SECUREME)) {
            return URL_PATH_WIDGET + url.substring(MDModlueUtil.URL_WIDGET_SECUREME.length());
        }
        if (url.startsWith(MDModlueUtil.URL_FILE_SECUREME)) {
            return "file://" + MDFileUtil.getAppSdcardPath() + "/" + getFsPath(url);
        }
        // 相对路径：相对当前页面所在目录
        String base = URL_PATH_WIDGET;
        if (!MDTextUtil.isEmpty(currentUrl)) {
            String cur = currentUrl;
            int end = cur.indexOf('?');
            if (end >= 0) {
                cur = cur.substring(0, end);
            }
            end = cur.indexOf('#');
            if (end >= 0) {
                cur = cur.substring(0, end);
            }
            int slash = cur.lastIndexOf('/');
            // A current URL with no slash after position 0 leaves the base at the widget root.
            if (slash > 0) {
                base = cur.substring(0, slash + 1);
            }
        }
        while (url.startsWith("./") || url.startsWith("../")) {
            if (url.startsWith("./")) {
                url = url.substring(2);
            } else {
                url = url.substring(3);
                int slash = base.lastIndexOf('/', base.length() - 2);
                if (slash > "file://".length()) {
                    base = base.substring(0, slash + 1);
                }
            }
        }
        return base + url;
    }

    // fs://a/b -> a/b
    public static String getFsPath(String path) {
        return removePrefix(path, MDModlueUtil.URL_FILE_SECUREME);
    }

    // cache://a/b -> a/b
    public static String getCachePath(String path) {
        return removePrefix(path, MDModlueUtil.URL_CACHE_SECUREME);
    }

    // wgt://a/b -> widget 中的路径
    public static String getWgtPath(String path) {
        return getRemoveSecuremeWgtPath(removePrefix(path, MDModlueUtil.URL_WIDGET_SECUREME));
    }

    /**
     * 去掉 wgt:// 之后的路径转为 widget 中的路径：assets 模式下是 assets/widget 内的相对路径，否则是文件的绝对路径
     */
    public static String getRemoveSecuremeWgtPath(String path) {
        if (MDConstants.PATH_MODULE) {
            return path;
        }
        return getWidgetDir() + "/" + path;
    }

    /**
     * file:// 地址转为路径：assets 模式下 widget 内的地址是 assets/widget 内的相对路径，否则去掉 file://
     */
    public static String getFileSecuremePath(String path) {
        if (MDConstants.PATH_MODULE && path.startsWith(URL_PATH_WIDGET)) {
            return path.substring(URL_PATH_WIDGET.length());
        }
        return removePrefix(path, "file://");
    }

    private static String removePrefix(String path, String prefix) {
        // Paths without the prefix come back unchanged, so these helpers also accept
        // already-stripped paths.
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }
}
