/*
 * Handles WebView browser callbacks for MDWebview pages: debug console logging, a prompt-based
 * native bridge, progress forwarding and geolocation permission. A prompt whose text starts with
 * md_onJsPrompt carries a JSON call. The call is resolved through the view's ModuleManager and
 * answered through the prompt result, which gives pages a synchronous route to native methods
 * alongside mdDispatcher.
 */
package app.hybrid;

import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MDChromeClient extends WebChromeClient {
    public static final String PROMPT_PREFIX = "md_onJsPrompt";


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logging happens only when PATH_REALSE is false. The widget URL prefix is stripped from
        // the source, so logs show the path relative to it.
        if (!MDConstants.PATH_REALSE) {
            StringBuilder log = new StringBuilder();
            log.append("message:").append(consoleMessage.message());
            log.append(",lineNumber:").append(consoleMessage.lineNumber());
            log.append(",sourceId:");
            String sourceId = consoleMessage.sourceId();
            if (!TextUtils.isEmpty(sourceId) && sourceId.startsWith(MDWebPathUtil.URL_PATH_WIDGET)) {
                log.append(sourceId.substring(MDWebPathUtil.URL_PATH_WIDGET.length()));
            } else {
                log.append(sourceId);
            }

            log.append(",Level:");
            log.append(consoleMessage.messageLevel().toString());
            Logger.log(log.toString());
        }
        // true抑制默认输出到控制台
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Any prompt without the prefix, or from a view that is not an MDWebview, gets the default
        // handling.
        if (!TextUtils.isEmpty(message) && message.startsWith(PROMPT_PREFIX) && (view instanceof MDWebview)) {
            return handlePrompt(message, view, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private boolean handlePrompt(final String message, final WebView view, JsPromptResult result) {
        // The rest of the message must be a JSON object with navObj, navMethod, param and callback
        // keys. optString yields an empty string for a missing key.
        String json = message.substring(PROMPT_PREFIX.length());

        try {
            JSONObject jsonObject = new JSONObject(json);
            String navObj = jsonObject.optString("navObj");
            String navMethod = jsonObject.optString("navMethod");
            Object rawParam = jsonObject.opt("param");
            String param = null;
            // param stays null only when the key is absent. An object is re-serialized, and any
            // other value, including a JSON null, is passed as its string form: 5 becomes "5" and
            // null becomes "null".
            if(rawParam != null){
                if(rawParam instanceof JSONObject){
                    param = jsonObject.getJSONObject("param").toString();
                }else {
                    param = rawParam.toString();
                }
            }
            final String callBackId = jsonObject.optString("callback");

            ModuleManager moduleManager = ((MDWebview)view).getMdModleManager();
            // Only a public method taking two Strings is found. When none exists, nothing is
            // invoked.
            Method method = moduleManager.findMethod(navObj,navMethod);
            if(method != null){
                Class<?> returnType = moduleManager.returnTypeOf(method);
                // A String return value is confirmed, so it becomes what the page's prompt() call
                // returns. Other methods run only for their side effects. Either way the call runs
                // synchronously inside this callback.
                if(String.class.equals(returnType)){
                    result.confirm((String) moduleManager.invokeMethod(navObj,method,param,callBackId));
                }else {
                    moduleManager.invokeMethod(navObj,method,param,callBackId);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on every path, including bad JSON and unknown methods, so an unconfirmed prompt
        // still completes. Returning true keeps WebView from showing a dialog.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    /**
     * Assumes this client is set only on MDWebview instances, since the view is cast without a
     * check.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((MDWebview) view).setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // Grants geolocation to every origin without asking. retain false means the grant is not
        // remembered, so this runs again on later requests.
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

}
