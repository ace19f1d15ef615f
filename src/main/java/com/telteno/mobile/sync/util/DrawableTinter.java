package com.telteno.mobile.sync.util;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telteno.mobile.sync.R;

/**
 * Tints icons in the theme colour. The drawable is mutated first, so other users of the same
 * resource keep their colour.
 */
public final class DrawableTinter {

    private DrawableTinter() {
    }

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tint(Drawable drawable, Resources resources) {
        tint(drawable, resources.getColor(R.color.CONFIG_COLOR_C1));
    }

    public static void tint(ImageView view, Resources resources) {
        if (view != null) {
            tint(view.getDrawable(), resources);
        }
    }
}
