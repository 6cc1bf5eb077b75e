package com.huawei.common.utils.other;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.huawei.common.base.R;

/**
 * 页面与视图动画
 */
public class AnimationUtils {
    private AnimationUtils() {
    }

    /**
     * The transition of going back: the previous page slides in from the left while this one
     * leaves to the right.
     */
    public static void playBackAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Animates the next visibility or size change of the view within its parent.
     */
    public static void beginDelayedAnimationScale(android.view.View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            TransitionSet set = new TransitionSet().addTransition(new Fade()).addTransition(new ChangeBounds());
            TransitionManager.beginDelayedTransition((ViewGroup) parent, set);
        }
    }
}
