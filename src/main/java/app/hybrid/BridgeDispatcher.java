/*
 * Routes a bridge call named by a string to the matching JSBridge method, passing the raw JSON
 * parameter text and the callback id through unchanged. dispatch returns a string only for the
 * cases that read the bridge method's return value. Every other call returns null, and any answer
 * it has must travel through the callback id. getReturnMode classifies names by the same split, so
 * a caller knows whether dispatch's return value means anything. A new method with a direct result
 * needs a result-assigning case here and a matching entry in getReturnMode.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.bridge.JSBridge;

public final class BridgeDispatcher {

    /**
     * A null method name makes the string switch throw NullPointerException. An unrecognised name
     * falls to the default branch, calls nothing and returns null. Every known name calls the
     * bridge directly, so it must not be null.
     */
    public static String dispatch(JSBridge bridge, String method, String paramsJson, String callbackId) {
        // Stays null unless the chosen case assigns the bridge's return value; for example "toast"
        // yields null, while "getPrefs" yields whatever getPrefs returned.
        String result = null;
        switch (method) {
            // Window operations: open, orientation, close back to a window, close, and attribute
            // changes.
            case "openWin":
                bridge.openWin(paramsJson, callbackId);
                break;
            case "setScreenOrientation":
                bridge.setScreenOrientation(paramsJson, callbackId);
                break;
            case "closeToWin":
                bridge.closeToWin(paramsJson, callbackId);
                break;
            case "closeWin":
                bridge.closeWin(paramsJson, callbackId);
                break;
            case "setWinAttr":
                bridge.setWinAttr(paramsJson, callbackId);
                break;
            // Frame operations, including animation and front/back ordering, followed by
            // frame-group operations.
            case "openFrame":
                bridge.openFrame(paramsJson, callbackId);
                break;
            case "setFrameAttr":
                bridge.setFrameAttr(paramsJson, callbackId);
                break;
            case "doFrameAnimation":
                bridge.doFrameAnimation(paramsJson, callbackId);
                break;
            case "bringFrameToFront":
                bridge.bringFrameToFront(paramsJson, callbackId);
                break;
            case "sendFrameToBack":
                bridge.sendFrameToBack(paramsJson, callbackId);
                break;
            case "closeFrame":
                bridge.closeFrame(paramsJson, callbackId);
                break;
            case "openFrameGroup":
                bridge.openFrameGroup(paramsJson, callbackId);
                break;
            case "closeFrameGroup":
                bridge.closeFrameGroup(paramsJson, callbackId);
                break;
            case "setFrameGroupIndex":
                bridge.setFrameGroupIndex(paramsJson, callbackId);
                break;
            case "setFrameGroupAttr":
                bridge.setFrameGroupAttr(paramsJson, callbackId);
                break;
            case "removeLaunchView":
                bridge.removeLaunchView(paramsJson, callbackId);
                break;
            case "startMethodTracing":
                bridge.startMethodTracing(paramsJson, callbackId);
                break;
            case "stopMethodTracing":
                bridge.stopMethodTracing(paramsJson, callbackId);
                break;
            // Script execution and the event listener calls; of these only getEventList hands its
            // value back.
            case "execScript":
                bridge.execScript(paramsJson, callbackId);
                break;
            case "addEventListener":
                bridge.addEventListener(paramsJson, callbackId);
                break;
            case "sendEvent":
                bridge.sendEvent(paramsJson, callbackId);
                break;
            case "removeEventListener":
                bridge.removeEventListener(paramsJson, callbackId);
                break;
            case "getEventList":
                // One of the eleven cases whose bridge result becomes the return value; the same
                // eleven names make getReturnMode answer 1.
                result = bridge.getEventList(paramsJson, callbackId);
                break;
            // Network requests and downloads each have a start name and a cancel name.
            case "ajax":
                bridge.ajax(paramsJson, callbackId);
                break;
            case "cancelAjax":
                bridge.cancelAjax(paramsJson, callbackId);
                break;
            case "download":
                bridge.download(paramsJson, callbackId);
                break;
            case "cancelDownload":
                bridge.cancelDownload(paramsJson, callbackId);
                break;
            case "sendLocalNotification":
                // Sending a notification returns the bridge's answer directly; cancelling one does
                // not.
                result = bridge.sendLocalNotification(paramsJson, callbackId);
                break;
            case "cancelLocalNotification":
                bridge.cancelLocalNotification(paramsJson, callbackId);
                break;
            // Dialog and progress calls return null here, so any user response can only come back
            // via the callback id.
            case "toast":
                bridge.toast(paramsJson, callbackId);
                break;
            case "alert":
                bridge.alert(paramsJson, callbackId);
                break;
            case "confirm":
                bridge.confirm(paramsJson, callbackId);
                break;
            case "prompt":
                bridge.prompt(paramsJson, callbackId);
                break;
            case "actionSheet":
                bridge.actionSheet(paramsJson, callbackId);
                break;
            case "showProgress":
                bridge.showProgress(paramsJson, callbackId);
                break;
            case "hideProgress":
                bridge.hideProgress(paramsJson, callbackId);
                break;
            case "openPicker":
                bridge.openPicker(paramsJson, callbackId);
                break;
            // Preference and database calls all pass their bridge result back except removePrefs,
            // which yields null and maps to 3.
            case "setPrefs":
                result = bridge.setPrefs(paramsJson, callbackId);
                break;
            case "getPrefs":
                result = bridge.getPrefs(paramsJson, callbackId);
                break;
            case "removePrefs":
                bridge.removePrefs(paramsJson, callbackId);
                break;
            case "openDatabase":
                result = bridge.openDatabase(paramsJson, callbackId);
                break;
            case "closeDatabase":
                result = bridge.closeDatabase(paramsJson, callbackId);
                break;
            case "transaction":
                result = bridge.transaction(paramsJson, callbackId);
                break;
            case "executeSql":
                result = bridge.executeSql(paramsJson, callbackId);
                break;
            case "selectSql":
                result = bridge.selectSql(paramsJson, callbackId);
                break;
            // Location, phone, SMS and mail calls follow; none of them returns a value from
            // dispatch.
            case "startLocation":
                bridge.startLocation(paramsJson, callbackId);
                break;
            case "stopLocation":
                bridge.stopLocation(paramsJson, callbackId);
                break;
            case "getAddress":
                bridge.getAddress(paramsJson, callbackId);
                break;
            case "call":
                bridge.call(paramsJson, callbackId);
                break;
            case "sms":
                bridge.sms(paramsJson, callbackId);
                break;
            case "mail":
                bridge.mail(paramsJson, callbackId);
                break;
            case "getSchemeURLRealPath":
                // Path resolution and the installed-app check return their results directly;
                // installing, opening and rebooting the app do not.
                result = bridge.getSchemeURLRealPath(paramsJson, callbackId);
                break;
            case "installApp":
                bridge.installApp(paramsJson, callbackId);
                break;
            case "openApp":
                bridge.openApp(paramsJson, callbackId);
                break;
            case "appIsInstalled":
                result = bridge.appIsInstalled(paramsJson, callbackId);
                break;
            case "rebootApp":
                bridge.rebootApp(paramsJson, callbackId);
                break;
            // Media capture, album saving, recording and playback calls all return null from
            // dispatch.
            case "getMedia":
                bridge.getMedia(paramsJson, callbackId);
                break;
            case "saveMediaToAlbum":
                bridge.saveMediaToAlbum(paramsJson, callbackId);
                break;
            case "startRecord":
                bridge.startRecord(paramsJson, callbackId);
                break;
            case "stopRecord":
                bridge.stopRecord(paramsJson, callbackId);
                break;
            case "startPlay":
                bridge.startPlay(paramsJson, callbackId);
                break;
            case "setPlayMode":
                bridge.setPlayMode(paramsJson, callbackId);
                break;
            case "stopPlay":
                bridge.stopPlay(paramsJson, callbackId);
                break;
            case "openVideo":
                bridge.openVideo(paramsJson, callbackId);
                break;
            // Any value canGoBack or canGoForward produces is not returned by dispatch.
            case "canGoBack":
                bridge.canGoBack(paramsJson, callbackId);
                break;
            case "goBack":
                bridge.goBack(paramsJson, callbackId);
                break;
            case "canGoForward":
                bridge.canGoForward(paramsJson, callbackId);
                break;
            case "goForward":
                bridge.goForward(paramsJson, callbackId);
                break;
            case "getAppIcon":
                bridge.getAppIcon(paramsJson, callbackId);
                break;
            case "setAppIconBadge":
                bridge.setAppIconBadge(paramsJson, callbackId);
                break;
            case "setBrightness":
                bridge.setBrightness(paramsJson, callbackId);
                break;
            case "setStatusBarStyle":
                bridge.setStatusBarStyle(paramsJson, callbackId);
                break;
            // Unknown names are ignored silently rather than reported.
            default:
                break;
        }
        return result;
    }

    // Methods whose result is returned directly map to 1, all others to 3
    public static int getReturnMode(String method) {
        // The case list must match the cases in dispatch that assign result; a name listed here
        // without such a case would report 1 while dispatch still returns null. Example:
        // "selectSql" gives 1, "ajax" or an unknown name gives 3, and a null name throws
        // NullPointerException.
        switch (method) {
            case "getEventList":
            case "sendLocalNotification":
            case "setPrefs":
            case "getPrefs":
            case "openDatabase":
            case "closeDatabase":
            case "transaction":
            case "executeSql":
            case "selectSql":
            case "getSchemeURLRealPath":
            case "appIsInstalled":
                return 1;
            default:
                break;
        }
        return 3;
    }
}
