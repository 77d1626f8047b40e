/*
 * Entry Activity of the hybrid engine. onCreate builds the window container, subscribes to global
 * events, prepares the widget files and reads the config to set the screen orientation. On a fresh
 * start it then opens the root window and the splash screen. Events that arrive by local broadcast
 * are forwarded to the fragment manager, and the receiver is removed in onDestroy.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.pelronor.hubei.jingzhou.si.R;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.window.MDActivity;

import app.hybrid.Submitter;
import app.hybrid.WidgetInstaller;
import app.hybrid.WidgetPaths;

/**
 * 启动Activity：准备widget，打开root窗口，显示启动页
 */
public class MDMainActivity extends MDActivity implements Submitter {

	//MDModlueUtil.sendEvent 发出的全局事件，交给窗口分发
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The event name and its data travel as the "event" and "eventData" string extras.
			getMdFragmentManager().dispatchEvent(intent.getStringExtra("event"), intent.getStringExtra("eventData"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The container takes its id from getContainerViewId, so the same id can locate it later.
		container.setId(getContainerViewId());
		setContentView(container);
		LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.pelronor.gloable.event"));

		// This runs before loadConfigInfo, so the config is read after any install or sync.
		prepareWidget();
		ConfigInfo config = MDConfigLoad.loadConfigInfo(this);
		// The mapped value is stored under "appOrientation" and then applied through submit. A
		// missing appSetting falls back to unspecified.
		MDConstants.orientationMap.put("appOrientation", toOrientation(config.appSetting != null ? config.appSetting.appOrientation : null));
		submit(MDConstants.orientationMap.get("appOrientation"));

		// This runs only on a first creation. When the Activity is recreated with saved state, no
		// second root window or splash screen is started.
		if (savedInstanceState == null) {
			WindowParam root = new WindowParam();
			root.name = "root";
			root.url = config.defaultSrc;
			root.realUrl = MDWebPathUtil.getUrlNativePath(root.url, null);
			startWindow(root);
			// The splash Activity is started after startWindow, on top of the root window.
			startActivity(new Intent(this, SplashActivity.class));
		}
	}

	/**
	 * release模式：widget版本变化时从assets解压；loader模式：用同步目录替换widget目录
	 */
	private void prepareWidget() {
		if (MDConstants.PATH_REALSE) {
			// version stays empty if the package lookup fails, and it is still compared below.
			String version = "";
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Installs only when versionName differs from the saved widget version, and saves the
			// new version only if installation returned true, so a failed install is tried again
			// on the next launch. Example: saved v1, current v2 and a successful install save v2.
			if (!TextUtils.equals(version, MDSharedPreference.getWidgetVersion(this)) && WidgetInstaller.installFromAssets(this)) {
				MDSharedPreference.saveWidgetVersion(this, version);
			}
		} else if (MDConstants.ISAPPLOADER) {
			WidgetPaths.applySync();
		}
	}

	/**
	 * Maps the config's orientation name to an ActivityInfo constant. Null or an unknown name
	 * gives unspecified. Example: "landscape" lets the sensor choose either landscape side, while
	 * "landscapeLeft" locks one.
	 */
	private static int toOrientation(String orientation) {
		if (orientation == null) {
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		switch (orientation) {
			case "portrait":
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case "portraitUpsideDown":
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case "landscapeLeft":
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case "landscapeRight":
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case "landscape":
				return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			case "unknown":
				return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	@Override
	public void submit(int orientation) {
		// Implements Submitter by applying the orientation to this Activity.
		setRequestedOrientation(orientation);
	}

	@Override
	public int getContainerViewId() {
		return R.id.window_container;
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
		super.onDestroy();
	}
}
