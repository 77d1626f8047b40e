/*
 * Holds the native modules a webview can call, keyed by name, and routes JavaScript calls to them.
 * attachWebView fills the map with JSBridge plus the modules listed in the config, then exposes an
 * MDDispatcher as mdDispatcher for the bootstrap script's m.mdp. MDChromeClient uses findMethod,
 * returnTypeOf and invokeMethod for its prompt route. Calls that yield a value synchronously run
 * on the calling thread and return it. The rest are posted to the UI thread and return null, which
 * requires the context to be an Activity.
 */
package app.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.INativieMethod;
import com.pelronor.hybird.md.engine.bridge.JSBridge;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.webview.MDDispatcher;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ModuleManager {
    private MDWebview webview;
    private Context context;

    //存储所有的模块对象，key：模块名
    private HashMap<String,MDModule> modules;

    public ModuleManager(Context ctx, MDWebview webview){
        this.context = ctx;
        this.webview = webview;
        modules = new HashMap<>();
    }

    /**
     * JSBridge is stored before the configured modules, so a configured module with the same name
     * replaces it.
     */
    public void attachWebView(final MDWebview webview){
        JSBridge module = new JSBridge(this.context,webview);
        modules.put(module.getModuleName(),module);
        loadModules(this.context,webview);

        if(webview instanceof WebView){
            // Registered under the name that m.mdp calls.
            webview.addJavascriptInterface(new MDDispatcher(){
                @Override
                @JavascriptInterface
                public String dispatch(String navObj, String navMethod, String param, String callback) {

                    // WebView invokes this on its JavaScript bridge thread, not the UI thread. An
                    // unknown module name returns null without logging, and the page sees null.
                    MDModule mdModule = modules.get(navObj);
                    String ret = null;
                    if(mdModule != null){
                        Logger.log("%s : %s.%s(%s)",webview.getName(),navObj,navMethod,param);
                        ret = dispatchNative(mdModule,navMethod,param,callback);
                    }
                    return ret;
                }
            },"mdDispatcher");
        }
    }

    public Class<?> returnTypeOf(Method method) {
        return method.getReturnType();
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose parameters are exactly
     * two Strings. A missing method is printed and yields null.
     */
    public Method findMethod(String modulename,String methodName){
        MDModule module = modules.get(modulename);
        if(module != null){
            try {
                return module.getClass().getMethod(methodName,String.class,String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The module is looked up again by name. Any reflection failure, including a name missing from
     * the map, is printed and returns null.
     */
    public Object invokeMethod(String moduleName, Method method,String param,String callbackId){
        MDModule module = modules.get(moduleName);
        Object retobj = null;
        try {
            retobj = method.invoke(module,param,callbackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retobj;
    }
    private String dispatchNative(final MDModule module, final String method,final String param,final String callbackId){
        String retValue = null;
        if(module instanceof INativieMethod){
            final INativieMethod nativeModule = (INativieMethod) module;
            // threadModel 1 runs the call on the bridge thread and returns its value to
            // JavaScript. Any other value posts it to the UI thread and discards the result, so
            // the page gets null and must rely on its callback id.
            int threadModel = nativeModule.threadModel(method);
            if (threadModel == 1) {
                retValue = nativeModule.callNative(method, param, callbackId);
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeModule.callNative(method, param, callbackId);
                    }
                });
            }
        }else {
            try {
                // Other modules go through a MethodInvoker. A String-returning method runs
                // synchronously; any other is posted to the UI thread and null is returned. A
                // failure here, such as a null invoker, is printed and null is returned.
                final MethodInvoker invoker = module.getModuleExecuteInfo(method);
                if(invoker.returnsString()){
                    retValue = invoker.invoke(module, param, callbackId);
                }else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invoker.invoke(module, param, callbackId);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retValue;
    }
    public void loadModules(Context context,MDWebview webview){
        MDModule module;
        // A module is skipped when its class name is empty, when the class or its (Context,
        // MDWebview) constructor is missing, or when construction throws. In the missing case
        // findConstructor returns null, and the resulting exception is caught. Modules are keyed
        // by their config name, and a later duplicate name replaces an earlier one.
        for(ModuleInfo info : MDConfigLoad.getModuleInfo(context)){
            String className = info.className;
            if(TextUtils.isEmpty(className)){
                continue;
            }

            try {
            	module = (MDModule) findConstructor(className).newInstance(context,webview);
            } catch (Exception e) {
            	module = null;
                e.printStackTrace();
            }
            if(module != null){
                modules.put(info.name,module);
            }
        }
    }

    /**
     * Returns the map itself, so changes made through it affect dispatch.
     */
    public HashMap<String,MDModule> getModules(){
    	return modules;
    }

    /**
     * Only a public constructor whose parameters are exactly (Context, MDWebview) qualifies. Any
     * failure is printed and yields null.
     */
    private Constructor<?> findConstructor(String className) {
        Constructor<?> constructor = null;
        try {
            Class<?> clazz = Class.forName(className);
            constructor = clazz.getConstructor(Context.class, MDWebview.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constructor;
    }
}
