/*
 * Builds, once when the class is first initialized, the JavaScript that installs the window.md
 * bridge object in a page, and keeps it in bootstrapScript. In that script, m.mdp packs a call's
 * arguments into a JSON param string and a numeric callback id, calls the native
 * mdDispatcher.dispatch, and parses the reply. m.callByMDNativie later routes asynchronous native
 * results to the stored page function by that id. App and device fields come from the config and
 * MDNativeUtils at class load and are written into the script as literals, so MDApplication must
 * already have a context by then. The ON_VIEW_* strings are separate snippets that fire optional
 * page lifecycle hooks.
 */
package app.hybrid;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;

public class JsBootstrap {

    /**
     * Each lifecycle snippet calls the page's hook only if the page defined it, so evaluating it
     * on a page without that hook does nothing.
     */
    public static String ON_VIEW_CREATE_SCRIPT = "if(window.onViewCreate){window.onViewCreate();}";
    public static String ON_VIEW_OPEN_SCRIPT = "if(window.onViewOpen){window.onViewOpen();}";
    public static String ON_VIEW_CLOSE_SCRIPT = "if(window.onViewClose){window.onViewClose();}";
    public static String ON_VIEW_DESTROY_SCRIPT = "if(window.onViewDestroy){window.onViewDestroy();}";
    public static String bootstrapScript = null;
    public static String extraScript = null;

