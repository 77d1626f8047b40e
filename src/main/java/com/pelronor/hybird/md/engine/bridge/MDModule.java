/*
 * Base class for native modules called from a web page. It holds the context and web view and
 * builds a MethodResolver over itself to look up invokable methods by name. Callbacks, events and
 * view insertion are forwarded to the web view or its window. Subclasses override clean and
 * onActivityResult as hooks, and every forwarding method needs mdWebview to be non-null.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import app.hybrid.MethodInvoker;
import app.hybrid.MethodResolver;

public abstract class MDModule {

	/**
	 * Not set by the constructor; stays null until setModuleName is called.
	 */
	private String moduleName;
	protected MDWebview mdWebview;
	protected Context mContext;
	/**
	 * Built once in the constructor over this module; package-private so same-package code can
	 * reach it.
	 */
	MethodResolver moduleMethodHandler;

	public MDModule(Context context, MDWebview webview) {
		mContext = context;
		mdWebview = webview;
		moduleMethodHandler = new MethodResolver(this);
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setMDWebview(MDWebview mdWebview) {
		this.mdWebview = mdWebview;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void excuteCallback(CallbackInfo callback) {
		mdWebview.executeCallback(callback);
	}

	/**
	 * Packs the three strings into a CallbackInfo and sends it through the single-argument
	 * overload.
	 */
	public void excuteCallback(String callbackId, String data, String error) {
		CallbackInfo callBackInfo = new CallbackInfo();
		callBackInfo.callbackId = callbackId;
		callBackInfo.data = data;
		callBackInfo.error = error;
		excuteCallback(callBackInfo);
	}

	public void excuteCallbackOnMainThread(CallbackInfo callback) {
		mdWebview.executeCallbackOnMainThread(callback);
	}

	/**
	 * Events go to the window owning the web view, not to the web view itself.
	 */
	public void sendEvent(String eventName, String eventData) {
		mdWebview.getMDWindow().dispatchEvnets(eventName, eventData);
	}

	public void insertViewToCurWindow(View view, FrameLayout.LayoutParams layoutParams) {
		mdWebview.getMDWindow().insertViewToCurWindow(view, layoutParams);
	}

	public void insertViewToCurWebview(View view, FrameLayout.LayoutParams layoutParams, String webviewId) {
		mdWebview.getMDWindow().insertViewToWebview(view, layoutParams, webviewId);
	}

	public void removeViewFromCurWindow(View view) {
		mdWebview.getMDWindow().removeViewFromCurWindow(view);
	}

	/**
	 * Empty hook for subclasses to release their resources.
	 */
	public void clean() {

	}

	/**
	 * Final and empty, so subclasses cannot hook destruction here and must use clean.
	 */
	public final void onDestroy() {
	}

	/**
	 * This module is registered with the window before the activity starts, so the registration
	 * exists when the request goes out.
	 */
	protected void startActivityForResult(Intent intent, int requestCode) {
		mdWebview.getMDWindow().registerFragmetForResult(this);
		mdWebview.getMDWindow().startActivityForResult(intent, requestCode);
	}

	protected void registerAcitvityForResult(MDModule module) {
		mdWebview.getMDWindow().registerAcitvityForResult(module);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public MDBrowser getMdBrowser() {
		return mdWebview.getMdBrowser();
	}

	/**
	 * Returns null only if the resolver is missing; the constructor always creates one, so
	 * normally the resolver's own answer, which may also be null, is returned.
	 */
	public MethodInvoker getModuleExecuteInfo(String methodName) {

		if (moduleMethodHandler != null)
			return moduleMethodHandler.getHandler(methodName);
		return null;
	}
}
