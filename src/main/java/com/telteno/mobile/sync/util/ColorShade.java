package com.telteno.mobile.sync.util;

import android.graphics.Color;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

/**
 * Shades of the theme: alpha steps, the disabled look, and the grid's column count.
 */
public final class ColorShade {

    private ColorShade() {
    }

    /**
     * "0".."100" percent as an alpha value 0..255.
     */
    public static int percentToAlpha(String percent) {
        int value = Integer.parseInt(percent.trim());
        value = Math.max(0, Math.min(100, value));
        return Math.round(value * 255 / 100f);
    }

    /**
     * The colour with the alpha of disabled items.
     */
    public static int dim(int color) {
        int alpha = SyncApplication.getAppContext().getResources().getInteger(R.integer.AlphaDisabledItem);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getColumnCount() {
        return SyncApplication.getAppContext().getResources().getInteger(R.integer.GRID_COLUMN_COUNT);
    }
}