    static {

        // Runs once per process, so device values read below, such as connectionType, are a
        // snapshot from that moment unless setmdpinfo overwrites them later.
        StringBuilder src = new StringBuilder();
        // The javascript: prefix lets the string be loaded as a URL. The function wrapper keeps
        // mdcallbacks, racode and the helpers private, so only window.md is exposed.
        src.append("javascript:(function(window){");

        // mdcallbacks maps callback ids to page functions. racode is the next id: it starts at 100
        // and grows by one per registered function, so the first callback gets 100 and the second
        // 101.
        src.append("var mdcallbacks = {};");
        src.append("var racode = 100;");

        src.append("var m = {};");

        // mdp accepts zero, one or two arguments and returns undefined without calling native when
        // given more. navObj names the module, navMethod its method, and isStr true skips JSON
        // parsing of the reply.
        src.append("m.mdp = function(navObj, navMethod, args,isStr) {");

        src.append("var l = args.length;");
        src.append("if (l > 2)return;");
        src.append("var p = null, cb = null, callback,a1 = null;");

        // With one argument, an object becomes the JSON param and a function becomes the callback.
        // Any other type, such as a plain string or number, is dropped and p stays null. typeof
        // null is 'object', so a null argument is sent as the string null.
        src.append("if(l == 1){");
        src.append("a1 = args[0];");
        src.append("if (typeof (a1) == 'object') {");
        src.append("p = JSON.stringify(a1);");
        src.append("} else if(typeof (a1) == 'function') {");
        src.append("cb = makeCbGuid();");
        src.append("mdcallbacks[cb] = a1;");

        src.append("};");
        // With two arguments, the first is used only if it is an object and the second only if it
        // is a function. For example, the first md.toast({msg:'hi'}, fn) sends p='{"msg":"hi"}'
        // and cb=100.
        src.append("}else if(l == 2){");
        src.append("a1 = args[0];");
        src.append("if (typeof (a1) == 'object') {");
        src.append("p = JSON.stringify(a1);");
        src.append("}");
        src.append("callback = args[1];");
        src.append("if (typeof (callback) == 'function') {");
        src.append("cb = makeCbGuid();");
        src.append("mdcallbacks[cb] = callback;");

        src.append("}");
        src.append("};");

        // mdDispatcher is the Java object that ModuleManager.attachWebView registers under that
        // name. dispatch answers synchronously, and its answer is null when the module is unknown
        // or the call was posted to the UI thread.
        src.append("var tem = mdDispatcher.dispatch(navObj, navMethod, p, cb);");
        src.append("if(isStr) return tem;");

        // paseJson parses only strings whose first character is '{'. A JSON array, a number, plain
        // text or null is returned unchanged.
        src.append("return paseJson(tem);");

        src.append("};");

        // Ids are plain numbers and are not reused within one page load, because racode only
        // increases.
        src.append("function makeCbGuid() {return racode++};");



        src.append("function paseJson(ret){");

        src.append("if (ret && (ret.indexOf('{') == 0)) {");

        src.append("return JSON.parse(ret);");

        src.append("};");

        src.append("return ret;");

        src.append("};");



        // Java calls this through JsInvoker.callNative and passes the id as a string. JavaScript
        // object keys are strings, so mdcallbacks['100'] finds the function stored under 100. The
        // entry is not removed, so the same callback can run more than once, and an unknown id is
        // ignored.
        src.append("m.callByMDNativie = function(guid, ret, err) {");

        src.append("var callback = mdcallbacks[guid];");

        src.append("if (callback) {");

        src.append("callback(paseJson(ret), paseJson(err));");

        src.append("}");

        src.append("};");



        // Lets Java add or overwrite any property on md, with the value parsed the same way as a
        // reply.
        src.append("m.setmdpinfo = function(property, ret) {");

        src.append("m[property] = paseJson(ret);");

        src.append("};");

        Context context = MDApplication.getContext();
        ConfigInfo configInfo = MDConfigLoad.loadConfigInfo(context);
        // App fields fall back to fixed defaults when the config has no appInfo. String values go
        // inside single quotes, while screen sizes, bar heights and statusBarAppearance are
        // written unquoted, so they arrive as JavaScript literals rather than strings.
        src.append("m.appId='").append(configInfo.appInfo != null ? configInfo.appInfo.id :  "loader").append("';");
        src.append("m.appName='").append(configInfo.appInfo != null ? configInfo.appInfo.appName :  "loader").append("';");
        src.append("m.appVersion='").append(configInfo.appInfo != null ? configInfo.appInfo.version :  "1.0.0").append("';");
        src.append("m.releaseTime='").append(configInfo.appInfo != null ? configInfo.appInfo.releaseTime :  "").append("';");
        src.append("m.systemType='").append("android").append("';");
        src.append("m.systemVersion='").append(MDNativeUtils.getOsVersion()).append("';");
        src.append("m.engineVersion='").append("2.0.9_20170120_01").append("';");
        src.append("m.deviceId='").append(MDNativeUtils.getUUIDString(context)).append("';");
        src.append("m.deviceModel='").append(MDNativeUtils.getMoblileType()).append("';");
        src.append("m.operator='").append(MDNativeUtils.getOperator(context)).append("';");
        src.append("m.connectionType='").append(MDNativeUtils.getConnectionType(context)).append("';");
        src.append("m.screenWidth=").append(MDNativeUtils.getScreenWidth(context)).append(";");
        src.append("m.screenHeight=").append(MDNativeUtils.getScreenHeight(context)).append(";");
        // Both bar heights are fixed values here, not measured from the device.
        src.append("m.statusBarHeight=").append(20).append(";");
        src.append("m.navBarHeight=").append(50).append(";");
        src.append("m.statusBarAppearance=").append(configInfo.appSetting.statusBarAppearance).append(";");

        // Every wrapper passes its arguments object unchanged to mdp under the 'md' module, so the
        // one-or-two-argument rule applies to each API.
        src.append("m.setScreenOrientation=function(){return m.mdp('md','setScreenOrientation',arguments)};");
        src.append("m.openWin=function(){return m.mdp('md','openWin',arguments)};");
        src.append("m.closeWin=function(){return m.mdp('md','closeWin',arguments)};");
        src.append("m.closeToWin=function(){return m.mdp('md','closeToWin',arguments)};");
        src.append("m.setWinAttr=function(){return m.mdp('md','setWinAttr',arguments)};");
        src.append("m.addEventListener=function(){return m.mdp('md','addEventListener',arguments)};");
        src.append("m.sendEvent=function(){return m.mdp('md','sendEvent',arguments)};");
        src.append("m.removeEventListener=function(){return m.mdp('md','removeEventListener',arguments)};");
        src.append("m.getEventList=function(){return m.mdp('md','getEventList',arguments)};");
        src.append("m.openFrame=function(){return m.mdp('md','openFrame',arguments)};");
        src.append("m.toast=function(){return m.mdp('md','toast',arguments)};");
        src.append("m.bringFrameToFront=function(){return m.mdp('md','bringFrameToFront',arguments)};");
        src.append("m.sendFrameToBack=function(){return m.mdp('md','sendFrameToBack',arguments)};");
        src.append("m.closeFrame=function(){return m.mdp('md','closeFrame',arguments)};");
        src.append("m.setFrameAttr=function(){return m.mdp('md','setFrameAttr',arguments)};");
        src.append("m.doFrameAnimation=function(){return m.mdp('md','doFrameAnimation',arguments)};");
        src.append("m.openFrameGroup=function(){return m.mdp('md','openFrameGroup',arguments)};");
        src.append("m.closeFrameGroup=function(){return m.mdp('md','closeFrameGroup',arguments)};");
        src.append("m.setFrameGroupAttr=function(){return m.mdp('md','setFrameGroupAttr',arguments)};");
        src.append("m.setFrameGroupIndex=function(){return m.mdp('md','setFrameGroupIndex',arguments)};");
        src.append("m.alert=function(){return m.mdp('md','alert',arguments)};");
        src.append("m.confirm=function(){return m.mdp('md','confirm',arguments)};");
        src.append("m.prompt=function(){return m.mdp('md','prompt',arguments)};");
        src.append("m.actionSheet=function(){return m.mdp('md','actionSheet',arguments)};");
        src.append("m.showProgress=function(){return m.mdp('md','showProgress',arguments)};");
        src.append("m.hideProgress=function(){return m.mdp('md','hideProgress',arguments)};");
        src.append("m.openPicker=function(){return m.mdp('md','openPicker',arguments)};");
        src.append("m.ajax=function(){return m.mdp('md','ajax',arguments)};");
        src.append("m.cancelAjax=function(){return m.mdp('md','cancelAjax',arguments)};");
        src.append("m.download=function(){return m.mdp('md','download',arguments)};");
        src.append("m.cancelDownload=function(){return m.mdp('md','cancelDownload',arguments)};");
        src.append("m.removeLaunchView=function(){return m.mdp('md','removeLaunchView',arguments)};");
        src.append("m.execScript=function(){return m.mdp('md','execScript',arguments)};");
        src.append("m.sendLocalNotification=function(){return m.mdp('md','sendLocalNotification',arguments)};");
        src.append("m.cancelLocalNotification=function(){return m.mdp('md','cancelLocalNotification',arguments)};");
        src.append("m.setPrefs=function(){return m.mdp('md','setPrefs',arguments)};");
        // getPrefs is the only wrapper that passes isStr true, so a stored value starting with '{'
        // comes back as the raw string, not a parsed object.
        src.append("m.getPrefs=function(){return m.mdp('md','getPrefs',arguments,true)};");
        src.append("m.removePrefs=function(){return m.mdp('md','removePrefs',arguments)};");
        src.append("m.openDatabase=function(){return m.mdp('md','openDatabase',arguments)};");
        src.append("m.closeDatabase=function(){return m.mdp('md','closeDatabase',arguments)};");
        src.append("m.executeSql=function(){return m.mdp('md','executeSql',arguments)};");
        src.append("m.transaction=function(){return m.mdp('md','transaction',arguments)};");
        src.append("m.selectSql=function(){return m.mdp('md','selectSql',arguments)};");
        src.append("m.startLocation=function(){return m.mdp('md','startLocation',arguments)};");
        src.append("m.stopLocation=function(){return m.mdp('md','stopLocation',arguments)};");
        src.append("m.getAddress=function(){return m.mdp('md','getAddress',arguments)};");
        src.append("m.call=function(){return m.mdp('md','call',arguments)};");
        src.append("m.sms=function(){return m.mdp('md','sms',arguments)};");
        src.append("m.mail=function(){return m.mdp('md','mail',arguments)};");
        src.append("m.getSchemeURLRealPath=function(){return m.mdp('md','getSchemeURLRealPath',arguments)};");
        src.append("m.setStatusBarStyle=function(){return m.mdp('md','setStatusBarStyle',arguments)};");
        src.append("m.installApp=function(){return m.mdp('md','installApp',arguments)};");
        src.append("m.openApp=function(){return m.mdp('md','openApp',arguments)},");
        src.append("m.appIsInstalled=function(){return m.mdp('md','appIsInstalled',arguments)};");
        src.append("m.rebootApp=function(){return m.mdp('md','rebootApp',arguments)};");
        src.append("m.getMedia=function(){return m.mdp('md','getMedia',arguments)};");
        src.append("m.saveMediaToAlbum=function(){return m.mdp('md','saveMediaToAlbum',arguments)};");
        src.append("m.startRecord=function(){return m.mdp('md','startRecord',arguments)};");
        src.append("m.stopRecord=function(){return m.mdp('md','stopRecord',arguments)};");
        src.append("m.startPlay=function(){return m.mdp('md','startPlay',arguments)};");
        src.append("m.setPlayMode=function(){return m.mdp('md','setPlayMode',arguments)};");
        src.append("m.stopPlay=function(){return m.mdp('md','stopPlay',arguments)};");
        src.append("m.openVideo=function(){return m.mdp('md','openVideo',arguments)};");
        src.append("m.canGoBack=function(){return m.mdp('md','canGoBack',arguments)};");
        src.append("m.goBack=function(){return m.mdp('md','goBack',arguments)};");
        src.append("m.canGoForward=function(){return m.mdp('md','canGoForward',arguments)};");
        src.append("m.goForward=function(){return m.mdp('md','goForward',arguments)};");
        src.append("m.getAppIcon=function(){return m.mdp('md','getAppIcon',arguments)};");
        src.append("m.startMethodTracing=function(){return m.mdp('md','startMethodTracing',arguments)};");
        src.append("m.stopMethodTracing=function(){return m.mdp('md','stopMethodTracing',arguments)};");
        src.append("m.setAppIconBadge=function(){return m.mdp('md','setAppIconBadge',arguments)};");
        src.append("m.setBrightness=function(){return m.mdp('md','setBrightness',arguments)};");

        // Publishing m as window.md makes the API reachable as md.* and gives the CALL_BY_NATIVE
        // and SET_PINFO names in JsInvoker their target.
        src.append("window.md = m;");

        src.append("})(window)");

        bootstrapScript = src.toString();
    }
}
