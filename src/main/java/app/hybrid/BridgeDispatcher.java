package app.hybrid;

import com.pelronor.hybird.md.engine.bridge.JSBridge;

public final class BridgeDispatcher {

    public static String dispatch(JSBridge bridge, String method, String param1, String param2) {
        String result = null;
        switch (method) {
            case "openWin":
                bridge.openWin(param1, param2);
                break;
            case "setScreenOrientation":
                bridge.setScreenOrientation(param1, param2);
                break;
            case "closeToWin":
                bridge.closeToWin(param1, param2);
                break;
            case "closeWin":
                bridge.closeWin(param1, param2);
                break;
            case "setWinAttr":
                bridge.setWinAttr(param1, param2);
                break;
            case "openFrame":
                bridge.openFrame(param1, param2);
                break;
            case "setFrameAttr":
                bridge.setFrameAttr(param1, param2);
                break;
            case "doFrameAnimation":
                bridge.doFrameAnimation(param1, param2);
                break;
            case "bringFrameToFront":
                bridge.bringFrameToFront(param1, param2);
                break;
            case "sendFrameToBack":
                bridge.sendFrameToBack(param1, param2);
                break;
            case "closeFrame":
                bridge.closeFrame(param1, param2);
                break;
            case "openFrameGroup":
                bridge.openFrameGroup(param1, param2);
                break;
            case "closeFrameGroup":
                bridge.closeFrameGroup(param1, param2);
                break;
            case "setFrameGroupIndex":
                bridge.setFrameGroupIndex(param1, param2);
                break;
            case "setFrameGroupAttr":
                bridge.setFrameGroupAttr(param1, param2);
                break;
            case "removeLaunchView":
                bridge.removeLaunchView(param1, param2);
                break;
            case "startMethodTracing":
                bridge.startMethodTracing(param1, param2);
                break;
            case "stopMethodTracing":
                bridge.stopMethodTracing(param1, param2);
                break;
            case "execScript":
                bridge.execScript(param1, param2);
                break;
            case "addEventListener":
                bridge.addEventListener(param1, param2);
                break;
            case "sendEvent":
                bridge.sendEvent(param1, param2);
                break;
            case "removeEventListener":
                bridge.removeEventListener(param1, param2);
                break;
            case "getEventList":
                result = bridge.getEventList(param1, param2);
                break;
            case "ajax":
                bridge.ajax(param1, param2);
                break;
            case "cancelAjax":
                bridge.cancelAjax(param1, param2);
                break;
            case "download":
                bridge.download(param1, param2);
                break;
            case "cancelDownload":
                bridge.cancelDownload(param1, param2);
                break;
            case "sendLocalNotification":
                result = bridge.sendLocalNotification(param1, param2);
                break;
            case "cancelLocalNotification":
                bridge.cancelLocalNotification(param1, param2);
                break;
            case "toast":
                bridge.toast(param1, param2);
                break;
            case "alert":
                bridge.alert(param1, param2);
                break;
            case "confirm":
                bridge.confirm(param1, param2);
                break;
            case "prompt":
                bridge.prompt(param1, param2);
                break;
            case "actionSheet":
                bridge.actionSheet(param1, param2);
                break;
            case "showProgress":
                bridge.showProgress(param1, param2);
                break;
            case "hideProgress":
                bridge.hideProgress(param1, param2);
                break;
            case "openPicker":
                bridge.openPicker(param1, param2);
                break;
            case "setPrefs":
                result = bridge.setPrefs(param1, param2);
                break;
            case "getPrefs":
                result = bridge.getPrefs(param1, param2);
                break;
            case "removePrefs":
                bridge.removePrefs(param1, param2);
                break;
            case "openDatabase":
                result = bridge.openDatabase(param1, param2);
                break;
            case "closeDatabase":
                result = bridge.closeDatabase(param1, param2);
                break;
            case "transaction":
                result = bridge.transaction(param1, param2);
                break;
            case "executeSql":
                result = bridge.executeSql(param1, param2);
                break;
            case "selectSql":
                result = bridge.selectSql(param1, param2);
                break;
            case "startLocation":
                bridge.startLocation(param1, param2);
                break;
            case "stopLocation":
                bridge.stopLocation(param1, param2);
                break;
            case "getAddress":
                bridge.getAddress(param1, param2);
                break;
            case "call":
                bridge.call(param1, param2);
                break;
            case "sms":
                bridge.sms(param1, param2);
                break;
            case "mail":
                bridge.mail(param1, param2);
                break;
            case "getSchemeURLRealPath":
                result = bridge.getSchemeURLRealPath(param1, param2);
                break;
            case "installApp":
                bridge.installApp(param1, param2);
                break;
            case "openApp":
                bridge.openApp(param1, param2);
                break;
            case "appIsInstalled":
                result = bridge.appIsInstalled(param1, param2);
                break;
            case "rebootApp":
                bridge.rebootApp(param1, param2);
                break;
            case "getMedia":
                bridge.getMedia(param1, param2);
                break;
            case "saveMediaToAlbum":
                bridge.saveMediaToAlbum(param1, param2);
                break;
            case "startRecord":
                bridge.startRecord(param1, param2);
                break;
            case "stopRecord":
                bridge.stopRecord(param1, param2);
                break;
            case "startPlay":
                bridge.startPlay(param1, param2);
                break;
            case "setPlayMode":
                bridge.setPlayMode(param1, param2);
                break;
            case "stopPlay":
                bridge.stopPlay(param1, param2);
                break;
            case "openVideo":
                bridge.openVideo(param1, param2);
                break;
            case "canGoBack":
                bridge.canGoBack(param1, param2);
                break;
            case "goBack":
                bridge.goBack(param1, param2);
                break;
            case "canGoForward":
                bridge.canGoForward(param1, param2);
                break;
            case "goForward":
                bridge.goForward(param1, param2);
                break;
            case "getAppIcon":
                bridge.getAppIcon(param1, param2);
                break;
            case "setAppIconBadge":
                bridge.setAppIconBadge(param1, param2);
                break;
            case "setBrightness":
                bridge.setBrightness(param1, param2);
                break;
            case "setStatusBarStyle":
                bridge.setStatusBarStyle(param1, param2);
                break;
            default:
                break;
        }
        return result;
    }

    // Methods whose result is returned directly map to 1, all others to 3
    public static int getReturnMode(String method) {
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
