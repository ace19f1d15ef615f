package com.telteno.mobile.sync.fullscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the playback service to the video fragment.
 */
final class VideoServiceConnection implements ServiceConnection {
    final FullScreenVideoFragment fragment;
    VideoServiceConnection(final FullScreenVideoFragment parent) {
        fragment = parent;
    }

    /**
     * The service gets the fragment's activity before the media player is initialised, so the
     * player starts with both in place.
     */
    @Override
    public void onServiceConnected(final ComponentName classname, final IBinder service) { //NOCHECKSTYLE
        fragment.mediaPlayerService = ((PlaybackBinder) service).getService();
        fragment.mediaPlayerService.setActivity(fragment.getActivity());

        fragment.loadMedia();
    }

    /**
     * Clears the service's activity before dropping the fragment's reference, so mediaPlayerService
     * must still be set when this runs.
     */
    @Override
    public void onServiceDisconnected(final ComponentName classname) { //NOCHECKSTYLE
        fragment.mediaPlayerService.setActivity(null);
        fragment.mediaPlayerService = null;
    }
}
