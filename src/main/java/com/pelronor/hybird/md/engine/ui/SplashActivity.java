/*
 * Shows a blank launch screen over the main window and finishes itself when a local broadcast
 * arrives. The manual-close action closes it in every case, and the page-loading-finished action
 * closes it when autoLaunch is on or no app setting is loaded. The receiver is registered in
 * onCreate and unregistered in onDestroy through the same LocalBroadcastManager.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;

/**
 * 启动页：盖在主窗口上，页面加载完成（autoLaunch）或 md.removeLaunchView 时关闭
 */
public class SplashActivity extends Activity {

	/**
	 * Any matching broadcast just finishes the activity; which actions match is decided by the
	 * filter built in onCreate.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));

		IntentFilter filter = new IntentFilter("com.pelronor.manualclose");
		AppSetting setting = MDConfigLoad.loadConfigInfo(this).appSetting;
		// A missing app setting is treated like autoLaunch true, so the page-load broadcast also
		// closes the splash.
		if (setting == null || setting.autoLaunch) {
			filter.addAction("com.pelronor.html.loadingfinish");
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
