/*
 * Exposes native Android features to pages running in an MDWebview. Each call arrives through
 * callNative as a method name, a JSON parameter string and a callback id, and is handed to
 * BridgeDispatcher together with this instance. The public methods parse that JSON with Gson,
 * MDJsonUtil or org.json. They then forward the work to the window manager returned by
 * mdWebview.getMDWindow(), to a helper such as HttpControl, PrefsStore or SqliteDbHelper, or to a
 * system Intent. Results reach the page either as a returned string or through
 * excuteCallback/executeCallback under the caller's callback id. Media, recording, location and
 * progress-dialog calls share instance fields across calls. Orientation and scroll thresholds live
 * in static MDConstants fields that every window reads.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelronor.hybird.md.engine.device.MDAudioManager;
import com.pelronor.hybird.md.engine.device.MDLoactionListener;
import com.pelronor.hybird.md.engine.device.NativeLoaction;
import com.pelronor.hybird.md.engine.entity.AddressComponent;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.EmailBodyParam;
import com.pelronor.hybird.md.engine.entity.ExecuteSqlReq;
import com.pelronor.hybird.md.engine.entity.ExecuteSqlRes;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.GetPrefsReq;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDMedia;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.entity.SmsParam;
import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.UIToastParam;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.net.HttpControl;
import com.pelronor.hybird.md.engine.net.IHttpCallback;
import com.pelronor.hybird.md.engine.net.MDRequestError;
import com.pelronor.hybird.md.engine.net.RequestParam;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.BadgeUtil;
import com.pelronor.hybird.md.engine.util.MDBrightnessUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDHttpUtil;
import com.pelronor.hybird.md.engine.util.MDImageUtil;
import com.pelronor.hybird.md.engine.util.MDJsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDUriUtils;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.util.StatusBarUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.widget.ActionSheetFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.hybrid.AppManager;
import app.hybrid.BridgeDispatcher;
import app.hybrid.DialogFactory;
import app.hybrid.ExtraData;
import app.hybrid.JsInvoker;
import app.hybrid.LocalNotifier;
import app.hybrid.Logger;
import app.hybrid.PrefsStore;
import app.hybrid.ResultData;
import app.hybrid.SqliteDbHelper;
import app.hybrid.Submitter;
import app.hybrid.ToastUtil;

/**
 * 基础JS方法管理类，
 * 与JS直接交互
 */
@SuppressLint("NewApi")
public class JSBridge extends MDModule implements INativieMethod {
    /**
     * Registered as this module's name in the constructor.
     */
    public static final String MODULE_NAME = "md";
    //用于多媒体初始标识
    private static final int TASK_TAKE_PHOTO = 101;
    /**
     * Task codes travel in ExtraData.taskType into MediaTask and come back as ResultData.code,
     * which tells handleResult the job was an album photo rather than a camera photo. They are a
     * separate number range from the REQUEST_ codes.
     */
    private static final int TASK_PICK_PHOTO = 102;
    private static final int TASK_PICK_VIDEO = 103;
    //用于调取系统相关功能标识
    private static final int REQUEST_CAPTURE_PHOTO = 201;
    /**
     * Request codes are passed to startActivityForResult and matched again in the onActivityResult
     * switch; each one picks how that result is turned into a callback.
     */
    private static final int REQUEST_PICK_PHOTO = 202;
    private static final int REQUEST_PICK_VIDEO = 203;
    private static final int REQUEST_CAPTURE_VIDEO = 204;
    private static final int REQUEST_RECORD_AUDIO = 205;
    //音频播放相关参数
    private String recordFilePath;
    private MediaRecorder recorder;
    /**
     * The player created by startPlay. stopPlay stops, releases and nulls it, and the completion
     * listener reads this field to restart playback.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Repeat count read by the completion listener: 0 or 1 plays once and then calls back, -1
     * loops, and larger values are decremented on each completion until they reach 1.
     */
    private int playRepeats = 0;
    //位置获取
    private NativeLoaction nativeLocation;
    /**
     * Overwritten by each startLocation call. The single listener reads it on every fix, so fixes
     * go to the most recent caller's callback.
     */
    private String locationCallbackId;
    //多媒体获取
    private MDMedia currentMedia;
    private Uri pendingUri;
    /**
     * Set by getMedia together with currentMedia and read later by sendPhotoResult and
     * sendVideoResult, so only the latest getMedia request receives a media result.
     */
    private String mediaCallbackId;
    //拍摄的路径
    private File takePhotoFile;
    /**
     * Set by captureVideo and read in onActivityResult for REQUEST_CAPTURE_VIDEO; it must still
     * hold the same file when the camera returns.
     */
    private File videoFile;
    //actionSheet
    private UIActionSheetParam actionSheetParam = null;
    //进度条对话框
    private ProgressDialog progressDialog;
    //sqlite数据库
    private SqliteDbHelper dbHelper;

    /**
     * Sets the module name to "md" and creates one SqliteDbHelper, which every database method
     * below shares.
     */
    public JSBridge(Context context, MDWebview webview) {
        super(context, webview);
        this.setModuleName(MODULE_NAME);
        dbHelper = new SqliteDbHelper();
    }

