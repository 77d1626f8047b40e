/*
 * Builds android.view.animation objects for window transitions and frame animations from
 * WindowAnimation and FrameAnimation settings. One WindowAnimation gives a type, a direction and a
 * duration. animationStyle then picks the role to produce, so the same settings yield matching
 * animations for the top window and the one beneath it. Frame animations combine translate, scale,
 * rotate and alpha in one set that holds its end state.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;

public class MDAnimation {

    // 最上层 window 的切换动画，下层 window 随它进出
    public static WindowAnimation currentWindowAnimation;

    /**
     * An alpha from 1 to 1 with zero duration is a real Animation object that changes nothing,
     * used wherever no visible transition is wanted.
     */
    public static Animation createNoAnimation() {
        Animation a = new AlphaAnimation(1f, 1f);
        a.setDuration(0);
        return a;
    }

    // 默认：从右侧推入
    public static WindowAnimation createDefaultAnimation() {
        WindowAnimation wa = new WindowAnimation();
        wa.type = "push";
        wa.subType = "from_right";
        return wa;
    }

    /**
     * 按动画类型和 animationStyle（1 打开进入 2 打开退出 3 关闭进入 4 关闭退出）生成 window 动画
     */
    public static Animation createWindowAnimation(WindowAnimation wa) {
        int style = wa.animationStyle;
        // Styles above 4 are not rejected here. In the fade branch they keep the window visible,
        // and in the push/movein branch they are handled like style 3.
        if (style < 1 || "none".equals(wa.type)) {
            return createNoAnimation();
        }
        Animation a;
        if ("fade".equals(wa.type)) {
            // 上层 window 淡入淡出，下层不动
            if (style == 1) {
                a = new AlphaAnimation(0f, 1f);
            } else if (style == 4) {
                a = new AlphaAnimation(1f, 0f);
            } else {
                // Styles 2 and 3 are the lower window, which stays fully visible during a fade.
                a = new AlphaAnimation(1f, 1f);
            }
        } else {
            // 上层 window 进入的起点（相对自身宽高）
            float dx = 0;
            float dy = 0;
            if ("from_left".equals(wa.subType)) {
                dx = -1;
            } else if ("from_top".equals(wa.subType)) {
                dy = -1;
            } else if ("from_bottom".equals(wa.subType)) {
                dy = 1;
            } else {
                // Any subtype other than the three named ones, including null, means from_right:
                // dx = 1, one full width to the right.
                dx = 1;
            }
            // push：下层 window 被推开；movein：下层 window 不动
            boolean push = !"movein".equals(wa.type);
            // Example for push from_right (dx=1). Style 1 slides the new window from x=+1 to 0,
            // and style 2 moves the old one from 0 to -1. Style 3 brings the old one back from -1
            // to 0, and style 4 slides the closing window out to +1.
            switch (style) {
                case 1:
                    a = translate(dx, dy, 0, 0);
                    break;
                case 4:
                    a = translate(0, 0, dx, dy);
                    break;
                case 2:
                    a = push ? translate(0, 0, -dx, -dy) : new AlphaAnimation(1f, 1f);
                    break;
                default:
                    a = push ? translate(-dx, -dy, 0, 0) : new AlphaAnimation(1f, 1f);
                    break;
            }
        }
        // The duration applies to whichever animation was chosen; the no-op path returned earlier
        // with zero duration.
        a.setDuration(wa.duration);
        return a;
    }

    /**
     * Offsets are fractions of the view's own width and height, so 1 means one full view size.
     */
    private static Animation translate(float fromX, float fromY, float toX, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    /**
     * frame 动画：平移（css px）、缩放、旋转、透明度，结束后停在最终状态
     */
    public static Animation makeFrameAnimation(FrameAnimation fa) {
        AnimationSet set = new AnimationSet(true);
        // System density converts css px to screen pixels, e.g. translation x 10 at density 3
        // moves 30 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (fa.translation != null) {
            set.addAnimation(new TranslateAnimation(0, fa.translation.x * density, 0, fa.translation.y * density));
        }
        if (fa.scale != null) {
            // Scaling and rotation pivot on the view's centre, at 0.5 of its own width and height.
            set.addAnimation(new ScaleAnimation(1f, fa.scale.x, 1f, fa.scale.y,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        if (fa.rotation != null) {
            set.addAnimation(new RotateAnimation(0, fa.rotation.degree,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        // An alpha animation from 1 to fa.alpha is added on every call, even when no other part is
        // present.
        set.addAnimation(new AlphaAnimation(1f, fa.alpha));
        // AnimationSet 自身不处理重复，设置到每个子动画上
        int repeatCount = fa.repeatCount;
        if (fa.autoreverse && repeatCount == 0) {
            repeatCount = 1; // 播完再反向回到原状态
        }
        for (Animation child : set.getAnimations()) {
            child.setRepeatCount(repeatCount);
            child.setRepeatMode(fa.autoreverse ? Animation.REVERSE : Animation.RESTART);
        }
        // The set was created with shareInterpolator true, so this interpolator drives every
        // child. setDuration on an AnimationSet also sets each child's duration.
        set.setInterpolator(getInterpolator(fa.curve));
        set.setDuration(fa.duration);
        set.setStartOffset(fa.delay);
        // fillAfter keeps the final transform after the animation ends, so the view stays moved,
        // scaled, rotated or faded.
        set.setFillAfter(true);
        return set;
    }

    /**
     * Unknown or null curve names fall back to ease-in-ease-out.
     */
    private static Interpolator getInterpolator(String curve) {
        if ("linear".equals(curve)) {
            return new LinearInterpolator();
        } else if ("ease_in".equals(curve)) {
            return new AccelerateInterpolator();
        } else if ("ease_out".equals(curve)) {
            return new DecelerateInterpolator();
        }
        return new AccelerateDecelerateInterpolator();
    }
}
