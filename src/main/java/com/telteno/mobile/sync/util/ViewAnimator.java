package com.telteno.mobile.sync.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A slow pulse that marks a state in progress (pending offline copy, pending star).
 */
public final class ViewAnimator {

    private static final long PULSE_DURATION_MS = 800L;

    private ViewAnimator() {
    }

    public static void pulse(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(PULSE_DURATION_MS);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static void startAnimation(View view) {
        pulse(view);
    }
}
