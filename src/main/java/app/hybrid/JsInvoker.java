/*
 * Turns native results into JavaScript calls and evaluates them in an MDWebview. buildCall quotes
 * and escapes each argument through buildArgs and escapeJs, producing text such as
 * md.callByMDNativie('100','x',null). The call methods then evaluate that text on the current
 * thread, on the UI thread, or after a delay through the shared handler. callFunction, callNative
 * and the OnUiThread variants wrap the call in setTimeout(...,0), so it runs after the currently
 * executing script rather than nested inside it.
 */
package app.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDBufferUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

public class JsInvoker {
    public static final String CALL_BY_NATIVE = "md.callByMDNativie";
    public static final String SET_PINFO = "md.setmdpinfo";

    /**
     * Created without a Looper, so it binds to the looper of the thread that first loads this
     * class. That thread must have a looper, and delayed scripts run on it.
     */
    private static final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JsTask task = (JsTask) msg.obj;
            evaluateScript(task.webview, task.script);
        }
    };

    private static final String wrapTimeout(String script){
        return "setTimeout(function(){" + script + "},0)";
    }

    @SuppressLint("NewApi")
    public static void evaluateScript(MDWebview webview, String script){
        // evaluateJavascript exists from KitKat on, and its result is discarded because the
        // callback is null. Older versions fall back to a javascript: URL. Neither branch switches
        // threads, so callers off the UI thread should use the OnUiThread variants.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webview.evaluateJavascript(script,null);
        }else{
            webview.loadUrl("javascript:" + script);
        }
    }

    /**
     * Requires the webview's context to be an Activity, because of the cast.
     */
    public static void evaluateOnUiThread(final MDWebview webview, final String script) {
        ((Activity) webview.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateScript(webview, wrapTimeout(script));
            }
        });
    }

    /**
     * The script is not wrapped in setTimeout. It runs on the handler's thread after delay
     * milliseconds.
     */
    public static void evaluateDelayed(MDWebview webview, String script, long delay) {
        Message message = Message.obtain();
        message.obj = new JsTask(webview, script);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Arguments map by position onto md.callByMDNativie(guid, ret, err).
     */
    public static void callNative(MDWebview webview, String... arguments) {
        callFunction(webview, CALL_BY_NATIVE, arguments);
    }

    public static void callNativeOnUiThread(MDWebview webview, String... arguments) {
        callFunctionOnUiThread(webview, CALL_BY_NATIVE, arguments);
    }

    /**
     * Unlike callFunction, this call is not deferred by setTimeout.
     */
    public static void setPInfo(MDWebview webview, String... arguments) {
        evaluateScript(webview, buildCall(SET_PINFO, arguments));
    }

    public static void callFunction(MDWebview webview, String function, String... arguments) {
        evaluateScript(webview, wrapTimeout(buildCall(function, arguments)));
    }

    public static void callFunctionOnUiThread(final MDWebview webview, String function, String... arguments) {
        evaluateOnUiThread(webview, buildCall(function, arguments));
    }

    /**
     * For example, buildCall("f", "a", null) yields f('a',null), and a null arguments array yields
     * f().
     */
    public static String buildCall(String function, String... arguments) {
        String args = buildArgs(arguments);
        StringBuilder jsBuilder = MDBufferUtil.getThreadSafeStringBuilder();
        return jsBuilder.append(function).append("(").append(args).append(")").toString();
    }

    public static String buildArgs(String... arguments) {
        StringBuilder result = MDBufferUtil.getThreadSafeStringBuilder();

        // A null array gives an empty list. A null element becomes the bare literal null, and
        // every other element becomes a single-quoted escaped string. Elements are
        // comma-separated, with no comma after the last.
        if (arguments != null) {
            int last = arguments.length - 1;
            int i = 0;

            for(int length = arguments.length; i < length; ++i) {
                String arg = arguments[i];
                if (arg == null) {
                    result.append("null");
                } else if (arg instanceof String) {
                    result.append("'");
                    result.append(escapeJs(arg));
                    result.append("'");
                }

                if (i < last) {
                    result.append(',');
                }
            }
        }
        return result.toString();
    }

    public static String escapeJs(String value) {
        if (!TextUtils.isEmpty(value)) {
            StringBuilder b = new StringBuilder();
            char[] chars = value.toCharArray();
            int length = chars.length;

            for(int i = 0; i < length; ++i) {
                char c = chars[i];
                switch(c) {
                    case '\b':
                        b.append("\\b");
                        break;
                    case '\t':
                        b.append("\\t");
                        break;
                    case '\n':
                        b.append("\\n");
                        break;
                    case '\f':
                        b.append("\\f");
                        break;
                    case '\r':
                        b.append("\\r");
                        break;
                    case '"':
                    case '\'':
                    case '/':
                    case '\\':
                        b.append('\\').append(c);
                        break;
                    default:
                        if (c <= 31) {
                            b.append(String.format("\\u%04x", (int)c));
                        } else {
                            b.append(c);
                        }
                }
            }

            value = b.toString();
        }

        return value;
    }
}
