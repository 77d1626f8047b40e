/*
 * Tracks live activities in creation order so callers can get the newest one and the one beneath
 * it. The shared instance must be registered as the application's lifecycle callbacks for the list
 * to fill. Creation appends, destruction removes, and the other hooks do nothing.
 */
package app.hybrid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Vector;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance = new ActivityStack();
    private Vector<Activity> activities = new Vector<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public Activity getTopActivity() {
        // An empty list yields null rather than throwing.
        return this.activities.size() > 0 ? this.activities.get(this.activities.size() - 1) : null;
    }

    public Activity getPreviousActivity() {
        // Needs at least two tracked activities, otherwise null.
        return this.activities.size() > 1 ? this.activities.get(this.activities.size() - 2) : null;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Skips an activity already present, so a repeated creation callback never duplicates an
        // entry.
        if (this.activities.indexOf(activity) == -1) {
            this.activities.add(activity);
        }

    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
        this.activities.remove(activity);
    }
}
