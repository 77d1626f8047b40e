/*
 * Checks a loader-style update descriptor and lets the user download and install the APK it names,
 * saving it as "loader.apk" by default. checkVersion fetches url, which has a preset default,
 * parses it into MDAppVersion, and compares its version with the installed versionName. When they
 * differ, a dialog leads to either reinstalling a saved APK whose MD5 matches, or a tracked
 * download through HttpControl that is verified before launching the installer. mdVersion,
 * downloadUrl and progressDialog are fields written by earlier steps and read inside later
 * callbacks, so the dialog must be shown before the download callbacks fire.
 */
package com.pelronor.hybird.md.engine.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.entity.MDAppVersion;
import com.pelronor.hybird.md.engine.util.AppInfoUtil;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDJsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Map;

import app.hybrid.Logger;

public class MDCheckVersion {
    private final String update_url = "http://appserver.example:9087/mdlife/file/mdCloud/User_Upload/";
    private final String last_url = "AppVersion/Android/update.json";
    /**
     * Unlike the URL built by getLoaderUpdateUrl, this default is used as-is unless a constructor
     * or setUrl replaces it.
     */
    private String url = "http://appserver.example:9087/update/LOADER_UPDATE/Android/update.json";
    private String loader_last_url = "LoaderVersion/Android/update.json";
    private Context mContext;
    /**
     * A single file name serves both the existing-file check and the download target, so downloads
     * overwrite one another.
     */
    private String apkSaveName = "loader.apk";

    public MDCheckVersion(Context mContext) {
        this.mContext = mContext;
    }

    public MDCheckVersion(Context mContext, String url) {
        this.mContext = mContext;
        this.url = url;
    }

    public MDCheckVersion(Context mContext, String url, String apkSaveName) {
        this.mContext = mContext;
        this.url = url;
        this.apkSaveName = apkSaveName;
    }

    //获取release环境的更新地址
    public String getRealseUpdateUrl(String userUUID, String appUUID) {
        // For example, ids "u1" and "a1" give update_url + "u1/a1/AppVersion/Android/update.json".
        return update_url + userUUID + "/" + appUUID + "/" + last_url;
    }

    public String getUrl(){
        return url;
    }

    public String getLoaderUpdateUrl() {
        // Reads both ids from AppInfoUtil under the keys "MDUserUUID" and "MDAppUUID", then joins
        // them with loader_last_url in the same layout as getRealseUpdateUrl.
        return update_url + AppInfoUtil.getMdKey(mContext, "MDUserUUID") + "/" + AppInfoUtil.getMdKey(mContext, "MDAppUUID") + "/" + loader_last_url;
    }

