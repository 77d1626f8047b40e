/*
 * The interface is the contract for a window that can be swiped back: its SwipeBackLayout, the
 * window beneath it, and switches for locking and for the gesture.
 */
package com.pelronor.hybird.md.engine.window;

import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

/**
 * 可侧滑返回的窗口
 */
public interface ISwipeBackFragment {

	SwipeBackLayout getSwipeBackLayout();

	/**
	 * 下面一层的窗口, 侧滑时显示
	 */
	ISwipeBackFragment getPreFragment();

	boolean isLocking();

	void setLockable(boolean lockable);

	void setSwipeBackEnable(boolean enable);
}
