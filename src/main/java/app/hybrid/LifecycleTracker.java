/*
 * Detects when the app as a whole moves between foreground and background by counting activities
 * started but not yet stopped. It notifies registered listeners on each transition. It also
 * remembers the latest started activity other than SplashActivity and forwards destroy events to
 * one optional callback. inBackground starts false, so the first start sends no foreground notice;
 * only a return from background does.
 */
package app.hybrid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelronor.hybird.md.engine.ui.SplashActivity;

import java.util.LinkedList;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int startCount;
    private int createdCount;
    private boolean inBackground;

    Activity currentActivity;
    LinkedList<ForegroundListener> listeners = null;
    DestroyCallback destroyCallback;

    public LifecycleTracker() {
        listeners = new LinkedList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Rises on start and falls on stop. An ordinary switch between activities starts the new
        // one before the old one stops, so the count stays above zero.
        ++startCount;

        if (!(activity instanceof SplashActivity)) {
            currentActivity = activity;
        }

        if (isBackground()) {
            inBackground = false;
            dispatchActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startCount;
        // Only the drop to zero marks the app as backgrounded, and the flag is set before
        // dispatching so listeners receive onBackground.
        if (startCount == 0) {
            inBackground = true;
            dispatchActivity(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (destroyCallback != null) destroyCallback.onDestroyed(activity);
    }

    public synchronized void addListener(@Nullable ForegroundListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(@Nullable ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * The callback is picked from the current flag, not from a parameter. A listener's exception
     * is logged and the loop continues, so a null listener added through addListener is only
     * logged.
     */
    public synchronized void dispatchActivity(Activity activity) {
        for (ForegroundListener listener : listeners) {
            try {
                if (isForeground()) {
                    listener.onForeground(activity);
                } else if (isBackground()) {
                    listener.onBackground(activity);
                }
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isForeground() {
        return !inBackground;
    }

    public boolean isBackground() {
        return inBackground;
    }

    public void setDestroyCallback(DestroyCallback callback) {
        this.destroyCallback = callback;
    }

    public interface ForegroundListener {

        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    public interface DestroyCallback {

        void onDestroyed(Activity activity);
    }
}
