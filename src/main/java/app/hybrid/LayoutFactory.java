/*
 * Creates transparent FrameLayouts carrying plain ViewGroup layout params; the match-parent
 * variant fills its parent in both directions by delegating to the sized builder.
 */
package app.hybrid;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LayoutFactory {
	
	public static FrameLayout createFrameLayout(Context context, int width, int height) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height) );
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		return frameLayout;
	}
	
	
	public static FrameLayout createMatchParentLayout(Context context) {
		return createFrameLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
}
