/*
 * Resolves the app's working directories. The root is the external files dir, or the internal
 * files dir when external storage is unavailable. Apk, photo, photo/compress and video subfolders
 * under it are created on demand, and the internal widget folder is named for the released widget.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

import java.io.File;

public class MDFileUtil {

    /**
     * 应用在外部存储上的目录（fs:// 的根），没有时创建；外部存储不可用时为应用私有目录
     */
    public static String getAppSdcardPath() {
        return getAppSdcardDir(MDApplication.getContext()).getPath();
    }

    static File getAppSdcardDir(Context context) {
        // getExternalFilesDir(null) returns null when external storage is not available, hence the
        // fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // Creating the directory here lets callers write into it directly.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 发布版 widget 目录：assets/widget.zip 解压到应用私有目录下的 widget
     */
    public static File getRealseWidgetPath(Context context) {
        // Unlike the other paths, this one is not created here; it only names the target folder.
        return new File(context.getFilesDir(), "widget");
    }

    // 下载的安装包
    public static File getApkBaseFile(Context context) {
        return getSubDir(context, "apk");
    }

    // 拍照
    public static File getPhotoBaseFile(Context context) {
        return getSubDir(context, "photo");
    }

    // 压缩后的照片
    public static File getPhotoCompressBaseFile(Context context) {
        return getSubDir(context, "photo" + File.separator + "compress");
    }

    // 录像
    public static File getVideoBaseFile(Context context) {
        return getSubDir(context, "video");
    }

    private static File getSubDir(Context context, String name) {
        // Subfolders sit under the same root as getAppSdcardDir, so they move to internal storage
        // together when external storage is missing.
        File dir = new File(getAppSdcardDir(context.getApplicationContext()), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
