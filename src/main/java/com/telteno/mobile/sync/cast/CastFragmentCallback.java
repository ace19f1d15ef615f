/*
 * Relays cast manager events to the CastFragment: visibility changes update the cast button, and
 * cast selection is passed on to the fragment's host.
 */
package com.telteno.mobile.sync.cast;

/**
 * Forwards cast manager events to the cast fragment.
 */
final class CastFragmentCallback implements CastCallback {

    /** Outer Cast fragment. */
    final CastFragment fragment;

    CastFragmentCallback(CastFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void setButtonVisibility(int visibility) {
        // Stored before updating because updateButtonVisibility reads this field and hides a
        // VISIBLE button if the host disallows casting.
        fragment.buttonVisibility = visibility;
        fragment.updateButtonVisibility();
    }

    @Override
    public final void notifyCastSelected()
    {
        // The host is null after onDetach, so selection events are dropped then.
        if (fragment.host != null) {
            fragment.host.onCastRequested();
        }
    }
}
