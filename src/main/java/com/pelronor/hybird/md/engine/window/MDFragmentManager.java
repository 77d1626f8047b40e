/*
 * The manager keeps the stack of MDWindow fragments in one container of an activity. Stack order
 * is read from FragmentManager.getFragments, keeping only the added MDWindows, so the top window
 * is the last entry and the one below it is the second to last. Each window's fragment tag is its
 * name, which is also its back-stack entry name; that lets popBackStack(name, 0) return to a
 * window and discard the windows above it. The manager also gathers every webview of every window
 * (main page, frames, frame groups) to broadcast events, list listeners, or run a visitor over
 * them.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 窗口栈: 每个窗口(MDWindow)以窗口名为tag加入activity的容器, 并以窗口名入回退栈
 */
public class MDFragmentManager {
	private FragmentManager fragmentManager;
	private int containerViewId;

	public MDFragmentManager(MDActivity activity, int containerViewId) {
		this.fragmentManager = activity.getSupportFragmentManager();
		this.containerViewId = containerViewId;
	}

	/**
	 * 打开窗口, 已打开的同名窗口则回到该窗口
	 */
	public void dispathcTranscation(WindowParam param, int requestCode, @MDFragment.LaunchMode int launchMode) {
		// When a window of that name is already open, the call only pops back to it, and the other
		// fields of param are not used.
		if (findWindowFragment(param.name) != null) {
			popTo(param);
			return;
		}
		MDWindow top = getTopWindowFragment();
		MDWindow window = new MDWindow();
		Bundle args = new Bundle();
		args.putParcelable("WindowParam", param);
		// Only the first window in the container is marked as root.
		args.putBoolean("isroot", top == null);
		window.setArguments(args);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (top != null) {
			// The old top is hidden, not removed, so its view and webviews stay alive and it
			// remains in getWindows.
			ft.hide(top);
		}
		ft.add(containerViewId, window, param.name);
		ft.addToBackStack(param.name);
		// 页面可能在后台(状态已保存)时打开窗口
		ft.commitAllowingStateLoss();
	}

	/**
	 * 关闭顶层窗口, 回到下一层窗口
	 */
	public void back() {
		MDWindow pre = getPreWindowFragment();
		if (pre != null) {
			// 连同已关闭的中间窗口的回退记录一起弹出
			fragmentManager.popBackStack(pre.getTag(), 0);
		}
	}

	/**
	 * 关闭窗口, 无名称时关闭顶层窗口
	 */
	public void close(WindowParam param) {
		// A null param, an empty name or the top window's name all close the top window the same
		// way as back.
		if (param == null || TextUtils.isEmpty(param.name) || param.name.equals(getTopWindowName())) {
			back();
			return;
		}
		MDWindow window = findWindowFragment(param.name);
		// An unknown name closes nothing.
		if (window != null) {
			// 非顶层窗口: 直接移除(已隐藏, 不做动画), 它的回退记录在回退到下层窗口时弹出
			window.setLockable(true);
			fragmentManager.beginTransaction().remove(window).commitAllowingStateLoss();
		}
	}

	/**
	 * 侧滑返回时关闭当前窗口, 立即执行以便动画锁定生效
	 */
	public void closeCurrentWindow() {
		MDWindow pre = getPreWindowFragment();
		if (pre != null) {
			// With a single window nothing is popped.
			fragmentManager.popBackStackImmediate(pre.getTag(), 0);
		}
	}

	/**
	 * 回到指定窗口, 关闭它上面的所有窗口
	 */
	public void popTo(WindowParam param) {
		if (param != null && findWindowFragment(param.name) != null) {
			// Flag 0 keeps the named window itself and removes only the windows above it; a null
			// param or unknown name does nothing.
			fragmentManager.popBackStack(param.name, 0);
		}
	}

	/**
	 * 栈中打开着的窗口, 由下到上
	 */
	private List<MDWindow> getWindows() {
		List<MDWindow> windows = new ArrayList<>();
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				// Fragments already removed are skipped by the isAdded check, so closed windows
				// drop out of the stack at once.
				if (fragment instanceof MDWindow && fragment.isAdded()) {
					windows.add((MDWindow) fragment);
				}
			}
		}
		return windows;
	}

	public MDWindow findWindowFragment(String windowName) {
		for (MDWindow window : getWindows()) {
			if (TextUtils.equals(windowName, window.getTag())) {
				return window;
			}
		}
		return null;
	}

	public MDWindow getTopWindowFragment() {
		List<MDWindow> windows = getWindows();
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}

	public String getTopWindowName() {
		MDWindow top = getTopWindowFragment();
		return top != null ? top.getTag() : null;
	}

	/**
	 * 顶层窗口下面的窗口
	 */
	public MDWindow getPreWindowFragment() {
		List<MDWindow> windows = getWindows();
		// This returns null when only one window is open, which is what makes back and
		// closeCurrentWindow do nothing then.
		return windows.size() < 2 ? null : windows.get(windows.size() - 2);
	}

	/**
	 * 所有窗口的webview: 主webview, frame, frameGroup中的页面
	 */
	private List<MDWebview> getAllWebviews() {
		List<MDWebview> webviews = new ArrayList<>();
		for (MDWindow window : getWindows()) {
			// A window's main webview is included only when its main browser exists.
			if (window.getMainMDBrowser() != null) {
				webviews.add(window.getMainWebview());
			}
			addWebviews(webviews, window.getFrames());
			HashMap<String, HashMap<String, MDBrowser>> frameGroups = window.getFrameGroups();
			if (frameGroups != null) {
				for (HashMap<String, MDBrowser> group : frameGroups.values()) {
					addWebviews(webviews, group);
				}
			}
		}
		return webviews;
	}

	private void addWebviews(List<MDWebview> webviews, HashMap<String, MDBrowser> browsers) {
		if (browsers != null) {
			for (MDBrowser browser : browsers.values()) {
				// frameGroup 的页面也在 frames 中, 只加一次
				if (!webviews.contains(browser.getMdWebview())) {
					webviews.add(browser.getMdWebview());
				}
			}
		}
	}

	/**
	 * 事件分发给所有监听该事件的webview
	 */
	public void dispatchEvent(String event, String data) {
		for (MDWebview webview : getAllWebviews()) {
			HashMap<String, CallbackInfo> events = webview.getEvents();
			if (events != null && events.containsKey(event)) {
				CallbackInfo info = events.get(event);
				// The data is written into the stored CallbackInfo, so it stays on that listener
				// until the next dispatch of the same event overwrites it.
				info.data = data;
				webview.executeCallback(info);
			}
		}
	}

	/**
	 * 监听该事件的webview名称列表(json数组), frameName 不为空时只查该名称的webview
	 */
	public String getEnentListeners(String event, String frameName) {
		JSONArray names = new JSONArray();
		for (MDWebview webview : getAllWebviews()) {
			// With a frame name given, only webviews of exactly that name are checked; with no
			// matches the result is "[]".
			if (!TextUtils.isEmpty(frameName) && !frameName.equals(webview.getName())) {
				continue;
			}
			HashMap<String, CallbackInfo> events = webview.getEvents();
			if (events != null && events.containsKey(event)) {
				names.put(webview.getName());
			}
		}
		return names.toString();
	}

	public void dispatchAllWebView(Object param, IDispatchWebView dispatcher) {
		for (MDWebview webview : getAllWebviews()) {
			// The dispatcher is called once per webview, in the same window order and without
			// duplicate frames.
			dispatcher.dispatch(param, webview);
		}
	}

	public interface IDispatchWebView {
		void dispatch(Object param, MDWebview webview);
	}
}
