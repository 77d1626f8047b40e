/*
 * Hosts the hybrid app's stacked web windows as fragments and turns system events into window
 * actions. onCreate builds the MDFragmentManager before anything that needs it, then reads launch
 * data from the intent. Data from a launch or a later intent is stored and pushed to the web views
 * through the manager, with a JavaScript callback for a matching web view. The back key closes the
 * photo browser first, then the top window, then goes back in the root web view's history, and
 * finally exits after two presses. onDestroy destroys the root window's web views and ends the
 * process only after that exit path.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.AppInfoUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.hybrid.Analytics;
import app.hybrid.CallbackRegistry;
import app.hybrid.JsInvoker;
import app.hybrid.ToastUtil;
import app.hybrid.WebViewCleaner;
import app.hybrid.WebViewPool;

public abstract class MDActivity extends FragmentActivity {
	private MDFragmentManager mdFragmentManager;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first such press always shows the hint.
	 */
	private long exitTime = 0;
	/**
	 * Set only by the quick second back press that finishes the activity; onDestroy then calls
	 * System.exit.
	 */
	private boolean exit = false;
	private String schemeData = null; //scheme 入参

	//用来监听onActivityResult事件
	private HashSet<MDModule> onResultModuleLists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the manager is created, so it works only on the support FragmentManager's
		// restored fragments.
		handleSaveInstancState(savedInstanceState);
		mdFragmentManager = new MDFragmentManager(this, getContainerViewId());

		Analytics.init(this, "http://203.0.113.10:9089/md_count/index.php?/ums", AppInfoUtil.getMdAppKey(getApplicationContext()));
		Analytics.setDebugMode(false);
		Analytics.trackStart(this);
		Analytics.trackEnd(this);

        WebViewPool.getInstance().setActivity(this);

		//设置启动参数
		Intent intent = getIntent(); // 得到跳转到该 Activity 的 Intent 对象
        // The manager must already exist here, because setSchemeData(String) dispatches through
        // it.
        setSchemeData(intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setSchemeData(intent);
	}

    private void setSchemeData(Intent intent) {
        if(intent != null) {
            Uri uri = intent.getData(); // 得到 Uri 对象
            if(uri != null && "mdlife".equals(uri.getScheme())) {
                String input = uri.getSchemeSpecificPart();
                if(input.startsWith("//")) {
                    input = input.substring("//".length());
                }
                setSchemeData(input);
            }
        }
    }


	@Override
	public void onResume() {
		super.onResume();
		MDModlueUtil.setAppForeground(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MDModlueUtil.setAppForeground(false);
	}

	/**
	 * After a restore, walks the fragments from last to first, shows the first non-null one it
	 * meets and hides every other non-null one in a single transaction. For [A, null, B], B is
	 * shown and A is hidden.
	 */
	protected void handleSaveInstancState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if(fragments != null && fragments.size() > 0) {
				boolean showed = false;
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				for(int i = fragments.size() - 1; i >= 0; i--) {
					if(fragments.get(i) != null) {
						if(!showed) {
							showed = true;
							ft.show(fragments.get(i));
						} else {
							ft.hide(fragments.get(i));
						}
					}
				}
				ft.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open photo browser view takes the back press by itself and is removed from the top
		// window's web view; nothing else happens on this press.
		if(null != MDModlueUtil.PHOTOBROWSER_VIEW){
			MDWindow fragment = getTopWindow();
			MDWebview curWebview = WebViewPool.getInstance().obtain(fragment);
			curWebview.getMDWindow().removeViewFromCurWindow(MDModlueUtil.PHOTOBROWSER_VIEW);
			MDModlueUtil.PHOTOBROWSER_VIEW = null;
		}else {
			MDFragment fragment = getTopWindow();
			// The top window gets the first chance to consume the press; if there is no top
			// window, or it returns false, the activity's own back logic runs.
			if ((fragment == null) || (!fragment.onBackPressedSupport())) {
				// Back按键的分发逻辑.
				if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
					mdFragmentManager.back();
				} else {
					WebView mainWebview = mdFragmentManager.findWindowFragment("root").getMainWebview();
					if (mainWebview.canGoBack()) {
						mainWebview.goBack();
					} else {
						// A second press within 2000 ms finishes the activity. For example, a
						// press at 10000 shows the hint and sets exitTime, a press at 11500 gives
						// 1500, which finishes, and a press at 12500 would show the hint again.
						if (System.currentTimeMillis() - exitTime > 2000) {
							ToastUtil.showMessage("再按一次返回退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							finish();
							exit = true;
						}
					}
				}
			}

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(KeyEvent.KEYCODE_MENU == keyCode){
			// The menu key raises a "keymenu" event for the top window by name and is still passed
			// to the superclass.
			String topWindow = getMdFragmentManager().getTopWindowName();
			getMdFragmentManager().dispatchEvent("keymenu", topWindow);
		}
		return super.onKeyDown(keyCode, event);
	}

	public MDFragmentManager getMdFragmentManager() {
		return mdFragmentManager;
	}

	public MDWindow getTopWindow() {
		return mdFragmentManager.getTopWindowFragment();
	}

	public MDWindow findWindow(String windowName) {
		return mdFragmentManager.findWindowFragment(windowName);
	}

    public void pop() {
        mdFragmentManager.back();
    }

	public void startWindow(WindowParam windowParam) {
		mdFragmentManager.dispathcTranscation(windowParam, 0, MDFragment.STANDARD);
	}

	/**
	 * 窗口Fragment所在容器的view id
	 * @return
	 */
	public abstract int getContainerViewId();

	@Override
	public void onDestroy() {
		// Web views are released and the root window's views destroyed before the superclass tears
		// the activity down.
		WebViewCleaner.release();
		destroyRootWindow();
		super.onDestroy();

		if (exit) {
			System.exit(0);
		}
	}

	/**
	 * Destroys the root window's main web view, then every framed web view, then the web views in
	 * each frame group; the frame maps may be null, but the root window must exist.
	 */
	private void destroyRootWindow() {
		// 关闭应用时，处理root window中所有的webview
		MDWindow root = findWindow("root");
		WebViewCleaner.destroy(root.getMainWebview());

		HashMap<String, MDBrowser> frames = root.getFrames();
		if(frames != null) {
			for(Map.Entry<String, MDBrowser> entry : frames.entrySet()) {
				WebViewCleaner.destroy(entry.getValue().getMdWebview());
			}
		}

		HashMap<String, HashMap<String, MDBrowser>> frameGroups = root.getFrameGroups();
		if(frameGroups != null) {
			for(Map.Entry<String, HashMap<String, MDBrowser>> frameEntry : frameGroups.entrySet()) {
				for(Map.Entry<String, MDBrowser> browserEntry : frameEntry.getValue().entrySet()) {
					WebViewCleaner.destroy(browserEntry.getValue().getMdWebview());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//处理onActivityResult事件
		if (onResultModuleLists != null) {
			// Every registered module sees each result, and the set is then emptied, so a module
			// must register again before each request.
			for (MDModule module : onResultModuleLists) {
				module.onActivityResult(requestCode, resultCode, data);
			}
			onResultModuleLists.clear();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The set is created lazily; since it is a HashSet, registering the same module twice still
	 * delivers the result once.
	 */
	public void registerAcitvityForResult(MDModule module) {
		if (onResultModuleLists == null) {
			onResultModuleLists = new HashSet<MDModule>();
		}

		onResultModuleLists.add(module);
	}

	public String getSchemeData() {
		// Null and empty data both read as "".
		return TextUtils.isEmpty(schemeData) ? "" : schemeData;
	}

    /**
     * 设置appParam
     *
     * @param data
     */
    public void setSchemeData(String data) {
        this.schemeData = data;
        // The manager calls dispatch with the data and a web view; the stored value is set before
        // dispatch so later readers see it too.
        mdFragmentManager.dispatchAllWebView(data, new MDFragmentManager.IDispatchWebView() {
            @Override
            public void dispatch(Object param, MDWebview webview) {
                sendAppParam((String) param, webview);
            }

            public void sendAppParam(String appParam, MDWebview webview) {
                // Every web view reached here gets the data as its "appParam" property, whether or
                // not a callback is pending.
                JsInvoker.setPInfo(webview, "appParam", appParam);

                String callbackId = CallbackRegistry.getCallbackId();
                String webName = CallbackRegistry.getCallbackWebName();
                // A pending callback fires only when its id is non-empty and the registered web
                // view name equals this web view's name; its data is JSON such as
                // {"appParam":"page?id=1"}.
                if (!TextUtils.isEmpty(callbackId)) {
                    // 只回调给与登记的webview同名的webview
                    if (TextUtils.equals(webName, webview.getName())) {
                        CallbackInfo callbackInfo = new CallbackInfo();
                        callbackInfo.callbackId = callbackId;
                        Map<String, String> params = new HashMap<>();
                        params.put("appParam", appParam);
                        callbackInfo.data = MDGsonUtil.getInstance().toJson(params);
                        webview.executeCallback(callbackInfo);
                    }
                }
            }
        });
    }
}
