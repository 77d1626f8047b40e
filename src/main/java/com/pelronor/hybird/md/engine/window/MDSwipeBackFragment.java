/*
 * The class extends MDFragment and creates a full-size SwipeBackLayout in onCreate. When
 * attachToSwipeBack is called, it places the content view inside that layout and returns the
 * layout as the view to use. getSwipeBackLayout and setSwipeBackEnable depend on onCreate having
 * run first.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

/**
 * 侧滑返回层在onCreate中创建, 子类在onCreate/onCreateView中即可使用
 */
public class MDSwipeBackFragment extends MDFragment {
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(getActivity());
		mSwipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected View attachToSwipeBack(View contentView) {
		mSwipeBackLayout.attachToFragment(this, contentView);
		return mSwipeBackLayout;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}
}
