/*
 * Hands the bound playback service to the audio fragment. On connect, the binder is cast to
 * PlaybackBinder, the service gets the fragment's activity and playback is prepared. On
 * disconnect, the activity link and the fragment's reference are cleared.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the playback service to the audio fragment and starts the playback.
 */
final class MediaServiceConnection implements ServiceConnection {
    final FullScreenAudioFragment fragment;

    MediaServiceConnection(final FullScreenAudioFragment parent) {
        fragment = parent;
    }

    @Override
    public void onServiceConnected(final ComponentName classname, final IBinder service) {
        // The cast holds only when the service's binder is a PlaybackBinder.
        fragment.mediaPlayerService = ((PlaybackBinder) service).getService();
        fragment.mediaPlayerService.setActivity(fragment.getActivity());
        // Runs last, so preparePlayback finds mediaPlayerService already set.
        fragment.preparePlayback();
    }

    @Override
    public void onServiceDisconnected(final ComponentName classname) {
        fragment.mediaPlayerService.setActivity(null);
        fragment.mediaPlayerService = null;
    }
}
