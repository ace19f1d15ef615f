/*
 * Saves and restores an overlay icon's image resource and enabled flag in a Bundle, under keys
 * built from the constant's name, for example StarredRes and StarredEb.
 */
package com.telteno.mobile.sync.fullscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Enumeration of the status icons in the overlay.
 */
enum StatusIcon {
    Shared, Starred, Offline, CloudIcon;

    public final Bundle saveToBundle(final Bundle bundle, final View view) {
        if (bundle != null && view != null) {
            final Object resObject = view.getTag();
            if (resObject != null) {
                // The view's tag must hold the resource id as an Integer; with no tag, only the
                // enabled flag is stored.
                bundle.putInt(name() + "Res", (Integer)resObject);
            }
            bundle.putBoolean(name() + "Eb", view.isEnabled());
        }
        return bundle;
    }

    /**
     * Restores the status icon's image resource and its enabled state.
     */
    public final void restoreFromBundle(final ImageView view, final Bundle bundle) {
        if (view != null && bundle != null) {
            view.setEnabled(bundle.getBoolean(name() + "Eb", false));
            // -1 means no resource was saved, so the image is left as it is; a missing enabled
            // flag leaves the view disabled.
            final int drawable = bundle.getInt(name() + "Res", -1);
            if (-1 != drawable) {
                view.setImageResource(drawable);
            }
        }
    }
}
