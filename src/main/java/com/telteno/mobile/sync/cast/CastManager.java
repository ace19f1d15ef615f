package com.telteno.mobile.sync.cast;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Manages discovery of cast devices and casting media to them.
 */
public abstract class CastManager {

    /** Turns device discovery on or off. */
    public abstract void setCastDiscoveryEnabled(boolean isEnabled);

    /** Releases the cast control set up for the activity and drops pending casts. */
    public abstract void uninitializeCastControl(FragmentActivity context);

    /** Whether a cast device is connected. */
    public abstract boolean isConnected();

    /** Casts the media to the connected device, latest request first. */
    public abstract void scheduleCast(FragmentActivity context, ContentMedia cm);
}
