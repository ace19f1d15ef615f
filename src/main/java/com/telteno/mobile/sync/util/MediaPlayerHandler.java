/*
 * Wraps one platform MediaPlayer and tracks two flags, dataSourceSet and prepared, which make
 * start, stop, seek and pause do nothing, and duration and position return 0, until the player is
 * prepared. The wrapper registers itself for prepared, completion and error events to keep the
 * flags right, then forwards each event to the caller's listener. The other four listeners go
 * straight to the player and are stored so that createPlayer can reattach them. The usual order is
 * reset, set a data source, prepare or prepareAsync, then start once onPrepared has fired. release
 * frees the player and the audio focus, and the next reset builds a new player.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps the platform MediaPlayer and keeps track of its state, so callers may ask for any
 * operation at any time: an operation the player cannot do in its current state is skipped.
 * After release a new player is made by the next reset.
 */
public class MediaPlayerHandler implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = MediaPlayerHandler.class.getSimpleName();

    private final Context context;
    /**
     * Null between release and the next reset; the guarded calls test for this through isPrepared
     * or a null check.
     */
    private MediaPlayer player;
    /**
     * Set by the two data-source setters and cleared whenever the player is reset, recreated or
     * released.
     */
    private boolean dataSourceSet;
    /**
     * Becomes true only in onPrepared, and false again after stop, reset, release or an error; it
     * decides whether start, seek and the position queries reach the player.
     */
    private boolean prepared;

    /**
     * The prepared, completion and error listeners are kept here and called from this class's own
     * callbacks, never set on the player directly.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    /**
     * These four are stored and also set on the live player, so a player made later by
     * createPlayer gets them back.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Kept so release can give up the audio focus that was requested.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public MediaPlayerHandler(final Context context) {
        this.context = context;
        createPlayer();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Reattaches the caller's listeners, which are still null on the first call from the
        // constructor; a new player starts with both flags false.
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        player.setOnInfoListener(infoListener);
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        player.setOnSeekCompleteListener(seekCompleteListener);
        dataSourceSet = false;
        prepared = false;
    }

    public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public final void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
        if (player != null) {
            player.setOnBufferingUpdateListener(listener);
        }
    }

    public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public final void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public final void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        if (player != null) {
            player.setOnInfoListener(listener);
        }
    }

    public final void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
        if (player != null) {
            player.setOnVideoSizeChangedListener(listener);
        }
    }

    public final void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    /** Shows the video on the given surface. */
    public final void setDisplay(final SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    /** Plays a local file. */
    public final void setFileDataSource(final FileDescriptor fd, final long length) throws IOException {
        // Plays bytes 0 to length of the descriptor. The platform accepts a data source only in
        // its idle state, which is reached through reset or a new player.
        player.setDataSource(fd, 0, length);
        dataSourceSet = true;
    }

    /** Plays a stream from a URL. */
    public final void setStreamDataSource(final String url) throws IOException {
        player.setDataSource(url);
        dataSourceSet = true;
    }

    public final boolean hasDataSource() {
        return player != null && dataSourceSet;
    }

    public final boolean isPrepared() {
        return player != null && prepared;
    }

    public final boolean canStart() {
        // Starting needs nothing more than a finished prepare, so this is the same test.
        return isPrepared();
    }

    public final void prepare() throws IOException {
        player.prepare();
    }

    public final void prepareAsync() {
        player.prepareAsync();
    }

    public final void start() {
        if (isPrepared()) {
            player.start();
        }
    }

    public final void pause() {
        // Goes through isPlaying, so pausing an unprepared or already paused player does nothing.
        if (isPlaying()) {
            player.pause();
        }
    }

    public final void stop() {
        if (isPrepared()) {
            player.stop();
            // After stop the platform player needs a new prepare before it can start again, so the
            // flag is cleared.
            prepared = false;
        }
    }

    public final void seekTo(final int position) {
        if (isPrepared()) {
            player.seekTo(position);
        }
    }

    public final boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public final int getDuration() {
        // Returns 0 until prepared; for example, during an asynchronous prepare both duration and
        // position read as 0.
        return isPrepared() ? player.getDuration() : 0;
    }

    public final int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    /** Keeps the screen on while the video plays. */
    public final void show() {
        if (player != null) {
            player.setScreenOnWhilePlaying(true);
        }
    }

    /** Lowers the volume while another app speaks. */
    public final void duck() {
        if (player != null) {
            // Drops both channels to 20% volume; only reset restores full volume.
            player.setVolume(0.2f, 0.2f);
        }
    }

    /** Asks for the audio focus; the listener hears when it is lost. */
    public final boolean requestAudioFocus(final AudioManager.OnAudioFocusChangeListener listener) {
        focusListener = listener;
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for permanent focus on the music stream; the result is true only if the system
        // grants it at once.
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Clears the data source so a new one can be set. */
    public final void reset() {
        if (player == null) {
            // After release, a new player is built and given the stored listeners.
            createPlayer();
        } else {
            // The existing player is reused: reset returns it to idle, the volume comes back from
            // any duck, and both flags clear.
            player.reset();
            player.setVolume(1f, 1f);
            dataSourceSet = false;
            prepared = false;
        }
    }

    /** Frees the player; the next reset makes a new one. */
    public final void release() {
        if (player != null) {
            player.release();
            // Nulled so later calls see no player instead of a released one.
            player = null;
        }
        dataSourceSet = false;
        prepared = false;
        // Focus is given up only if requestAudioFocus was called since the last release.
        if (focusListener != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    /** Frees the player and forgets the listeners. */
    public final void destroy() {
        // The listeners are dropped after the player is gone, so a reset after destroy makes a
        // player that reports to no caller listener.
        release();
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        videoSizeChangedListener = null;
        seekCompleteListener = null;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        // This is the only place where the prepared flag becomes true.
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        AppLog.debug(TAG, "Player error " + what + " " + extra);
        // Cleared so guarded calls stop reaching the failed player. The platform calls
        // onCompletion next only when this returns false, that is, when no listener handles the
        // error.
        prepared = false;
        return errorListener != null && errorListener.onError(mp, what, extra);
    }
}
