/*
 * The layout wraps a fragment's content view and lets ViewDragHelper drag it to the right, but
 * only from the left edge. attachToFragment has to run before any drag, because the callbacks use
 * mFragment and mContentView. When a drag is captured, the view of the window below is made
 * visible. On release the content settles either fully off-screen or back to 0, and when the
 * motion goes idle the layout either posts popForSwipeBack or hides the lower view again.
 */
package com.pelronor.hybird.md.engine.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.window.ISwipeBackFragment;
import com.pelronor.hybird.md.engine.window.MDFragment;

/**
 * 窗口侧滑返回: 从左边缘拖动超过一半宽度时关闭窗口
 */
public class SwipeBackLayout extends FrameLayout {
	private ViewDragHelper mHelper;
	private MDFragment mFragment;
	private View mContentView;
	private View mPreView;// 拖动时露出的下层窗口
	private boolean mEnable = true;

	public SwipeBackLayout(Context context) {
		super(context);
		mHelper = ViewDragHelper.create(this, new DragCallback());
		mHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public void attachToFragment(MDFragment fragment, View contentView) {
		mFragment = fragment;
		mContentView = contentView;
		addView(contentView);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the gesture is disabled, touches pass through to the children untouched.
		return mEnable && mHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return super.onTouchEvent(event);
		}
		mHelper.processTouchEvent(event);
		// Returning true keeps the later events of the same gesture coming to this layout, so
		// ViewDragHelper sees the whole drag.
		return true;
	}

	@Override
	public void computeScroll() {
		// The settle animation advances one frame per call and asks for another frame until
		// ViewDragHelper reports that it is done.
		if (mHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return false;// 只响应边缘拖动
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			// The content view is captured whatever child sits under the finger, which is why
			// tryCaptureView can refuse every direct capture.
			mHelper.captureChildView(mContentView, pointerId);
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			ISwipeBackFragment pre = mFragment.getPreFragment();
			if (pre != null) {
				mPreView = ((Fragment) pre).getView();
				mPreView.setVisibility(VISIBLE);
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return child.getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Left is clamped to the range 0 to width, so the view cannot move left of its home;
			// e.g. width 1080 and left -20 gives 0, and left 1200 gives 1080.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			// Only the position counts, not the fling speed: with width 1080, a release at left
			// 600 settles to 1080 (closing), and one at 500 springs back to 0.
			mHelper.settleCapturedViewAt(releasedChild.getLeft() > width / 2 ? width : 0, 0);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state != ViewDragHelper.STATE_IDLE) {
				return;
			}
			// A view that settled at full width has been swiped out.
			if (mContentView.getLeft() >= mContentView.getWidth()) {
				// 滑出后关闭窗口, 不在绘制过程中移除view
				post(new Runnable() {
					@Override
					public void run() {
						mFragment.popForSwipeBack();
					}
				});
			} else if (mPreView != null) {
				// 回弹, 下层窗口重新隐藏
				mPreView.setVisibility(GONE);
			}
			// The reference is dropped so the next drag looks up the window below afresh.
			mPreView = null;
		}
	}
}
