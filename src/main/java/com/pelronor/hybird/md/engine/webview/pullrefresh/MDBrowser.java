/*
 * The layout holds at most one MDWebview, sized to fill it. Adding another webview first removes
 * the current one from the layout, and getMdWebview returns whichever was added last.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * 承载window或frame的MDWebview
 */
public class MDBrowser extends FrameLayout {
    private MDWebview mdWebview;

    public MDBrowser(Context context) {
        super(context);
    }

    public void addMdWebview(MDWebview webview) {
        if (mdWebview != null) {
            removeView(mdWebview);
        }
        mdWebview = webview;
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }
}
