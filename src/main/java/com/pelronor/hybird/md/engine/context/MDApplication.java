/*
 * Application subclass that first installs the uncaught exception handler, then publishes itself
 * as a static instance and sets up activity tracking. It registers an ActivityStack and a
 * LifecycleTracker as lifecycle callbacks and checks the config version. Foreground and background
 * changes reach any MDActivity's fragment manager as "resume" and "pause" events. The static
 * getters give usable values only after onCreate has run.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.window.MDActivity;

import app.hybrid.ActivityStack;
import app.hybrid.LifecycleTracker;

public class MDApplication extends Application {

	private static MDApplication instacne;
	public static ActivityStack stack;
	LifecycleTracker activityLifecycleHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before the instance is published and before init runs.
		MDUncatchExHandler.getAppExceptionHandler().init(this.getApplicationContext());
		instacne = this;
		init();
	}

	private void init() {
		stack = new ActivityStack();
		//activity堆栈维护
		registerActivityLifecycleCallbacks(stack);
		//加载配置数据
		MDConfigLoad.checkVersion();
		activityLifecycleHandler = new LifecycleTracker();
		registerActivityLifecycleCallbacks(activityLifecycleHandler);
		
		activityLifecycleHandler.addListener(new LifecycleTracker.ForegroundListener() {
			
				@Override
				public void onForeground(Activity activity) {
					// Activities that are null or are not MDActivity get no event.
					if(activity!=null){
						if(activity instanceof MDActivity){
							((MDActivity)activity).getMdFragmentManager().dispatchEvent("resume", "");
						}
					}
				}
				
				@Override
				public void onBackground(Activity activity) {
					if(activity!=null){
						if(activity instanceof MDActivity){
							((MDActivity)activity).getMdFragmentManager().dispatchEvent("pause", "");
						}
					}
				}
			});
	}

	public static MDApplication getInstance() {
		return instacne;
	}

	public static ActivityStack getStack() {
		return stack;
	}

	/**
	 * Throws NullPointerException if called before onCreate has set the instance.
	 */
	public static Context getContext(){
		return instacne.getApplicationContext();
	}
	
	public void setActivityLifecycleListener(LifecycleTracker.DestroyCallback destroyCallback){
		// The tracker exists only after init, so a call before onCreate is silently ignored.
		if(activityLifecycleHandler!=null){
			activityLifecycleHandler.setDestroyCallback(destroyCallback);
		}
	}
	
}
