package com.telteno.mobile.sync.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telteno.mobile.backend.fsio.ContentMedia;

public final class CloudUtils {

    private CloudUtils() {
    }

    /**
     * Kept offline or marked for it.
     */
    public static boolean isAvailableOffline(ContentMedia media) {
        return media.getOfflineState() != 0;
    }

    /**
     * The item comes from a linked service rather than from one of the user's devices.
     */
    public static boolean isCloudMedia(ContentMedia media) {
        return media.cloudSourceId != null && media.cloudSourceId.length() > 0;
    }

    /**
     * Detaches the drawables of a finishing activity's views, so its images can be freed.
     */
    public static void release(Activity activity) {
        View root = activity.getWindow() == null ? null : activity.getWindow().peekDecorView();
        if (root != null) {
            release(root);
        }
    }

    private static void release(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                image.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
    }
}
