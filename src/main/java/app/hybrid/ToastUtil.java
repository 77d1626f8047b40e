/*
 * Shows toasts from a parameter object, always through the application context. Durations up to
 * 2500 ms show one short toast. Longer durations re-show the same toast every 3000 ms until a
 * second timer cancels both after the requested time. A location of top or bottom picks the
 * gravity, and anything else centers the toast.
 */
package app.hybrid;

import android.view.Gravity;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.UIToastParam;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

    private static final String   TOP_LOCATION     = "top";
    private static final String   BOTTOM_LOCATION  = "bottom";

    public ToastUtil() {
    }

    /**
     * 显示MDToast
     */
    public static void show(UIToastParam param) {
        if (param != null) {
            String location = param.location;
            // Example: a duration of 7000 takes the long toast and the repeating path, which shows
            // it at 0, 3000 and 6000 ms and cancels it at 7000.
            int duration = param.duration > 2500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            int gravity = Gravity.CENTER;
            if (TOP_LOCATION.equals(location)) {//居上显示
                gravity = Gravity.TOP;
            } else if (BOTTOM_LOCATION.equals(location)) {//居下显示
                gravity = Gravity.BOTTOM;
            }
            Toast toast = Toast.makeText(MDApplication.getContext(), param.msg, duration);
            toast.setGravity(gravity, 0, 0);
            //大于2.5s，循环显示
            if (param.duration > 2500) {
                showRepeating(toast, param.duration);
            } else {
                toast.show();
            }
        }
    }

    /**
     * The cancel task stops the show timer as well as the toast, so nothing is shown again after
     * the duration ends.
     */
    public static void showRepeating(final Toast toast, final int duration) {
        final Timer timerShow = new Timer();
        timerShow.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        Timer timerCancel = new Timer();
        timerCancel.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timerShow.cancel();
            }
        }, duration);
    }

    /**
     * Only msg is set; location and duration keep whatever defaults the param object has.
     */
    public static void showMessage(String msg){
        UIToastParam param = new UIToastParam();
        param.msg = msg;
        show(param);
    }
}
