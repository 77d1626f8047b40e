/*
 * Base fragment for one hybrid window, connecting it to the activity's MDFragmentManager for
 * opening, closing and finding windows. After the activity is created it sets up the background,
 * the no-op animation and the swipe-back layout, and takes the manager from the host activity. The
 * shared mLocking flag swaps the normal transition for that no-op animation while a swipe-back
 * close runs. Show/hide state is tracked through onResume and onHiddenChanged, and subclasses
 * override hooks such as onBackPressedSupport and handleViewDisapper.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.hybrid.Submitter;
import app.hybrid.WebViewCleaner;

public class MDFragment extends BaseFragment implements ISwipeBackFragment {
	protected MDFragmentManager mdFragmentManager;
	private SwipeBackLayout mSwipeBackLayout;
	private Animation mNoAnim;
	/**
	 * One flag backs ismLocking, isLocking, setmLocking and setLockable; onCreateAnimation reads
	 * it.
	 */
	public boolean mLocking = false;
	/**
	 * Starts at RESULT_CANCELED, 0, and nothing shown here changes it.
	 */
	private int mRequestCode = RESULT_CANCELED;
	private int mResultCode = RESULT_CANCELED;
	private Bundle mResultBundle;
	private Bundle mNewBundle;
	private Submitter submit = null;


	/**
	 * Same values as Android's Activity RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;

	public static final int STANDARD = 0;
	public static final int SINGLETOP = 1;
	public static final int SINGLETASK = 2;


	protected boolean fragmentIsShow = false;

	/**
	 * Limits launch-mode arguments to the three constants at source level only; at runtime any int
	 * passes.
	 */
	@IntDef(value = {STANDARD, SINGLETOP, SINGLETASK})
	@Retention(RetentionPolicy.SOURCE)
	public @interface LaunchMode {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			// A clickable root view takes touch events itself instead of letting them pass to
			// views beneath it.
			view.setClickable(true);
		}

		initFragmentBackground(view);
		onFragmentCreate();

		if (view != null) {
			view.setClickable(true);
		}

		// mActivity comes from BaseFragment; the manager is null until this runs, so calls that
		// use it need the activity to have been created.
		mdFragmentManager = mActivity.getMdFragmentManager();

		// submit stays null when the host does not implement Submitter.
		if (getActivity() instanceof Submitter) {
			submit = (Submitter) getActivity();
		}
	}

	/**
	 * @param contentView
	 * @return 添加Swipeback layout 层
	 */
	protected View attachToSwipeBack(View contentView) {
		mSwipeBackLayout.attachToFragment(this, contentView);
		return mSwipeBackLayout;
	}


	/**
	 * Until this runs, mSwipeBackLayout is null, so attachToSwipeBack and setSwipeBackEnable need
	 * it to have run first.
	 */
	private void onFragmentCreate() {
		mNoAnim = AnimationUtils.loadAnimation(getActivity(), MDResourcesUtil.getResAnimID("loading_no_anim"));
		mSwipeBackLayout = new SwipeBackLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSwipeBackLayout.setLayoutParams(params);
	}

    @Override
    @Nullable
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While locked, any transition uses the no-op animation loaded in onFragmentCreate.
        if (isLocking()) {//动画锁定
            return mNoAnim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

	/**
	 * Only a view with no background gets the theme's window background.
	 */
	protected void initFragmentBackground(View view) {
		if (view != null && view.getBackground() == null) {
			int defaultBg = getWindowBackground();
			view.setBackgroundResource(defaultBg);
		}
	}

	protected int getWindowBackground() {
		TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		// Gives 0 when the theme defines no window background resource.
		int background = a.getResourceId(0, 0);
		a.recycle();
		return background;
	}

	public boolean ismLocking() {
		return mLocking;
	}

	public void setmLocking(boolean mLocking) {
		this.mLocking = mLocking;
	}

	/**
	 * The lock is held across cache cleanup and the close, so transitions started in that span use
	 * the no-op animation.
	 */
	public void popForSwipeBack() {
		mLocking = true;
		remvoeMDBrowserCache();
		mdFragmentManager.closeCurrentWindow();
		mLocking = false;
	}

	/**
	 * 获取RequestCode
	 */
	public int getRequestCode() {
		return mRequestCode;
	}

	/**
	 * 获取ResultCode
	 */
	public int getResultCode() {
		return mResultCode;
	}

	/**
	 * 获取返回的bundle
	 */
	public Bundle getResultBundle() {
		return mResultBundle;
	}

	/**
	 * fragment返回结果时回调
	 */
	protected void onFragmentResult(int requestCode, int resultCode, Bundle resultBundle) {
	}


	/**
	 * Stores the code and bundle in fields, then writes them into the arguments bundle under
	 * "arg_result_code" and "arg_bundle" when arguments exist.
	 */
	public void setFramgentResult(int resultCode, Bundle bundle) {
		this.mResultCode = resultCode;
		this.mResultBundle = bundle;

		Bundle arguments = getArguments();
		Bundle args = arguments != null ? arguments : new Bundle();

		args.putInt("arg_result_code", mResultCode);
		args.putBundle("arg_bundle", mResultBundle);
	}

	/**
	 * 处理回退事件
	 *
	 * @return
	 */
	public boolean onBackPressedSupport() {
		// The default false lets MDActivity run its own back handling.
		return false;
	}

	//Fragment的Hidden改变时回调
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Keeps fragmentIsShow in step with show/hide transactions; onResume covers the case where
		// the fragment becomes visible without one.
		if (hidden) {
			onHidden();
		} else {
			onFragmentShow();
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public ISwipeBackFragment getPreFragment() {
		List<Fragment> fragmentList = getFragmentManager().getFragments();
		// With no list or only one fragment there is nothing behind this one.
		if (fragmentList == null || fragmentList.size() <= 1) {
			return null;
		}

		// Walks backward from this fragment's index to the nearest earlier fragment that has a
		// view. For [A, B without a view, this], A is returned. If this fragment is not in the
		// list, the start is -2 and the result is null.
		for (int i = fragmentList.indexOf(this) - 1; i >= 0; i--) {
			Fragment fragment = fragmentList.get(i);
			if (fragment != null && fragment.getView() != null) {
				return (ISwipeBackFragment) fragment;
			}
		}

		return null;
	}

	@Override
	public boolean isLocking() {
		return mLocking;
	}

	@Override
	public void setLockable(boolean lockable) {
		this.mLocking = lockable;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}


	/**
	 * 在生命周期内查找FragmentWindow
	 *
	 * @param windowName
	 * @return
	 */
	public MDFragment findFragment(String windowName) {
		return mdFragmentManager.findWindowFragment(windowName);
	}

	/**
	 * 新的Bundle
	 *
	 * @param newBundle
	 */
	public void putNewbundle(Bundle newBundle) {
		this.mNewBundle = newBundle;
	}


	public Bundle getNewBundle() {
		return this.mNewBundle;
	}

	/**
	 * 接收新的Bundle
	 *
	 * @param newBundle
	 */
	protected void onNewBundle(Bundle newBundle) {

	}


	/**
	 * 跳转函数, 关闭当前互动视图, 返回上一页
	 */
	public void pop() {
		mdFragmentManager.back();
	}

	/***********************启动模式*******************************/
	public void popTo(String topWindow) {

	}

	/**
	 * 跳转新页面
	 */
	public void openWindow(WindowParam windowParam) {
		// The window animation is recorded in a static field that the transaction code can read;
		// openWindow and the one-argument startWindow behave the same.
		MDAnimation.currentWindowAnimation = windowParam.animation;
		startWindow(windowParam, STANDARD);
	}

	public void startWindow(WindowParam windowParam) {
		MDAnimation.currentWindowAnimation = windowParam.animation;
		startWindow(windowParam, STANDARD);
	}

	/**
	 * 实际的代码在MDFragmentManager中
	 *
	 * @param windowParam
	 * @param launchMode
	 */
	public void startWindow(WindowParam windowParam, @LaunchMode int launchMode) {
		// The second argument is always 0 for calls from here.
		mdFragmentManager.dispathcTranscation(windowParam, 0, launchMode);
	}

	public void startWindowForResult(WindowParam windowParam) {

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// When orientation handling is on and the current top window has a mapped orientation,
		// that value is submitted to the activity.
		if (MDConstants.ORIENTATION && MDConstants.orientationMap.containsKey(mdFragmentManager.getTopWindowName())) {
			submit.submit(MDConstants.orientationMap.get(mdFragmentManager.getTopWindowName()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the manager's top window is marked shown on resume; other resumed fragments keep
		// their state.
		if (isTopFragment()) {
			onFragmentShow();
		}
	}

	private boolean isTopFragment() {
		return mActivity.getMdFragmentManager().getTopWindowFragment() == this;
	}

	@Override
	public void onPause() {
		super.onPause();
		hideSoftInput();
	}

	protected void onFragmentShow() {
		fragmentIsShow = true;
	}

	protected void onHidden() {
		fragmentIsShow = false;
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
        // The state is set to hidden only when the window's whole soft-input mode value equals the
        // unspecified state; any other mode is left alone.
        if(mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
	}


	protected void remvoeMDBrowserCache() {
		// 清理当前窗口对应的MDBrowser缓存
		WebViewCleaner.removeCache(getTag());

		handleViewDisapper();
	}

	protected void handleViewDisapper() {

	}
}
