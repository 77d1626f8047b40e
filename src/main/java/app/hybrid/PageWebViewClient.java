/*
 * Drives page loading for MDWebview. While a page loads, it shows the progress style the view asks
 * for and hides the view on the first load. When loading finishes, it injects the bootstrap and
 * module scripts, runs the view-create and view-open scripts and sends a local load-finished
 * broadcast. It then removes the progress UI and reveals the view. Navigations stay inside the
 * same WebView, load errors swap in a bundled error page, and SSL errors cancel the request.
 * setProgress lets outside code advance the bar while one exists.
 */
package app.hybrid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

public class PageWebViewClient extends WebViewClient{
	/**
	 * 是否为重定向页面
	 */
	private boolean urlOverridden;
	
	private ProgressBar progressBar;

	private ProgressDialog loadingDialog;

	/**
	 * Every navigation is consumed here. Non-tel URLs are reloaded in this same view, and tel:
	 * links are dropped. The flag is set and never reset, so only loads before the first
	 * navigation hide the view in onPageStarted.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(!url.startsWith("tel:")) {
			view.loadUrl(url);
		}
		urlOverridden = true;
		return true;
	}
	private long pageStartTime = 0;
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The cast means this client must only be attached to MDWebview instances.
		MDWebview mdwebView = (MDWebview) view;
		showProgress(mdwebView);
		if(!urlOverridden) {
			view.setVisibility(View.INVISIBLE);
		}
		pageStartTime = System.currentTimeMillis();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		MDWebview mdwebView = (MDWebview) view;
		// Injection runs before the create and open scripts, so the bootstrap and modules already
		// exist in the page when those lifecycle scripts execute.
		injectModules(mdwebView);
		JsInvoker.evaluateScript(mdwebView, JsBootstrap.ON_VIEW_CREATE_SCRIPT);
		JsInvoker.evaluateScript(mdwebView, JsBootstrap.ON_VIEW_OPEN_SCRIPT);
		sendLoadFinishBroadcast(view.getContext());
		Logger.log("load url cust time " + view.getUrl() + ":" + (System.currentTimeMillis() - pageStartTime));
		
		dismissLoadingDialog();
		removeProgressBar(view);
		// Reveals the view that onPageStarted hid on the first load; later loads were never
		// hidden.
		if(view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	private void sendLoadFinishBroadcast(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelronor.html.loadingfinish"));
	}
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
		// The failing page is replaced with the error page bundled in assets. That page then goes
		// through the same started and finished path, including script injection.
		webView.loadUrl("file:///android_asset/error/error.html");
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling aborts the load on any certificate error; no certificate is ever accepted
		// here.
		handler.cancel();
	}
	
	/**
	 * The bootstrap script always runs first. onModulesInjected is signalled only when a module
	 * list exists, even if that list is empty.
	 */
	private void injectModules(MDWebview webview) {
		JsInvoker.evaluateScript(webview, JsBootstrap.bootstrapScript);
		//模块js注入
		ArrayList<String> mdModles = MDConfigLoad.getMdModles();
		if(mdModles != null) {
			for (String modleJsContent : mdModles) {
				JsInvoker.evaluateScript(webview, modleJsContent);
			}
			webview.onModulesInjected();
		}
		
	}
	
	/**
	 * With no progress config nothing is shown. A circle type opens a spinner dialog unless one is
	 * already showing, so repeated page starts reuse it. A progressbar type adds a thin bar. Any
	 * other type shows nothing.
	 */
	private void showProgress(MDWebview webView) {
		MDProgress mdProgress = webView.getMdProgress();
		if(mdProgress != null) {
			String type  = mdProgress.type;
			if(type.equals("circle")) {
				if(loadingDialog == null || !loadingDialog.isShowing()) {
					loadingDialog = DialogFactory.createProgressDialog(webView.getContext());					
					if(!MDTextUtil.isEmpty(mdProgress.text)) {
						loadingDialog.setMessage(mdProgress.text);
					}
					loadingDialog.show();
				}
			} else if(type.equals("progressbar")) {
				addProgressBar(webView, mdProgress);
			}
		}
	}

	private void dismissLoadingDialog() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
	}
	
	/**
	 * The bar is created once per load and sits over the WebView's top edge, 5 dp high, at
	 * position 0,0. Its color comes from Color.parseColor on the configured string. The max is
	 * 100, so setProgress takes a percentage.
	 */
	private void addProgressBar(WebView webView, MDProgress mdProgress) {
		if(progressBar == null) {
			Logger.log("addProgressBar");
			progressBar = new ProgressBar(webView.getContext(), null, android.R.attr.progressBarStyleHorizontal);
			ClipDrawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor(mdProgress.color)), 
					Gravity.LEFT, ClipDrawable.HORIZONTAL);
			progressBar.setProgressDrawable(drawable);
			progressBar.setBackgroundColor(Color.TRANSPARENT);
			progressBar.setMax(100);
			if (webView != null) {
				 AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						 android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(webView.getContext(), 5.0f), 0, 0);
				 webView.addView(progressBar, lp);
			 }
		}	
	}
	
	public void setProgress(int progress) {
		if(progressBar != null) {
			progressBar.setProgress(progress);
		}
	}
	
	private void removeProgressBar(WebView webView) {
		if(progressBar != null) {
			webView.removeView(progressBar);
		}
		// Clearing the field lets the next load build a fresh bar with the current config.
		progressBar = null;
	}
	
	protected boolean checkCertificate(SslCertificate certificate) {
		Bundle bundle = SslCertificate.saveState(certificate);
		byte[] certBytes = bundle.getByteArray("x509-certificate");
		if (certBytes == null) {
			return false;
		} else {
			try {
				CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(certBytes))
						.getPublicKey().toString();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
}
