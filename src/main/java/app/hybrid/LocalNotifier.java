/*
 * Posts simple local notifications through one shared instance. The constructor keeps the
 * application context and, on Android O and later, creates the channel that schedule's builder
 * then targets. schedule parses title and content from JSON and returns a new id from an
 * increasing counter. cancel takes such an id, or 0 for all.
 */
package app.hybrid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地通知
 */
public class LocalNotifier {
    private static final String CHANNEL_ID = "md_local_notification";
    private static LocalNotifier instance;
    private Context context;
    private NotificationManager notificationManager;
    //通知id，从1开始，0用于取消全部
    private int lastId = 0;

    /**
     * Because only the application context is kept, the shared instance holds no Activity.
     */
    private LocalNotifier(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. This id must match the CHANNEL_ID that the builder in
        // schedule uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "本地通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized LocalNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNotifier(context);
        }
        return instance;
    }

    /**
     * 显示通知
     *
     * @param json {title, content}
     * @return 通知id，出错时为0
     */
    public synchronized int schedule(String json, Context context) {
        JSONObject params;
        try {
            // Invalid JSON returns 0 before an id is taken, so the ids stay consecutive.
            params = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Pre-increment makes the first id 1, which leaves 0 for cancel-all. Example: two calls
        // return 1 and then 2.
        int id = ++lastId;
        // optString returns an empty string for a missing key. Auto-cancel removes the
        // notification when the user taps it.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(params.optString("title"))
                .setContentText(params.optString("content"))
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
        return id;
    }

    /**
     * 取消通知，id为0时取消全部
     */
    public void cancel(int id) {
        if (id == 0) {
            notificationManager.cancelAll();
        } else {
            notificationManager.cancel(id);
        }
    }
}