    public void setUrl(String url){
        this.url = url;
    }
    //检查更新
    public void checkVersion() {
        // The request is asynchronous. Failures and progress are ignored, so an unreachable server
        // simply produces no dialog.
        HttpControl.getHttpControl().get(url, new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, String> headers, String result) {
                if (!MDTextUtil.isEmpty(result)) {
                    // Stored in the field because the download success callback later reads
                    // mdVersion.md5 from here, not from the dialog's parameter.
                    mdVersion = MDJsonUtil.fromJson(result, MDAppVersion.class);
                    if (isNeedUpdate(mContext.getApplicationContext(), mdVersion)) {
                        showVersionDialog(mContext, mdVersion);
                    }
                }
            }

            @Override
            public void callbackFaild(int errorCode, String msg) {

            }

            @Override
            public void callProcess(long current, long total) {

            }
        });
    }

    private MDAppVersion mdVersion;

    private int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * 判断是否需要更新（true需要更新，false不需要更新）
     */
    private boolean isNeedUpdate(Context context, MDAppVersion mdVersion) {
        //获取app当前版本号
        String versionName = getVersionName(context);
        // Any difference counts, not only a higher version. When the package lookup fails,
        // versionName is "", so any non-empty server version matches.
        return !mdVersion.version.equals(versionName);
    }

    //判断是否为loader
    private boolean isLoader(Context context) {
        String md5 = AppInfoUtil.getSignMD5(context);
        if (md5.equals("782428040ea0439acaf1fe39ae7cbdfe")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取app的当前版本号
     */
    private String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * 显示版本更新提示框
     */
    private void showVersionDialog(final Context context, final MDAppVersion mdVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("发现版本");
        builder.setMessage(mdVersion.msg);
        // A forced update drops the cancel button. setCancelable(false) further down also blocks
        // the back key.
        if (!mdVersion.forceUpdate) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TextUtils.isEmpty(mdVersion.downUrl)) {
                    Logger.log("版本更新,下载地址为空");
                    return;
                }
                //先判断文件是否已经存在
                if (!isNeedDownNewApk(mContext, mdVersion)) {
                    installApk(mContext, getApkDownFile(mContext));
                } else {
                    // Creates progressDialog first, because downApk's callbacks dismiss and update
                    // it.
                    showDownDialog(mContext);
                    downApk(mContext, mdVersion.downUrl);
                }
            }
        });

        Dialog dialog = builder.create();
        // Outside touches never dismiss. Only a non-forced dialog can be closed with back.
        dialog.setCanceledOnTouchOutside(false);
        if (mdVersion.forceUpdate)
            dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断下载文件是否正确
     */
    private boolean isNeedDownNewApk(final Context context, MDAppVersion mdVersion) {
        File mFile = getApkDownFile(context);
        boolean isNeed = true;
        if (mFile.exists()) {
            String downFileMd5 = getFileMD5(mFile);
            // The expected md5 is compared as a suffix of the 32-character computed hex, so it
            // matches whether given in full or as trailing characters. Both hashes must be
            // non-empty.
            if (!TextUtils.isEmpty(downFileMd5) && !TextUtils.isEmpty(mdVersion.md5) && downFileMd5.endsWith(mdVersion.md5)) {
                isNeed = false;
            } else {
                // With no expected md5 in the descriptor, an existing file always ends up here and
                // is deleted.
                mFile.delete();
            }
        }
        return isNeed;
    }

    private File getApkDownFile(Context context) {
        return new File(MDFileUtil.getApkBaseFile(context), apkSaveName);
    }

    /**
     * 下载Apk
     */
    private String downloadUrl;

    private void downApk(final Context context, String downUrl) {
        final File saveFile = getApkDownFile(context);
        // Stored before starting so the progress dialog's cancel button can cancel the task by
        // URL.
        downloadUrl = downUrl;
        HttpControl.getHttpControl().download(downUrl, saveFile, new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, String> headers, String result) {
                progressDialog.dismiss();
                //下载的文件与更新信息里的md5不符时不安装
                if (!TextUtils.isEmpty(mdVersion.md5) && isNeedDownNewApk(context, mdVersion)) {
                    Toast.makeText(mContext.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
                    return;
                }
                installApk(context, saveFile);
            }

            @Override
            public void callbackFaild(int errorCode, String msg) {
                progressDialog.dismiss();
                Toast.makeText(mContext.getApplicationContext(), "下载出错", Toast.LENGTH_LONG).show();
            }

            @Override
            public void callProcess(long current, long total) {
                if (progressDialog != null) {
                    // Multiplying first keeps precision in long. For example, 300 of 1200 bytes
                    // gives 30000/1200 = 25.
                    int progress = (int) ((current * 100) / total);
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * 安装Apk
     */
    private void installApk(Context context, File file) {
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        //兼容7.0系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 下载提示框
     */
    private ProgressDialog progressDialog;

    private void showDownDialog(Context context) {
        // Rebuilt on every download, replacing the instance the callbacks see.
        progressDialog = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancels only when a download URL has been recorded. Otherwise the button just
                // closes the dialog.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    HttpControl.getHttpControl().cannelTask(downloadUrl);
                }
            }
        });
        progressDialog.show();
    }

    /**
     * 获取安装包信息
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            // Flags 0 returns the basic package info, which carries versionName.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    private String getFileMD5(File mFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            // Maps the full file length read-only so the digest takes it in one update.
            MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, mFile.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 makes the digest positive. %032x left-pads with zeros to exactly 32 hex
            // characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            return String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception leads here. Callers treat null as a mismatch.
        return null;
    }
}
