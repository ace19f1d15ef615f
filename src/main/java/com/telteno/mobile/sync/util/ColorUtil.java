package com.telteno.mobile.sync.util;

import android.graphics.Color;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * A configured colour made fully opaque, so text and icons drawn in it stay readable.
     */
    public static int adjustColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
