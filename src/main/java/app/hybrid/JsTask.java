/*
 * Pairs a webview with a script so evaluateDelayed can send both in one Message.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.webview.MDWebview;

public class JsTask {
    public MDWebview webview;
    public String script;
    public JsTask(MDWebview webview, String script){
        this.webview = webview;
        this.script = script;
    }
}
