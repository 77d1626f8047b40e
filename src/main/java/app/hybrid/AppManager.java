/*
 * Launches other apps, and restarts this one, through Intents. openApp picks a target from a
 * package name or a uri, records the calling page in CallbackRegistry and then starts the target;
 * isInstalled feeds that choice. reboot starts the launch activity in a cleared task and finishes
 * every activity held in MDApplication's stack.
 */
package app.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.context.MDApplication;

import java.io.File;
import java.util.HashMap;

/**
 * 应用管理：安装，打开，是否安装，重启
 */
public class AppManager {

    /**
     * 安装apk
     *
     * @param filePath apk文件路径
     */
    public static void install(String filePath, Context context) {
        // The file is handed to whichever installer handles the package-archive type, using a file
        // uri built from the path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开第三方应用：已安装的包名(androidPkg)，或者uri(可带mimeType)
     * 对方通过scheme回到本应用时，appParam回调给发起的页面
     *
     * @param fromId     发起的webview名
     * @param callbackId 回调id
     */
    public static void openApp(HashMap<String, String> params, String fromId, String callbackId, Context context) {
        String pkg = params.get("androidPkg");
        String uri = params.get("uri");
        Intent intent = null;
        // The package wins only when it is non-empty and installed. getLaunchIntentForPackage can
        // still return null, and then the uri is tried. Example: androidPkg is set but not
        // installed and uri is set, which gives a VIEW intent on the uri.
        if (!TextUtils.isEmpty(pkg) && isInstalled(pkg, context)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        if (intent == null && !TextUtils.isEmpty(uri)) {
            intent = new Intent(Intent.ACTION_VIEW);
            String mimeType = params.get("mimeType");
            if (TextUtils.isEmpty(mimeType)) {
                intent.setData(Uri.parse(uri));
            } else {
                intent.setDataAndType(Uri.parse(uri), mimeType);
            }
        }
        // With neither a launchable package nor a uri, the message is shown and no callback is
        // registered.
        if (intent == null) {
            ToastUtil.showMessage("未安装该应用");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The page is registered before the start, so it is on record when the other app comes
        // back. A later openApp replaces it.
        CallbackRegistry.register(callbackId, fromId);
        context.startActivity(intent);
    }

    /**
     * 是否安装
     *
     * @param appBundle 包名
     */
    public static boolean isInstalled(String appBundle, Context context) {
        // An empty or null name counts as not installed, without asking PackageManager.
        if (TextUtils.isEmpty(appBundle)) {
            return false;
        }
        try {
            // A flag of 0 asks for the bare package info. The call throws NameNotFoundException
            // when the package is absent, which maps to false.
            context.getPackageManager().getPackageInfo(appBundle, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 重启应用：在新任务中启动入口页面，结束正在运行的页面
     */
    public static void reboot(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops the existing task's activities before the entry
        // page starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
        ActivityStack stack = MDApplication.getStack();
        Activity activity;
        // The loop ends only when the stack reports no top activity, so each finished activity is
        // removed here instead of waiting for its destroy callback.
        while ((activity = stack.getTopActivity()) != null) {
            activity.finish();
            // 已结束的页面移出堆栈
            stack.onActivityDestroyed(activity);
        }
    }
}