    /**
     * 打开窗口
     *
     * @param paramsJson
     * @param JSCallBackId
     */
    public void openWin(String paramsJson, String JSCallBackId) {
        // Once setScreenOrientation has run, the global flag is set, so each later window open
        // first re-applies the stored "appOrientation" through the Submitter. If the context is
        // not a Submitter at that point, the window is not opened at all.
        if (MDConstants.ORIENTATION) {
            if (!(mContext instanceof Submitter)) {
                return;
            }
            Submitter submitter = (Submitter) mContext;
            submitter.submit(MDConstants.orientationMap.get("appOrientation"));
        }
        Logger.log("curent-----thread----:" + Thread.currentThread().getName());
        // The raw org.json parse is only used below to test whether "bounces" was sent. If it
        // fails, jsonObject stays null and the Gson parse still drives the open.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
        // Both name and url are required; the page is told by toast and nothing opens.
        if (MDTextUtil.isEmpty(param.name) || MDTextUtil.isEmpty(param.url)) {
            ToastUtil.showMessage("name或者url为空");
            return;
        }
        // "root" is refused as a window name, so a page cannot open a second window under that
        // name.
        if (param.name.equals("root")) {
            ToastUtil.showMessage("window名字不能为root");
            return;
        }
        // The new window starts with the current app orientation stored under its own name.
        MDConstants.orientationMap.put(param.name, MDConstants.orientationMap.get("appOrientation"));
        if (param.pageParam != null) {
            // 路径和参数都作为字符串传递
            param.mdpageParams = param.pageParam.toString();
        }
        // realUrl is the url resolved against the current page's URL, so relative page paths open
        // next to the calling page.
        param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, mdWebview.getUrl());
        // windowBounces is copied only when the key is present in the JSON, so an omitted
        // "bounces" leaves windowBounces at its own default.
        if (jsonObject != null && jsonObject.has("bounces")) {
            param.windowBounces = param.bounces;
        }
        mdWebview.getMDWindow().openWindow(param);
    }

    /**
     * 设置当前屏幕旋转方向
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void setScreenOrientation(String paramsJson, String JSCallbackId) {
        // The flag is set before any validation, so even an empty or unknown orientation makes
        // openWin re-apply orientations from then on.
        MDConstants.ORIENTATION = true;
        String windowName = mdWebview.getName();
        if (MDTextUtil.isEmpty(paramsJson)) {
            MDModlueUtil.log("屏幕方向不能为空！");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // optString gives "" for a missing key. That matches no case, so orientationType stays
            // -1 and nothing changes.
            String orientation = jsonObject.optString("orientation");
            int orientationType = -1;
            if (mContext instanceof Submitter) {
                Submitter submitter = (Submitter) mContext;
                // Maps in two steps, first name to a small code and then code to an ActivityInfo
                // constant. For example, "landscape" gives 5 and
                // SCREEN_ORIENTATION_SENSOR_LANDSCAPE, while "unknown" gives 4 and
                // SCREEN_ORIENTATION_FULL_SENSOR.
                switch (orientation) {
                    case "portrait": //竖屏
                        orientationType = 0;
                        break;
                    case "portraitUpsideDown": //竖屏倒置
                        orientationType = 1;
                        break;
                    case "landscapeLeft": //横屏向左旋转
                        orientationType = 2;
                        break;
                    case "landscapeRight": //横屏向右旋转
                        orientationType = 3;
                        break;
                    case "landscape": //横屏
                        orientationType = 5;
                        break;
                    case "unknown": //根据重力感应自由旋转
                        orientationType = 4;
                        break;
                    default:
                        break;
                }
                switch (orientationType) {
                    case 0: //竖屏
                        // Each case stores the orientation under the calling window's name and
                        // applies it at once through the Submitter.
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case 1: //竖屏倒置
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case 2: //竖屏向左旋转90
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 3: //竖屏向右旋转90
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case 5: //横屏，根据重力在两个横屏方向间切换
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    case 4: //根据重力感应自由旋转
                        MDConstants.orientationMap.put(windowName, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        submitter.submit(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出到指定页面
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void closeToWin(String paramsJson, String JSCallbackId) {
        // The raw JSON string is passed through unparsed; the window manager interprets it.
        mdWebview.getMDWindow().popToWindow(paramsJson);
    }

    /**
     * 关闭页面
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void closeWin(String paramsJson, String JSCallbackId) {
        // With no JSON, closeWindow receives a null param.
        WindowParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
        }
        mdWebview.getMDWindow().closeWindow(param);
    }

    /**
     * 设置窗口显示样式：透明度/颜色/宽高/背景图片
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void setWinAttr(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                // The whole JSON object is handed over, so the window manager decides which
                // attributes to apply; invalid JSON is only logged.
                mdWebview.getMDWindow().setWinAttr(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开frame
     *
     * @param paramsJson
     * @param JSCallBackId
     */
    public void openFrame(String paramsJson, String JSCallBackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
            // As with openWin, name and url are required. No "root" name check or orientation
            // handling is done here.
            if (MDTextUtil.isEmpty(param.name) || MDTextUtil.isEmpty(param.url)) {
                ToastUtil.showMessage("name或者url为空");
                return;
            }
            if (MDTextUtil.isEmpty(param.bgColor)) {
                // A missing background colour falls back to MDConstants.FRAME_BACKGROUNDCOLOR.
                param.bgColor = MDConstants.FRAME_BACKGROUNDCOLOR;
            }
            if (param.pageParam != null) {
                // pageParam is passed on as its string form in mdpageParams.
                param.mdpageParams = param.pageParam.toString();
            }
            param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, mdWebview.getUrl());
            mdWebview.getMDWindow().openFrame(param);
        }
    }

    /**
     * 设置frame的显示样式:透明度/颜色/宽高/背景图片/数据
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void setFrameAttr(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // Both the typed param and the raw JSON object go to setFrameAttr.
            WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
            if (param.pageParam != null) {
                param.mdpageParams = param.pageParam.toString();
            }
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                mdWebview.getMDWindow().setFrameAttr(param, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void doFrameAnimation(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // The callback id is forwarded with the parsed animation, so any reply comes from the
            // window manager, not from this method.
            FrameAnimation animation = MDGsonUtil.getInstance().fromJson(paramsJson, FrameAnimation.class);
            mdWebview.getMDWindow().doFrameAnimation(animation, JSCallbackId);
        }

    }

    /**
     * 将frame 移动到最前
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void bringFrameToFront(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // Only "from" is required; "to" may be null and is passed as is.
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String from = params.get("from");
            if (MDTextUtil.isEmpty(from)) {
                return;
            }
            String to = params.get("to");
            mdWebview.getMDWindow().bringFrameToFront(from, to);
        }
    }

    /**
     * 将frame移动到后面
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void sendFrameToBack(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            // Same contract as bringFrameToFront: "from" is required and "to" is optional.
            String from = params.get("from");
            if (MDTextUtil.isEmpty(from)) {
                return;
            }
            String to = params.get("to");
            mdWebview.getMDWindow().sendFrameToBack(from, to);
        }
    }

    /**
     * 关闭页面
     *
     * @param paramsJson
     * @param JSCallBackId
     */
    public void closeFrame(String paramsJson, String JSCallBackId) {
        String frameName = null;
        // Without JSON, the frame hosted by this webview closes itself. With JSON but no "name",
        // nothing is closed.
        if (MDTextUtil.isEmpty(paramsJson)) {
            frameName = mdWebview.getName();
        } else {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            frameName = params.get("name");
            if (MDTextUtil.isEmpty(frameName)) {
                return;
            }
        }
        mdWebview.getMDWindow().closeFrame(frameName);
    }

    /**
     * 打开frame组
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void openFrameGroup(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
            if (param.pageParam != null) {
                param.mdpageParams = param.pageParam.toString();
            }
            // Each child frame's url is resolved against the caller's URL and its pageParam
            // stringified, just as openFrame does for a single frame.
            if (param != null && param.frames != null) {
                for (WindowParam p : param.frames) {
                    p.realUrl = MDWebPathUtil.getUrlNativePath(p.url, mdWebview.getUrl());
                    if (p.pageParam != null) {
                        p.mdpageParams = p.pageParam.toString();
                    }
                }
            }
            // The calling webview's name is passed as the group's owner, with the callback id.
            String webviewName = mdWebview.getName();
            mdWebview.getMDWindow().openFrameGroup(param, webviewName, JSCallbackId);
        }
    }

    /**
     * 关闭frame组
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void closeFrameGroup(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String frameGroupName = params.get("name");
            // A group name is required; without it the call is ignored.
            if (MDTextUtil.isEmpty(frameGroupName)) {
                return;
            }
            mdWebview.getMDWindow().closeFrameGroup(frameGroupName);
        }
    }

    /**
     * 设置当前显示的Frame页面
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void setFrameGroupIndex(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
            // The parsed param is handed over unchanged; the window manager picks the fields it
            // needs.
            mdWebview.getMDWindow().setFrameGroupIndex(param);
        }
    }

    /**
     * 设置frame组属性
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void setFrameGroupAttr(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            WindowParam param = MDGsonUtil.getInstance().fromJson(paramsJson, WindowParam.class);
            // The parsed param is passed through unchanged to the window manager.
            mdWebview.getMDWindow().setFrameGroupAttr(param);
        }
    }

    /**
     * 关闭启动页（只适用于手动关闭）,如果启动图关闭可忽略次调用
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void removeLaunchView(String paramsJson, String JSCallbackId) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process see the
        // action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.pelronor.manualclose"));

    }

    /**
     * 开始性能分析
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void startMethodTracing(String paramsJson, String JSCallbackId) {
        // Writes a trace named "test"; stopMethodTracing must be called to finish the file.
        Debug.startMethodTracing("test");

    }

    /**
     * 结束性能分析
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void stopMethodTracing(String paramsJson, String JSCallbackId) {
        // Ends the trace started by startMethodTracing.
        Debug.stopMethodTracing();
    }

    /**
     * 注入并执行无需回调的JavaScript代码
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void execScript(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String script = params.get("script");
            // A script is required, and at least one of the window name or frame name must name a
            // target.
            if (MDTextUtil.isEmpty(script)) {
                return;
            }
            String windowName = params.get("name");
            String frameName = params.get("frameName");
            if (MDTextUtil.isEmpty(windowName) && MDTextUtil.isEmpty(frameName)) {
                return;
            }
            mdWebview.getMDWindow().execScript(windowName, frameName, script);
        }
    }

    /**
     * 添加事件监听，特殊事件scrolltotop、scrolltobottom阈值可配置
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void addEventListener(String paramsJson, final String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String event = params.get("name");
            if (!MDTextUtil.isEmpty(event)) {
                // The scroll thresholds are static MDConstants fields, so they apply to every
                // webview and the last registration wins. An empty "extra" resets to 0. An extra
                // of {"threshold":50} sets 50. Malformed extra keeps the old value.
                if (event.equals("scrolltotop")) {
                    String thresholdTopJson = params.get("extra");
                    if (MDTextUtil.isEmpty(thresholdTopJson)) {
                        MDConstants.THRESHOLDTOP = 0;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(thresholdTopJson);
                            MDConstants.THRESHOLDTOP = jsonObject.optInt("threshold");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (event.equals("scrolltobottom")) {
                    String thresholdBottomJson = params.get("extra");
                    if (MDTextUtil.isEmpty(thresholdBottomJson)) {
                        MDConstants.THRESHOLDBOTTOM = 0;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(thresholdBottomJson);
                            MDConstants.THRESHOLDBOTTOM = jsonObject.optInt("threshold");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every named event is registered, including scrolltotop and scrolltobottom after
                // their thresholds are stored.
                mdWebview.addEventListener(event, JSCallbackId);
            }
        }
    }

    /**
     * 触发事件
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    @Override
    public void sendEvent(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String eventName = params.get("name");
            if (MDTextUtil.isEmpty(eventName)) {
                return;
            }
            // Names listed in MDConstants.SYSTEMEVENTES are refused, so pages cannot fire system
            // events themselves.
            if (MDConstants.SYSTEMEVENTES.contains(eventName)) {
                return;
            }
            String eventJson = params.get("extra");
            // The "extra" string is forwarded as raw JSON to every listener the window dispatches
            // to.
            mdWebview.getMDWindow().dispatchEvnets(eventName, eventJson);
        }
    }

    /**
     * 移除事件监听
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void removeEventListener(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
            String event = params.get("name");
            if (!MDTextUtil.isEmpty(event)) {
                // Removes the listener by event name from this webview only.
                mdWebview.removeEventListener(event);
            }
        }
    }

    /**
     * 获取某个事件的监听列表
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public String getEventList(String paramsJson, final String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJson);
        String eventJSONlist = null;//默认返回string
        String eventName = params.get("name");
        // Without an event name, this webview's whole listener list is returned. With one, the
        // window is asked for that event, optionally inside the named frame.
        if (MDTextUtil.isEmpty(eventName)) {
            eventJSONlist = mdWebview.getEventListeners();
        } else {
            String frameName = params.get("frameName");
            eventJSONlist = mdWebview.getMDWindow().getEventsLisener(eventName, frameName);
        }
        // Dual return convention used by several methods here: with a callback id the result goes
        // asynchronously and null is returned, otherwise the string is returned directly.
        if (!TextUtils.isEmpty(JSCallbackId)) {//根据需要可以返回异步
            excuteCallback(JSCallbackId, eventJSONlist, null);
            return null;
        }
        return eventJSONlist;
    }

    /**
     * 执行ajax请求
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void ajax(String paramsJson, String JSCallbackId) {

        if (!MDTextUtil.isEmpty(paramsJson)) {
            // The request needs a url; MDHttpUtil then builds the value params, headers, body and
            // file params from it.
            final MDRequest request = MDJsonUtil.fromJson(paramsJson, MDRequest.class);
            if (MDTextUtil.isEmpty(request.url)) {
                return;
            }
            RequestParam param = MDHttpUtil.createRequestParam(request, mContext);
            final CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = JSCallbackId;
            // Only for method "instance" is the url encoded. Uri.encode keeps the listed
            // delimiters literal and percent-encodes the rest, so a space becomes %20 while "?"
            // and "&" stay.
            if (request.method.equals("instance")) {
                request.url = Uri.encode(request.url, "/?:=&#@+$");
            }
            IHttpCallback callback = new IHttpCallback() {
                @Override
                public void callbackSuccess(Map<String, String> responseHeaders, String responseBody) {
                    // The success JSON is built by hand as
                    // {"status":1,"body":...,"headers":{...}}. A body starting with "{" or "[" is
                    // inserted raw, other text is escaped and quoted, and an empty body becomes
                    // {}. For example, body ok gives {"status":1,"body":"ok","headers":{}}.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("{");
                    try {
                        stringBuilder.append("\"status\":").append(1).append(",");
                        stringBuilder.append("\"body\":");

                        if (!TextUtils.isEmpty(responseBody)) {
                            if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
                                //body是json字符串
                                stringBuilder.append(responseBody);
                            } else {
                                stringBuilder.append("\"");
                                stringBuilder.append(JsInvoker.escapeJs(responseBody)).append("\"");
                            }
                        } else {
                            stringBuilder.append("{}");
                        }
                        stringBuilder.append(",");
                        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                        // Response headers are copied only when the request set returnAll.
                        if (request.returnAll && responseHeaders != null) {
                            Set<Map.Entry<String, String>> headers = responseHeaders.entrySet();
                            for (Map.Entry<String, String> param : headers) {
                                result.put(param.getKey(), param.getValue());
                            }
                        }
                        stringBuilder.append("\"headers\":").append(result.toString());
                    } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append("}");
                    callbackInfo.data = stringBuilder.toString();
                    JSBridge.this.excuteCallback(callbackInfo);
                }

                @Override
                public void callbackFaild(int errorCode, String errorSring) {
                    // The error code and text are decoded into callbackInfo.error and sent under
                    // the same callback id.
                    callbackInfo.error = MDRequestError.decodeErrorInfo(errorCode, errorSring);
                    JSBridge.this.excuteCallback(callbackInfo);
                }

                @Override
                public void callProcess(long current, long total) {
                    // Progress is reported only when the request asked for it and the total is
                    // known. For example, 512 of 2048 bytes gives 25. The same CallbackInfo is
                    // reused, so the page gets several status-0 calls before the final result.
                    if (total != 0 && request.report) {
                        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                        try {
                            int intPercent = (int) (current * 100 / total);
                            result.put("status", 0);
                            result.put("progress", intPercent);
                        } catch (com.alibaba.fastjson.JSONException e1) {
                            e1.printStackTrace();
                        }
                        callbackInfo.data = result.toString();
                        JSBridge.this.excuteCallback(callbackInfo);

                    }
                }
            };
            // get/post/put/delete/head
            Map<String, String> valueParams = param == null ? null : param.getReqValueParams();
            Map<String, String> headers = param == null ? null : param.getReqHeaders();
            String bodyStr = param == null ? null : param.getBodyStr();
            if (param != null) {
                param.getReqFileParams();
            }
            // An empty method or "get" sends a GET. Only post carries file params and a body; put,
            // delete and head send value params and headers only. Any other method value matches
            // no branch and sends nothing.
            if (!MDTextUtil.isEmpty(request.method) && !request.method.equals("get")) {
                if (request.method.equals("post")) {
                    HttpControl.getHttpControl().post(request.url, valueParams, headers, param.getReqFileParams(), bodyStr, request.tag, request.timeout, request.cache, callback);
                } else if (request.method.equals("put")) {
                    HttpControl.getHttpControl().put(request.url, valueParams, headers, request.tag, request.timeout, request.cache, callback);
                } else if (request.method.equals("delete")) {
                    HttpControl.getHttpControl().delete(request.url, valueParams, headers, request.tag, request.timeout, request.cache, callback);
                } else if (request.method.equals("head")) {
                    HttpControl.getHttpControl().head(request.url, valueParams, headers, request.tag, request.timeout, request.cache, callback);
                }
            } else {
                HttpControl.getHttpControl().get(request.url, valueParams, headers, request.tag, request.timeout, request.cache, callback);
            }
        }
    }

    /**
     * 根据tag取消网络请求
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void cancelAjax(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // The tag must equal the request.tag used when the ajax call was made.
            HashMap<String, String> params = MDJsonUtil.jsonToMap(paramsJson);
            String tag = params.get("tag");
            if (!MDTextUtil.isEmpty(tag)) {
                HttpControl.getHttpControl().cannelTask(tag);
            }
        }
    }

    /**
     * 使用http下载一个文件
     *
     * @param paramsJson   参数
     * @param JSCallbackId 异步回调id
     */
    public void download(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            final MDDownload downloadParam = MDJsonUtil.fromJson(paramsJson, MDDownload.class);
            // Both url and savePath are required.
            if (MDTextUtil.isEmpty(downloadParam.url) || MDTextUtil.isEmpty(downloadParam.savePath)) {
                return;
            }
            // savePath is mapped to a real filesystem path, and missing parent directories are
            // created before the download starts.
            String filePath = MDModlueUtil.getRealFsPath(downloadParam.savePath, mContext.getApplicationContext());
            final File file = new File(filePath);
            //目录检查
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            final CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = JSCallbackId;

            final com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            // The tag is the url exactly as the page sent it, before encoding, so cancelDownload
            // must pass that same string.
            String tag = downloadParam.url; // cancelDownload 用页面给的 url
            downloadParam.url = Uri.encode(downloadParam.url, "/?:=&#@+$");
            // One result object is shared by all callbacks, so fields accumulate. Success adds
            // percent 100, savePath and state 1 to any earlier fileSize. Failure sets state 2 but
            // keeps the last progress fields.
            IHttpCallback callback = new IHttpCallback() {
                @Override
                public void callbackSuccess(Map<String, String> responseHeaders, String responseBody) {
                    result.put("percent", 100);
                    result.put("savePath", file.toString());
                    result.put("state", 1);
                    callbackInfo.data = result.toString();
                    JSBridge.this.excuteCallback(callbackInfo);
                }

                @Override
                public void callbackFaild(int errorCode, String errorSring) {
                    result.put("state", 2);
                    callbackInfo.data = result.toString();
                    JSBridge.this.excuteCallback(callbackInfo);
                }

                @Override
                public void callProcess(long current, long total) {
                    if (total != 0 && downloadParam.report) {
                        // A computed 100 is skipped, so only callbackSuccess reports completion.
                        // For example, 999 of 1000 reports 99, and 1000 of 1000 sends nothing
                        // here.
                        int intPercent = (int) (current * 100 / total);
                        if (intPercent != 100) {
                            try {
                                result.put("fileSize", total);
                                result.put("percent", intPercent);
                                result.put("state", 0);
                                result.put("savePath", file.toString());
                            } catch (com.alibaba.fastjson.JSONException e1) {
                                //不处理
                            }
                            callbackInfo.data = result.toString();
                            JSBridge.this.excuteCallback(callbackInfo);
                        }
                    }
                }
            };
            String fileName = file.getName();
            // HttpControl takes the target directory and file name separately, both taken from the
            // resolved save path.
            HttpControl.getHttpControl().download(downloadParam.url, file.getParentFile().getAbsolutePath(), fileName, tag, callback);
        }
    }

    /**
     * 根据tag取消下载
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void cancelDownload(String paramsJson, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJson)) {
            HashMap<String, String> params = MDJsonUtil.jsonToMap(paramsJson);
            String tag = params.get("tag");
            if (!MDTextUtil.isEmpty(tag)) {
                HttpControl.getHttpControl().cannelTask(tag);
            }
        }
    }

    /**
     * 发送本地通知
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public String sendLocalNotification(String paramsJson, String JSCallbackId) {
        if (MDTextUtil.isEmpty(paramsJson)) {
            // Returns "0" when no parameters are given; otherwise the scheduler's result is
            // returned as a string.
            return "0";
        } else {
            LocalNotifier localNotifier = LocalNotifier.getInstance(mContext);
            return String.valueOf(localNotifier.schedule(paramsJson, mContext));
        }
    }

    /**
     * 取消本地通知
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void cancelLocalNotification(String paramsJson, String JSCallbackId) {
        if (MDTextUtil.isEmpty(paramsJson)) {
            // With no JSON, id 0 is cancelled. With JSON, "id" is required, and getInt throws when
            // it is missing, which is only logged.
            LocalNotifier.getInstance(mContext).cancel(0);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                LocalNotifier.getInstance(mContext).cancel(jsonObject.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toast样式
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void toast(String paramsJson, String JSCallbackId) {
        UIToastParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // Without JSON, ToastUtil receives a null param.
            param = MDGsonUtil.getInstance().fromJson(paramsJson, UIToastParam.class);
        }
        ToastUtil.show(param);
    }

    /**
     * 警告框
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void alert(String paramsJson, final String JSCallbackId) {
        UIAlertParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            // Fire and forget: no callback is registered, so the page gets no reply.
            param = MDGsonUtil.getInstance().fromJson(paramsJson, UIAlertParam.class);
        }
        mdWebview.getMDWindow().alert(param, mContext);
    }

    /**
     * 询问框
     *
     * @param paramsJson
     * @param JSCallbackId (format {"buttonIndex":1})
     */
    public void confirm(String paramsJson, final String JSCallbackId) {
        UIAlertParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            param = MDGsonUtil.getInstance().fromJson(paramsJson, UIAlertParam.class);
        }
        // The dialog's chosen index is returned as {"buttonIndex":which}, exactly as DialogFactory
        // reports it.
        mdWebview.getMDWindow().confirm(param, mContext, new DialogFactory.ChoiceCallback() {
            @Override
            public void onChoice(int which) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;
                Map<String, Object> result = new HashMap<>();
                result.put("buttonIndex", which);
                callbackInfo.data = MDGsonUtil.getInstance().toJson(result);
                mdWebview.executeCallback(callbackInfo);

            }
        });

    }

    /**
     * 输入框
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void prompt(String paramsJson, final String JSCallbackId) {
        // The buffer is captured by the listeners below. afterTextChanged replaces its content
        // with the whole field on each edit, so onChoice reports the final text. Typing "ab" then
        // deleting "b" leaves "a".
        final StringBuffer input = new StringBuffer();
        UIPromptParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            param = MDGsonUtil.getInstance().fromJson(paramsJson, UIPromptParam.class);
        }
        mdWebview.getMDWindow().prompt(param, mContext, new DialogFactory.ChoiceCallback() {
            @Override
            public void onChoice(int which) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;
                Map<String, Object> result = new HashMap<>();

                result.put("buttonIndex", which);
                result.put("text", input.toString());
                callbackInfo.data = MDGsonUtil.getInstance().toJson(result);
                mdWebview.executeCallback(callbackInfo);
            }
        }, new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                input.delete(0, input.length());
                input.append(s.toString());
            }
        });
    }


    /**
     * 底部菜单
     *
     * @param paramsJson
     * @param JSCallbackId
     */

    public void actionSheet(String paramsJson, final String JSCallbackId) {
        if (MDTextUtil.isEmpty(paramsJson)) {
            return;
        }
        actionSheetParam = MDGsonUtil.getInstance().fromJson(paramsJson, UIActionSheetParam.class);
        // At least one of buttons, cancelTitle, destructiveTitle or title must be set, otherwise
        // no sheet is shown.
        if (actionSheetParam.buttons == null && actionSheetParam.cancelTitle == null && actionSheetParam.destructiveTitle == null && actionSheetParam.title == null) {
            return;
        }
        // The context must be an MDMainActivity, because the sheet is shown through its support
        // FragmentManager.
        ActionSheetFragment.createBuilder(((MDMainActivity) mContext).getSupportFragmentManager())
                .setContext(mContext)
                .setTitle(actionSheetParam.title)
                .setDestructiveTitle(actionSheetParam.destructiveTitle)
                .setCancelTitle(actionSheetParam.cancelTitle)
                .setTag("MainActivity")
                .setButtons(actionSheetParam.buttons)
                .setCancelListener(new ActionSheetFragment.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = JSCallbackId;
                        HashMap<String, Object> result = new HashMap<>();
                        // The cancel and destructive replies both use buttonIndex 0 and are told
                        // apart by their flags.
                        result.put("cancelClicked", true);
                        result.put("destructiveClicked", false);
                        result.put("buttonIndex", 0);
                        callbackInfo.data = MDGsonUtil.getInstance().toJson(result);
                        JSBridge.this.excuteCallback(callbackInfo);
                    }
                })
                .setDestructiveListener(new ActionSheetFragment.OnDestructiveListener() {
                    @Override
                    public void onDestructive() {
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = JSCallbackId;
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cancelClicked", false);
                        result.put("destructiveClicked", true);
                        result.put("buttonIndex", 0);
                        callbackInfo.data = MDGsonUtil.getInstance().toJson(result);
                        JSBridge.this.excuteCallback(callbackInfo);
                    }
                })
                .setItemClickListener(new ActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = JSCallbackId;
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("cancelClicked", false);
                        result.put("destructiveClicked", false);
                        // Item indexes are shifted to start at 1, so the first button (i = 0)
                        // reports buttonIndex 1.
                        result.put("buttonIndex", ++i);
                        callbackInfo.data = MDGsonUtil.getInstance().toJson(result);
                        JSBridge.this.excuteCallback(callbackInfo);
                    }
                }).show();
    }

    /**
     * 显示进度条
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void showProgress(String paramsJson, String JSCallbackId) {
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // Defaults to "加载中..." as the content and modal true when the keys are missing.
            String content = jsonObject.optString("content", "加载中...");
            boolean modal = jsonObject.optBoolean("modal", true);
            // Only one dialog at a time. While one is showing, later calls are ignored, even with
            // different content.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogFactory.createProgressDialog(mContext);
                // modal true makes the dialog neither cancelable nor dismissed by outside touches;
                // modal false allows both.
                progressDialog.setCanceledOnTouchOutside(!modal);
                progressDialog.setMessage(content);
                progressDialog.setCancelable(modal ? false : true);
                progressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏进度条
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void hideProgress(String paramsJson, String JSCallbackId) {
        // Hides the dialog only if it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 时间选择器，弹出时间选择器、拾取时间后返回结果
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void openPicker(String paramsJson, final String JSCallbackId) {
        UIDatePickerParam param = null;
        if (!MDTextUtil.isEmpty(paramsJson)) {
            param = MDGsonUtil.getInstance().fromJson(paramsJson, UIDatePickerParam.class);
        }
        // One map is reused by all three listeners. Each listener writes all five keys, so no
        // value from an earlier pick remains.
        final Map<String, Object> datePick = new HashMap<>();

        DialogFactory.showDatePicker(param, mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePick.put("year", year);
                // The DatePicker month starts at 0, so 1 is added; March arrives as 2 and is sent
                // as 3.
                datePick.put("month", monthOfYear + 1);
                datePick.put("day", dayOfMonth);
                datePick.put("hour", null);
                datePick.put("minute", null);

                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(datePick);
                mdWebview.executeCallback(callbackInfo);
            }
        }, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                datePick.put("year", null);
                datePick.put("month", null);
                datePick.put("day", null);
                datePick.put("hour", hourOfDay);
                datePick.put("minute", minute);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(datePick);
                mdWebview.executeCallback(callbackInfo);
            }
        }, new DialogFactory.DateTimeCallback() {
            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                datePick.put("year", year);
                // The combined date-time callback gets the same +1 month adjustment as onDateSet.
                datePick.put("month", month + 1);
                datePick.put("day", day);
                datePick.put("hour", hour);
                datePick.put("minute", minute);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;
                callbackInfo.data = MDGsonUtil.getInstance().toJson(datePick);
                mdWebview.executeCallback(callbackInfo);
            }
        });
    }

    /**
     * 缓存key-value对，返回存入的值
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public String setPrefs(String paramsJson, String JSCallbackId) {
        // Returns "" for empty input, the stored string on success, and null if the JSON cannot be
        // parsed.
        String data = "";
        if (MDTextUtil.isEmpty(paramsJson)) {
            return data;
        } else {
            data = null;
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String key = jsonObject.optString("key");
                JSONObject valueJson = jsonObject.optJSONObject("value");
                String value = null;
                // An object value is stored as its JSON text, so {"key":"a","value":{"x":1}}
                // stores {"x":1}. Other values go through optString, so numbers become text and a
                // missing value becomes "".
                if (valueJson != null) {
                    value = valueJson.toString();
                } else {
                    value = jsonObject.optString("value");
                }
                data = value;
                PrefsStore.getInstance().put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return data;
    }


    /**
     * 通过对应的key获取缓存中的值
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public String getPrefs(String paramsJson, String JSCallbackId) {
        // Returns whatever PrefsStore holds for the key, as a string.
        GetPrefsReq req = MDJsonUtil.fromJson(paramsJson, GetPrefsReq.class);
        return PrefsStore.getInstance().get(req.getKey());
    }


    /**
     * 根据key移除缓存值，如果不存在key,则移除所有key以及缓存值
     *
     * @param paramsJson
     * @param JSCallbackId
     */
    public void removePrefs(String paramsJson, String JSCallbackId) {
        if (MDTextUtil.isEmpty(paramsJson)) {
            PrefsStore.getInstance().clear();
        } else {
            HashMap<String, String> params = MDJsonUtil.jsonToMap(paramsJson);
            // Both empty input and an empty object {} clear every entry. Otherwise only "key" is
            // removed.
            if (params.size() == 0) {
                PrefsStore.getInstance().clear();
            } else {
                String key = params.get("key");
                PrefsStore.getInstance().remove(key);
            }
        }
    }

    /**
     * @param paramsJson
     * @param JSCallbackId
     */
    public String openDatabase(String paramsJson, String JSCallbackId) {
        boolean status = false;
        try {
            // status stays false if the JSON cannot be parsed; the result is {"status":bool} under
            // the dual return convention.
            status = dbHelper.openDatabase(mContext, paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(JSCallbackId)) {
            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = JSCallbackId;
            callbackInfo.data = json;
            mdWebview.executeCallback(callbackInfo);
            return null;
        } else {
            return json;
        }
    }

    /**
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String closeDatabase(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String name = params.get("name");
        String path = params.get("path");
        Context context = mContext.getApplicationContext();
        // Closes the database named by name and path; the result follows the same {"status":bool}
        // dual return convention.
        boolean status = dbHelper.closeDatabase(name, path, context);
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(JSCallbackId)) {
            excuteCallback(JSCallbackId, json, null);
            return null;
        } else {
            return json;
        }
    }

    /**
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String transaction(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String name = params.get("name");
        String path = params.get("path");
        String operation = params.get("operation");
        Context context = mContext.getApplicationContext();
        // The operation string is passed as given; the result has the same {"status":bool} shape.
        boolean status = dbHelper.transaction(name, path, operation, context);
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(JSCallbackId)) {
            excuteCallback(JSCallbackId, json, null);
            return null;
        } else {
            return json;
        }
    }


    /**
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String executeSql(String paramsJsonString, String JSCallbackId) {
        ExecuteSqlReq req = MDJsonUtil.fromJson(paramsJsonString, ExecuteSqlReq.class);
        ExecuteSqlRes res = new ExecuteSqlRes();
        // Any exception from the helper becomes status false with its message. res.toString() is
        // the JSON sent back.
        try {
            boolean execStatus = dbHelper.executeSql(req.getName(), req.getPath(), req.getSql(), mContext.getApplicationContext());
            res.setStatus(execStatus);
        } catch (Exception e) {
            res.setStatus(false);
            res.setMsg(e.getMessage());
            e.printStackTrace();
        }
        String json = res.toString();
        if (!TextUtils.isEmpty(JSCallbackId)) {
            excuteCallback(JSCallbackId, json, null);
            return null;
        } else {
            return json;
        }
    }

    /**
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String selectSql(String paramsJsonString, String JSCallbackId) {
        ExecuteSqlReq req = MDJsonUtil.fromJson(paramsJsonString, ExecuteSqlReq.class);
        ExecuteSqlRes res = new ExecuteSqlRes();
        try {
            // On success the selected rows arrive in data as the JSON string from selectJson. A
            // callback id makes this return null.
            String selectJson = dbHelper.selectJson(req.getName(), req.getPath(), req.getSql(), mContext.getApplicationContext());
            res.setStatus(true);
            res.setData(selectJson);
        } catch (Exception e) {
            res.setStatus(false);
            res.setMsg(e.getMessage());
            e.printStackTrace();
        }
        String json = null;
        if (TextUtils.isEmpty(JSCallbackId)) {
            json = res.toString();
        } else {
            excuteCallback(JSCallbackId, res.toString(), null);
        }
        return json;

    }


    /**
     * 开始定位
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    @SuppressLint("MissingPermission")
    public void startLocation(String paramsJsonString, String JSCallbackId) {
        // The id is stored in a field rather than captured, because the listener below is created
        // only once and reused by later calls.
        this.locationCallbackId = JSCallbackId;
        if (nativeLocation == null) {
            nativeLocation = new NativeLoaction(new MDLoactionListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A null fix is ignored. Each reported fix carries latitude, longitude and a
                    // timestamp from the device clock at the time of the report.
                    if (location == null) {
                        return;
                    }
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("latitude", latitude);
                        jsonObject.put("longitude", longitude);
                        jsonObject.put("timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSBridge.this.excuteCallback(locationCallbackId, jsonObject.toString(), null);
                }
            });
        }
        if (!MDTextUtil.isEmpty(paramsJsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJsonString);
                //设置自动停止
                boolean autoStop = jsonObject.optBoolean("autoStop", true);
                nativeLocation.setAudoStop(autoStop);
                //设置频率
                double filter = jsonObject.optDouble("filter");
                if (filter > 1.0) {
                    nativeLocation.setFilter(Float.valueOf(jsonObject.optString("filter")));
                }
                String accuracy = jsonObject.optString("accuracy");
                if (!MDTextUtil.isEmpty(accuracy)) {
                    int accuracyToInt = -1;
                    // "10m" and "100m" both set accuracy 1, while "1km" and "3km" both set 2. Any
                    // other text leaves accuracy unchanged.
                    switch (accuracy) {
                        case "10m":
                            accuracyToInt = 0;
                            break;
                        case "100m":
                            accuracyToInt = 1;
                            break;
                        case "1km":
                            accuracyToInt = 2;
                            break;
                        case "3km":
                            accuracyToInt = 3;
                            break;
                    }
                    switch (accuracyToInt) {
                        case 0:
                        case 1:
                            nativeLocation.setAccuracy(1);
                            break;
                        case 2:
                        case 3:
                            nativeLocation.setAccuracy(2);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Location is started with the application context, this bridge and the current callback
        // id.
        nativeLocation.startLocation(mContext.getApplicationContext(), this, locationCallbackId);
    }

    /**
     * 停止定位
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void stopLocation(String paramsJsonString, String JSCallbackId) {
        // Does nothing if location was never started.
        if (nativeLocation != null) {
            nativeLocation.stopLocation();
        }
    }

    /**
     * 获取地址描述
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void getAddress(String paramsJsonString, final String JSCallbackId) {
        RequestParam requestParam = new RequestParam();
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(paramsJsonString);
            url = "http://api.map.baidu.com/geocoder/v2/";
            // Sends the coordinates as a single "latitude,longitude" value with JSON output
            // requested. If the JSON cannot be parsed, url stays "" and the post goes to an empty
            // url.
            requestParam.addValueParam("location", jsonObject.optDouble("latitude") + "," + jsonObject.optDouble("longitude"));
            requestParam.addValueParam("ak", "YOUR_BAIDU_MAP_AK");
            requestParam.addValueParam("output", "json");
            requestParam.addValueParam("pois", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IHttpCallback callBack = new IHttpCallback() {
            @Override
            public void callbackSuccess(Map<String, String> responseHeaders, String responseBody) {
                // Reads result.formatted_address and the fields of result.addressComponent. Street
                // and street_number are joined without a separator. A missing key throws, which is
                // only logged, and the page then gets no callback.
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    Map<String, Object> resultAddress = new HashMap<>();
                    resultAddress.put("address", jsonObject.getJSONObject("result").getString("formatted_address"));
                    AddressComponent addressComponent = new AddressComponent();
                    JSONObject component = jsonObject.getJSONObject("result").getJSONObject("addressComponent");
                    addressComponent.country = component.getString("country");
                    addressComponent.province = component.getString("province");
                    addressComponent.city = component.getString("city");
                    addressComponent.district = component.getString("district");
                    addressComponent.street = component.getString("street") + component.getString("street_number");
                    resultAddress.put("component", addressComponent);
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.callbackId = JSCallbackId;
                    callbackInfo.data = MDGsonUtil.getInstance().toJson(resultAddress);
                    mdWebview.executeCallback(callbackInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackFaild(int errorCode, String errorMsg) {
                Map<Object, Object> error = new HashMap<>();
                error.put("msg", errorMsg);
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = JSCallbackId;

                // Failures are returned as {"msg":...} in the callback's error field.
                callbackInfo.error = MDJsonUtil.toJson(error);
                JSBridge.this.excuteCallback(callbackInfo);
            }

            @Override
            public void callProcess(long current, long total) {

            }
        };
        // The url doubles as the request tag, with a timeout argument of 6 and caching off.
        HttpControl.getHttpControl().post(url, requestParam.getReqValueParams(), requestParam.getReqHeaders(), null, requestParam.getBodyStr(), url, 6L, false, callBack);
    }

    /**
     * 拨打电话
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void call(String paramsJsonString, String JSCallbackId) {
        Map<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        // NEW_TASK is needed because mContext may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.get("number")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * 发送短信
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void sms(String paramsJsonString, String JSCallbackId) {
        SmsParam smsParam = null;
        if (!MDTextUtil.isEmpty(paramsJsonString)) {
            smsParam = MDGsonUtil.getInstance().fromJson(paramsJsonString, SmsParam.class);
        }
        // Silent mode sends the text to every number through SmsManager and reports status true
        // without waiting for delivery. It also reports true when the text is empty and nothing
        // was sent.
        if (smsParam.silent) {
            if (!TextUtils.isEmpty(smsParam.text)) {
                SmsManager smsManager = SmsManager.getDefault();
                for (int i = 0; i < smsParam.numbers.size(); i++) {
                    smsManager.sendTextMessage(smsParam.numbers.get(i), null, smsParam.text, null, null);
                }
            }
            Map<String, Object> callbackMap = new HashMap<>();
            callbackMap.put("status", true);
            CallbackInfo callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = JSCallbackId;
            callbackInfo.data = MDGsonUtil.getInstance().toJson(callbackMap);
            mdWebview.executeCallback(callbackInfo);
        } else {
            // Non-silent mode opens the messaging app for the first number only, with the text
            // prefilled.
            Uri uri = Uri.parse("smsto:" + smsParam.numbers.get(0));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", smsParam.text);
            mContext.startActivity(intent);
        }

    }

    /**
     * 发送邮件
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void mail(String paramsJsonString, String JSCallbackId) {
        EmailBodyParam emailBodyParam = null;
        if (!MDTextUtil.isEmpty(paramsJsonString)) {
            emailBodyParam = MDGsonUtil.getInstance().fromJson(paramsJsonString, EmailBodyParam.class);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Recipients are copied into the String[] that EXTRA_EMAIL expects.
        String[] tos = new String[emailBodyParam.recipients.size()];
        for (int i = 0; i < tos.length; i++) {
            tos[i] = emailBodyParam.recipients.get(i);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_TEXT, emailBodyParam.body);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailBodyParam.subject);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < emailBodyParam.attachments.size(); i++) {
            String attachment = MDFileUtil.getAppSdcardPath() + "/" + MDWebPathUtil.getFsPath(emailBodyParam.attachments.get(i));
            //兼容7.0系统
            Uri u = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(attachment))
                    : Uri.parse("file://" + attachment); // 路径为文件在手机端的路径，且该路径为全路径
            uris.add(u);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Read permission lets the chosen mail app open the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        intent.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }
/*------------------------------------app(安装，打开，是否安装，重启)--------------------------------------*/

    /**
     * 获取scheme url对应的真实文件路径
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String getSchemeURLRealPath(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String url = params.get("url");
        // The url is resolved to a real file path using the application context.
        return MDModlueUtil.getRealFilePath(url, mContext.getApplicationContext());
    }

    /**
     * 安装app
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void installApp(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String appUri = params.get("appUri");
        // The appUri is resolved to a real file path before installation.
        String filePath = MDModlueUtil.getRealFilePath(appUri, mContext.getApplicationContext());
        AppManager.install(filePath, mContext);
    }

    /**
     * 打开第三方客户端
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void openApp(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String fromId = mdWebview.getName();
        // The calling webview's name is passed as fromId together with the callback id.
        AppManager.openApp(params, fromId, JSCallbackId, mContext);
    }


    /**
     * 是否安装
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public String appIsInstalled(String paramsJsonString, String JSCallbackId) {
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        String appBundle = params.get("appBundle");
        boolean isInstalled = AppManager.isInstalled(appBundle, mContext);
        // Returns "true" or "false" as a string.
        return "" + isInstalled;
    }

    /**
     * 重启app
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void rebootApp(String paramsJsonString, String JSCallbackId) {
        // The whole restart is done by AppManager; nothing here waits for it.
        AppManager.reboot(mContext);
    }

    /*---------------------------------多媒体------------------------------*/

    /**
     * 获取图片或者视频
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void getMedia(String paramsJsonString, String JSCallbackId) {
        if (!MDTextUtil.isEmpty(paramsJsonString)) {
            // The callback id and media request are saved in fields, because the result arrives
            // later in onActivityResult or MediaTask.
            this.mediaCallbackId = JSCallbackId;
            MDMedia mediaInfo = MDGsonUtil.getInstance().fromJson(paramsJsonString, MDMedia.class);
            currentMedia = mediaInfo;
            String mediaType = mediaInfo.mediaType;
            // "video" with "album" opens the video picker and with "camera" records video. "pic"
            // with "album" picks a photo and with "camera" takes one. Other values toast and never
            // call back.
            if (mediaType.equals("video")) {
                if (mediaInfo.sourceType.equals("album")) {
                    this.pickVideo();
                } else if (mediaInfo.sourceType.equals("camera")) {
                    this.captureVideo();
                } else {
                    ToastUtil.showMessage("不支持类型:" + mediaInfo.sourceType);
                }
            } else if (mediaType.equals("pic")) {
                if (mediaInfo.sourceType.equals("album")) {
                    this.pickPhoto();
                } else if (mediaInfo.sourceType.equals("camera")) {
                    this.capturePhoto(mediaInfo.encodingType);
                } else {
                    ToastUtil.showMessage("不支持类型:" + mediaInfo.sourceType);
                }
            } else {
                ToastUtil.showMessage("不支持类型:" + mediaType);
            }
        }
    }

    /**
     * 调用系统相机拍摄照片
     *
     * @param fotoType
     */
    private void capturePhoto(String fotoType) {
        File f = MDFileUtil.getPhotoBaseFile(mContext.getApplicationContext());
        // encodingType becomes the file extension, so "jpg" yields <timestamp>.jpg in the photo
        // directory.
        String fileName = this.createTimestamp() + "." + fotoType;
        takePhotoFile = new File(f, fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //兼容7.0系统
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", takePhotoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(takePhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    /**
     * 从相册选择照片
     */
    private void pickPhoto() {
        // The result comes back as REQUEST_PICK_PHOTO and is resolved to a path in
        // onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
    }

    /**
     * 创建时间戳
     *
     * @return
     */
    private String createTimestamp() {
        // The timestamp gives photo, video, audio and compressed-image files distinct names across
        // calls.
        return new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault()).format(new Date());
    }


    /**
     * 发送拍照后的结果
     *
     * @param status    状态
     * @param imagePath 图片路径
     * @param videoPath 视频路径
     * @param error     错误信息
     */
    private void sendPhotoResult(boolean status, String imagePath, String videoPath, String error) {
        JSONObject jsonObject = new JSONObject();
        String base64Data = null;
        File imageFile = null;
        // Base64 data is produced only when destinationType is "base64" and the image file exists.
        if (currentMedia.destinationType.equals("base64")) {
            if (imagePath != null) {
                imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    base64Data = MDImageUtil.encodeImageTo64(imageFile);
                }
            }
        }
        if (status) {
            try {
                if (!TextUtils.isEmpty(imagePath)) {
                    jsonObject.put("data", imagePath);
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    // org.json drops a key whose value is null, so base64Data is omitted when no
                    // encoding was done.
                    jsonObject.put("base64Data", base64Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.excuteCallback(mediaCallbackId, jsonObject.toString(), null);
        } else {
            // Failures send a fixed message under the saved media callback id.
            this.excuteCallback(mediaCallbackId, null, "获取照片出错");
        }
    }

    /**
     * 发送录像结果
     *
     * @param status
     * @param path
     * @param duration
     * @param error
     */
    private void sendVideoResult(boolean status, String path, int duration, String error) {
        JSONObject jsonObject = new JSONObject();
        if (status) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    // duration is the MediaPlayer value passed in by onActivityResult, in
                    // milliseconds.
                    jsonObject.put("data", path);
                }
                if (!TextUtils.isEmpty(path)) {
                    jsonObject.put("duration", duration);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.excuteCallback(mediaCallbackId, jsonObject.toString(), null);
        } else {
            this.excuteCallback(mediaCallbackId, null, "获取照片出错");
        }
    }


    /**
     * 保存图片到相册
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void saveMediaToAlbum(String paramsJsonString, String JSCallbackId) {
        // resolveMediaPath reports a missing path to the page itself, so null simply stops here.
        String imagePath = this.resolveMediaPath(JSCallbackId, paramsJsonString);
        if (imagePath == null) {
            return;
        }
        MDImageUtil.saveImageToAlbum(new File(imagePath), mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            // After the save call returns, status true is always reported.
            jsonObject.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(JSCallbackId, jsonObject.toString(), null);
    }

    /**
     * 开始录音
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void startRecord(String paramsJsonString, String JSCallbackId) {
        boolean usesystem = false;
        // A given "path" is resolved to a real path; otherwise a timestamped .amr file is created.
        // If the JSON is invalid, recordFilePath keeps its value from the previous call.
        if (paramsJsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJsonString);
                if (!TextUtils.isEmpty(jsonObject.optString("path"))) {
                    recordFilePath = MDModlueUtil.getRealFilePath(jsonObject.optString("path"), mContext);
                } else {
                    recordFilePath = createAudioFilePath();
                }
                usesystem = jsonObject.optBoolean("usesystem");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            recordFilePath = createAudioFilePath();
        }
        // usesystem hands recording to the system recorder activity; otherwise MDAudioManager
        // records directly.
        if (usesystem) {
            startSystemRecord(recordFilePath);
        } else {
            MDAudioManager.getInstance().startRecord(recordFilePath);
        }
        // Success is reported as soon as recording is started, not when it finishes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(JSCallbackId, jsonObject.toString(), null);
    }

    /**
     * 开启系统录音
     *
     * @param filePath
     */
    private void startSystemRecord(String filePath) {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // The system recorder's result comes back as REQUEST_RECORD_AUDIO and is copied to
        // recordFilePath there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(intent, REQUEST_RECORD_AUDIO);
    }

    /**
     * 停止录音
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void stopRecord(String paramsJsonString, String JSCallbackId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The duration is divided by 1000 with integer division, so 2500 becomes 2. If this
            // throws, the callback still fires with an empty object.
            long duration = MDAudioManager.getInstance().stopReord();
            jsonObject.put("path", MDAudioManager.getInstance().getCurrentFilePath());
            jsonObject.put("duration", duration / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        excuteCallback(JSCallbackId, jsonObject.toString(), null);
    }

    /**
     * 播放
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void startPlay(String paramsJsonString, final String JSCallbackId) {
        // The same url-over-path rule as resolveMediaPath is used to choose which key's stream to
        // open.
        String mediaPath = this.resolveMediaPath(JSCallbackId, paramsJsonString);
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        HashMap<String, String> paramsMap = MDGsonUtil.jsonToMap(paramsJsonString);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(paramsJsonString);
            // A missing "repeats" means play once.
            playRepeats = jsonObject.optInt("repeats", 0);
            // The stream is opened only to confirm the source can be read and is closed at once;
            // MediaPlayer then reads the resolved path itself.
            InputStream pathStream = MDModlueUtil.getPathStream(paramsMap.get(TextUtils.isEmpty(paramsMap.get("url")) ? "path" : "url"), mContext);
            if (pathStream == null) {
                this.excuteCallback(JSCallbackId, null, "参数不能为空 ");
                return;
            } else {
                try {
                    pathStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any recording and any earlier playback are stopped before a new player is
                // created, so one player exists at a time.
                stopRecord(null, null);
                stopPlay(null, null);
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(mediaPath);
                    // prepare() blocks until the source is ready. On failure the player is
                    // released and nulled so stopPlay will not touch it.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("播放文件出错");
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        JSONObject jsonObjectCallback = new JSONObject();
                        try {
                            // Traced for repeats 3: the first completion restarts and leaves 2,
                            // the second restarts and leaves 1, and the third sends status true.
                            // That makes three plays. With -1, looping is turned on and this
                            // listener receives no further completion, so no callback is sent.
                            if (playRepeats == 0) {
                                //播放一次
                                jsonObjectCallback.put("status", true);
                                JSBridge.this.excuteCallback(JSCallbackId, jsonObjectCallback.toString(), null);
                            } else if (playRepeats == -1) {
                                //不停播放
                                mediaPlayer.setLooping(true);
                                mediaPlayer.start();
                            } else if (playRepeats == 1) {
                                jsonObjectCallback.put("status", true);
                                JSBridge.this.excuteCallback(JSCallbackId, jsonObjectCallback.toString(), null);
                            } else {
                                //播放多次
                                mediaPlayer.start();
                                playRepeats--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置播放方式
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void setPlayMode(String paramsJsonString, String JSCallbackId) {
        // Only a null string is rejected here; an empty or invalid JSON is logged and leaves the
        // audio mode unchanged.
        if (paramsJsonString == null) {
            this.excuteCallback(JSCallbackId, null, "参数不能为空 ");
            ToastUtil.showMessage("参数不能为空 ");
            return;
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            JSONObject jsonObject = new JSONObject(paramsJsonString);
            int mode = jsonObject.optInt("mode");
            // Mode 1 routes sound to the earpiece. From Lollipop it also turns the speaker off and
            // points the volume keys at the voice-call stream, which requires an Activity context.
            // Any other or missing mode restores normal speaker output.
            if (mode == 1) {//听筒
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 停止播放
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void stopPlay(String paramsJsonString, String JSCallbackId) {
        // Safe to call when nothing is playing. startPlay calls it with null arguments.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 创建录音文件路径
     *
     * @return
     */
    private String createAudioFilePath() {
        // Creates the audio directory if needed; the result looks like <app
        // sdcard>/audio/<timestamp>.amr.
        File f = new File(MDFileUtil.getAppSdcardPath(), "audio");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getPath() + File.separator + createTimestamp() + ".amr";
    }

    /**
     * 播放视频
     *
     * @param paramsJsonString
     * @param JSCallbackId
     */
    public void openVideo(String paramsJsonString, String JSCallbackId) {
        // resolveMediaPath already reported the error when this is null.
        String videoPath = this.resolveMediaPath(JSCallbackId, paramsJsonString);
        if (videoPath == null) {
            return;
        }
        this.playVideoFile(videoPath);
    }

    /**
     * 从参数的url或path中取出真实文件路径，缺少时回调错误并返回null
     */
    private String resolveMediaPath(String JSCallbackId, String paramsJsonString) {
        // "url" overrides "path" when both are present. A null JSON or a missing path sends an
        // error callback plus a toast and returns null; otherwise the path is mapped through
        // getRealFilePath.
        String mediaPath = null;
        if (paramsJsonString == null) {
            this.excuteCallback(JSCallbackId, null, "参数不能为空 ");
            ToastUtil.showMessage("参数不能为空 ");
            return mediaPath;
        }
        HashMap<String, String> params = MDGsonUtil.jsonToMap(paramsJsonString);
        mediaPath = params.get("path");
        if (!TextUtils.isEmpty(params.get("url"))) {
            mediaPath = params.get("url");
        }
        if (MDTextUtil.isEmpty(mediaPath)) {
            this.excuteCallback(JSCallbackId, null, "参数不能为空 ");
            ToastUtil.showMessage("参数不能为空 ");
            return null;
        } else {
            return MDModlueUtil.getRealFilePath(mediaPath, mContext);
        }
    }

    private void playVideoFile(String videoFilePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(videoFilePath);
        intent.setDataAndType(uri, "video/*");
        mContext.startActivity(intent);
    }

    /**
     * 从相册选择视频
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    /**
     * 调用系统相机录像
     */
    private void captureVideo() {
        File f = MDFileUtil.getVideoBaseFile(mContext);
        String fileName = this.createTimestamp() + ".mp4";
        videoFile = new File(f, fileName);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // MediaStore defines quality 1 as high quality. From Android N the camera writes through a
        // FileProvider Uri with write permission.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        //兼容7.0系统
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", videoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(videoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera or picker sends no callback to the
        // page. super.onActivityResult still runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE_PHOTO: {
                    // Photos go to MediaTask with the application context so compression runs off
                    // the UI thread. The task receives currentMedia and the file paths as extras.
                    ExtraData extraData = new ExtraData();
                    extraData.taskType = TASK_TAKE_PHOTO;
                    extraData.putExtra("mdMedia", currentMedia);
                    extraData.putExtra("takePhotoPath", takePhotoFile);
                    new MediaTask(mContext.getApplicationContext()).execute(extraData);
                    break;
                }
                case REQUEST_PICK_PHOTO: {
                    String path = MDUriUtils.getPath(mContext, data.getData());
                    ExtraData extraData = new ExtraData();
                    extraData.taskType = TASK_PICK_PHOTO;
                    extraData.putExtra("mdMedia", currentMedia);
                    extraData.putExtra("picPath", path);
                    new MediaTask(mContext.getApplicationContext()).execute(extraData);
                    break;
                }
                case REQUEST_PICK_VIDEO: {
                    // Videos are probed synchronously with a throwaway MediaPlayer to read their
                    // duration, and the player is released whether or not that succeeded.
                    MediaPlayer player = new MediaPlayer();
                    String path = MDUriUtils.getPath(mContext, data.getData());
                    try {
                        player.setDataSource(path);
                        player.prepare();
                        sendVideoResult(true, path, player.getDuration(), null);
                    } catch (Exception e) {
                        sendVideoResult(false, null, 0, e.getMessage());
                    }
                    player.release();
                    break;
                }
                case REQUEST_CAPTURE_VIDEO: {
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setDataSource(videoFile.getPath());
                        player.prepare();
                        sendVideoResult(true, videoFile.getPath(), player.getDuration(), null);
                    } catch (Exception e) {
                        sendVideoResult(false, null, 0, e.getMessage());
                    }
                    player.release();
                    break;
                }
                case REQUEST_RECORD_AUDIO: {
                    //将系统录音文件拷贝到指定路径
                    String path = MDUriUtils.getPath(mContext, data.getData());
                    copyFile(new File(path), new File(recordFilePath));
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String callNative(String method, String params, String callbackId) {
        // Every page call enters here; BridgeDispatcher picks the handler for the method name and
        // returns its string result.
        return BridgeDispatcher.dispatch(this, method, params, callbackId);
    }

    @Override
    public int threadModel(String method) {
        // BridgeDispatcher decides per method which return mode the caller should use.
        return BridgeDispatcher.getReturnMode(method);
    }

    /**
     * 图片压缩
     */
    class MediaTask extends AsyncTask<ExtraData, ResultData, ResultData> {
        /**
         * Holds the application context passed by onActivityResult for compression and album
         * saving.
         */
        private Context context;

        /**
         * 处理请求
         *
         * @param mediumExtraData 媒体相关信息
         *                        taksCode 执行的任务
         * @return
         */
        protected ResultData processRequest(ExtraData... mediumExtraData) {
            // Only the first ExtraData is processed; a null one yields no result and no callback.
            ExtraData extraData = mediumExtraData[0];
            if (extraData == null) {
                return null;
            }
            ResultData result = new ResultData();
            switch (extraData.taskType) {
                //拍照
                case TASK_TAKE_PHOTO:
                    File lastTakePhotoFile = (File) extraData.extras.get("takePhotoPath");
                    MDMedia media = (MDMedia) extraData.extras.get("mdMedia");
                    result.code = TASK_TAKE_PHOTO;
                    // A camera photo is compressed, optionally saved to the album in its original
                    // form, and then the original temporary file is deleted. The compressed path
                    // is what the page receives.
                    String photoCompressPath = this.compressPhoto(lastTakePhotoFile, media);
                    if (photoCompressPath != null) {
                        if (media.saveToPhotoAlbum) {
                            MDImageUtil.saveImageToAlbum(lastTakePhotoFile, context);
                        }
                        lastTakePhotoFile.delete();
                        result.success = true;
                        result.putData("savePhotoPath", photoCompressPath);
                    } else {
                        result.putData("error", "操作出错,请重试");
                    }
                    break;
                //从相册选择照片
                case TASK_PICK_PHOTO:
                    String photoPath = extraData.extras.get("picPath").toString();
                    MDMedia mediaInfo = (MDMedia) extraData.extras.get("mdMedia");
                    result.code = TASK_PICK_PHOTO;
                    // Album photos are compressed into a new file; the original album file is left
                    // untouched.
                    String photoPickCompressPath = this.compressPhoto(new File(photoPath), mediaInfo);
                    if (photoPickCompressPath != null) {
                        result.success = true;
                        result.putData("savePhotoPath", photoPickCompressPath);
                    } else {
                        result.putData("error", "操作出错,请重试");
                    }
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * 处理结果
         *
         * @param result
         */
        protected void handleResult(ResultData result) {
            if (result == null) {
                return;
            }
            // Both photo task codes end in callbackWithResult; any other code is dropped without a
            // callback.
            switch (result.code) {
                case TASK_TAKE_PHOTO:
                    this.callbackWithResult(result);
                    break;
                case TASK_PICK_PHOTO:
                    this.callbackWithResult(result);
                    break;
                default:
                    break;
            }
        }

        public MediaTask(Context context) {
            this.context = context;
        }

        @Override
        protected ResultData doInBackground(ExtraData... params) {
            // Runs processRequest on the AsyncTask background thread; onPostExecute then delivers
            // the result on the UI thread.
            return processRequest(params);
        }

        @Override
        protected void onPostExecute(ResultData result) {
            handleResult(result);
        }

        /**
         * 处理结果
         *
         * @param result 返回结果
         */
        private void callbackWithResult(ResultData result) {
            // The success flag, saved path and error text are passed on to sendPhotoResult; the
            // video path is always null here.
            Object savePhotoPath = result.data.get("savePhotoPath");
            String photoPath = savePhotoPath == null ? null : savePhotoPath.toString();
            Object errorValue = result.data.get("error");
            String error = (errorValue == null ? null : errorValue.toString());
            JSBridge.this.sendPhotoResult(result.success, photoPath, null, error);
        }

        /**
         * 照片压缩
         *
         * @param tempPhotoFile
         * @param mdMedia
         * @return
         */
        private String compressPhoto(File tempPhotoFile, MDMedia mdMedia) {
            //对图片压缩
            File dir = MDFileUtil.getPhotoCompressBaseFile(context);
            // The output is png unless encodingType is exactly "jpg", so "jpeg" is saved as png.
            // Quality and target size come from the MDMedia request.
            String format = "png";
            if (mdMedia.encodingType.equals("jpg")) {
                format = "jpg";
            }
            File compressPhotoFile = new File(dir, createTimestamp() + "." + format);
            boolean status = MDImageUtil.savePhotoImage(tempPhotoFile, compressPhotoFile, mdMedia.quality, mdMedia.targetWidth, mdMedia.targetHeight);
            return status ? compressPhotoFile.getPath() : null;
        }

    }

    /**
     * 拷贝文件
     *
     * @param src
     * @param dst
     */
    private void copyFile(File src, File dst) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // A missing source returns silently. Data is copied in 4096-byte blocks. Errors are
            // only logged, so the destination may be left partly written, and both streams are
            // closed in finally.
            if (src == null || !src.exists()) {
                return;
            }

            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            byte[] buff = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }

    }

    /**
     * 是否可以后退
     *
     * @param paramsJson
     * @param callback
     */
    public void canGoBack(String paramsJson, String callback) {
        boolean canGoBack = false;
        // Without JSON, this webview's history is checked; with a "name", the window checks that
        // frame. The reply is {"status":bool}.
        if (MDTextUtil.isEmpty(paramsJson)) {
            canGoBack = mdWebview.canGoBack();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String frameName = jsonObject.optString("name");
                canGoBack = mdWebview.getMDWindow().canGoBack(frameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", canGoBack);
            excuteCallback(callback, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后退
     *
     * @param paramsJson
     * @param callback
     */
    public void goBack(String paramsJson, String callback) {
        // Without JSON, this webview goes back; with a "name", the window moves that frame back
        // and is also given this webview.
        if (MDTextUtil.isEmpty(paramsJson)) {
            mdWebview.goBack();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String frameName = jsonObject.optString("name");
                mdWebview.getMDWindow().goBack(frameName, mdWebview);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否可以前进
     *
     * @param paramsJson
     * @param callback
     */
    public void canGoForward(String paramsJson, String callback) {
        boolean canGoForward = false;
        // Same rule as canGoBack: without JSON this webview is checked, otherwise the named frame,
        // and the reply is {"status":bool}.
        if (MDTextUtil.isEmpty(paramsJson)) {
            canGoForward = mdWebview.canGoForward();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String frameName = jsonObject.optString("name");
                canGoForward = mdWebview.getMDWindow().canGoForward(frameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", canGoForward);
            excuteCallback(callback, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 前进
     *
     * @param paramsJson
     * @param callback
     */
    public void goForward(String paramsJson, String callback) {
        // Without JSON this webview goes forward; otherwise the named frame does.
        if (MDTextUtil.isEmpty(paramsJson)) {
            mdWebview.goForward();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                String frameName = jsonObject.optString("name");
                mdWebview.getMDWindow().goForward(frameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得图标
     */
    public void getAppIcon(String paramsJson, String callback) {
        // The icon is written once to appIcon.png at quality 80 and reused afterwards. The path is
        // returned even if writing it failed.
        String appIconPath = MDFileUtil.getAppSdcardPath() + File.separator + "appIcon.png";
        File iconFile = new File(appIconPath);
        if (!iconFile.exists()) {
            PackageManager manager = mContext.getPackageManager();
            try {
                ApplicationInfo info = manager.getApplicationInfo(mContext.getPackageName(), 0);
                Drawable appIcon = info.loadIcon(manager);
                Bitmap bitmapAppIcon = ((BitmapDrawable) appIcon).getBitmap();
                MDImageUtil.saveCompressBitmap(bitmapAppIcon, iconFile, 80);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", appIconPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callback, jsonObject.toString(), null);

    }

    /**
     * 设置图标上的小红点
     */
    public void setAppIconBadge(String paramsJson, String callback) {
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String number = jsonObject.optString("number");
            // An empty or missing "number" leaves the badge unchanged.
            if (!TextUtils.isEmpty(number)) {
                BadgeUtil.setBadgeCount(mContext, Integer.parseInt(number));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置屏幕亮度
     */
    public void setBrightness(String paramsJson, String callback) {
        // The reply holds the brightness from before the change, scaled from 0–255 to 0–1, so 128
        // is reported as about 0.502.
        Map brightness = new ArrayMap();
        int screenBrightness = MDBrightnessUtil.getScreenBrightness(mContext);
        brightness.put("value", screenBrightness / 255.0f);

        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            float value = (float) jsonObject.optDouble("value");
            // The new value is applied to the Activity window, so mContext must be an Activity.
            MDBrightnessUtil.setScreenBrightness((Activity) mContext, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callback, MDJsonUtil.toJson(brightness), null);
    }


    /**
     * @param paramsJson
     * @param callback
     */
    public void setStatusBarStyle(String paramsJson, String callback) {
        if (MDTextUtil.isEmpty(paramsJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            // Defaults to "light". StatusBarLightMode is called first to obtain the status-bar
            // type, which is then passed to the dark or light call; for "light" the light mode is
            // applied twice.
            String style = jsonObject.optString("style", "light");
            int statusBarType = StatusBarUtils.StatusBarLightMode((MDMainActivity) mContext);
            if ("dark".equals(style)) {
                //黑色
                StatusBarUtils.StatusBarDarkMode((MDMainActivity) mContext, statusBarType);
            } else {
                //白色
                StatusBarUtils.StatusBarLightMode((MDMainActivity) mContext, statusBarType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
