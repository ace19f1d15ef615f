/*
 * Fades the layout in or out whenever its visibility actually changes. The fade runs over a
 * duration read from an integer resource, and the new visibility is always passed on to
 * LinearLayout.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A LinearLayout that fades in when shown and fades out when hidden.
 */
public class AnimatedLinearLayout extends LinearLayout {

    public AnimatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation is skipped when the visibility is unchanged, so repeated calls with the
        // same value do not replay the fade.
        if (visibility != getVisibility()) {
            Animation animation = visibility == View.VISIBLE
                    ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            animation.setDuration(getResources().getInteger(R.integer.ACTION_MENU_ANIM_DURATION));
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }
}
