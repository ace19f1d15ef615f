/*
 * Plays one content item full screen: from a complete local file (an offline copy, or a cache file
 * whose length equals media.size), from a stream URL fetched from the backend when streaming is
 * enabled, or, without streaming, after a MediaRetriever has downloaded it into the cache file.
 * The MediaPlayerHandler comes from a bound MediaPlayerService. Playback needs a valid surface, so
 * playWhenReady defers through pendingBufferStart until surfaceChanged arrives, and onPrepared
 * then sizes the video, attaches the controller and starts. Lifecycle methods cancel the pending
 * stream request, posted handler tasks, the player, the Wi-Fi lock, the retriever and the service
 * binding. A static flag shared by all instances records whether streaming is active, and each
 * change to it is broadcast.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.request.BatchOperation;
import com.telteno.mobile.backend.fsio.request.MediaUrlRequest;
import com.telteno.mobile.backend.fsio.response.BatchResponse;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.offline.OfflineMediaStore;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.CloseUtils;
import com.telteno.mobile.sync.util.MediaPlayerHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.StringTokenizer;

import junit.framework.Assert;

/**
 * Fullscreen video fragment.
 */
public class FullScreenVideoFragment extends Fragment implements
AudioManager.OnAudioFocusChangeListener,
MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, 
MediaPlayer.OnPreparedListener, 
MediaPlayer.OnVideoSizeChangedListener, 
MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener,
SurfaceHolder.Callback, 
MediaController.MediaPlayerControl,
TransferListener,
PauseRequestListener {

    static final String TAG = FullScreenVideoFragment.class.getSimpleName();

    /** Determines whether streaming is currently active */
    private static boolean fullscreenActive = false;

    /** Flag holding whether streaming feature is enabled. */
    static boolean streamingEnabled;

    /** Retry counter. */
    private int retryCount;

    /**
     * Holder of vsv. This fragment registers itself as its callback, so surface creation, change
     * and destruction drive surfaceInvalid and pendingBufferStart.
     */
    SurfaceHolder sh;
    /**
     * Found through the activity rather than the inflated fragment view. A null value makes
     * playWhenReady and onStreamResponse give up.
     */
    private VideoSurfaceView vsv;
    /**
     * Used only on the non-streaming path of startBuffering. It writes the download into
     * cacheFile.
     */
    private MediaRetriever mediaRetriever;
    /**
     * Created in onCreate but acquired only in startPlayback, so only streamed playback holds it.
     */
    private WifiManager.WifiLock wifiLock;
    
    /** Media player service. */
    MediaPlayerService mediaPlayerService;

    /**
     * Fetched from mediaPlayerService in initMediaPlayer and stays null until then. releasePlayer
     * releases it but keeps the reference; onViewCreated and onDestroy set it back to null.
     */
    MediaPlayerHandler mediaPlayerHandler;
    /**
     * Starts true, so nothing plays until surfaceChanged has run at least once. surfaceDestroyed
     * sets it again.
     */
    boolean surfaceInvalid = true;

    /** Media controller. */
    MediaController mc;
    private boolean resumed;

    /**
     * Passed to bindService and later to unbindService in onDestroy.
     */
    private ServiceConnection conn;
    /**
     * Registered in onCreate for offline state changes, error broadcasts and audio becoming noisy.
     * It must be unregistered in onDestroy.
     */
    private StateChangeReceiver stateReceiver;
    private ProgressBar pb;

    /** Application handler. */
    final Handler handler = new Handler();
    /**
     * Holds the one pending show or hide task, so toggleController and onPause can remove it
     * before it runs.
     */
    Runnable controllerTask;
    /**
     * Pending controller attach. attachController replaces it, and onPause removes it.
     */
    private Runnable attachControllerTask;
    /**
     * Pending VideoUpdateTask posted on restarts. Replaced in attachController, removed in
     * onPause.
     */
    private Runnable delayedStartTask;
    /**
     * Non-null while a delayed stream URL retry is queued. This also stops onStreamResponse from
     * queuing a second retry.
     */
    Runnable streamRetryTask;

    /** Whether the player service is bound. */
    private boolean serviceBound;

    /** Flag for tracking playback. */
    boolean hasStarted = false;

    /**
     * Non-null while a stream URL request is outstanding. onPause, onDestroy and stopPlayback
     * cancel it through the Fsio client.
     */
    private BatchOperation streamRequest;
    /**
     * A null value makes playWhenReady play cacheFile. Only a successful onStreamResponse sets it.
     */
    private String streamUrl = null;

    /**
     * Saved in onPause and in instance state. attachController seeks to it when it is nonzero;
     * onCompletion sets it back to 0.
     */
    private int currentPosition;
    /**
     * Written both by download progress (onProgress) and by player buffering updates.
     * getBufferPercentage reports it to the controller.
     */
    private int bufferPercent;

    /** Content being played back. */
    ContentMedia media;

    /** Temporary cache file. */
    File cacheFile;

    /** Whether the played content is a complete local file. */
    boolean localFileReady;

    int playCount = 0;

    /**
     * Set when playback was requested or interrupted without a surface. surfaceChanged then calls
     * playWhenReady again.
     */
    private boolean pendingBufferStart = false;

    /** Offline dialog shown when playback is started while offline. */
    Dialog offlineDialog = null;

    /** MediaController touch listener */
    private final View.OnClickListener clickListener = new FullScreenClickListener(this);

    /**
     * Required empty constructor.
     */
    public FullScreenVideoFragment() {
    }
    
    /**
     * Creates a fragment for playing back the given content.
     * 
     * @param cm Content that is to be played back.
     */
    public FullScreenVideoFragment(ContentMedia cm){
        media = cm;
        // The cache file path is the app cache dir plus media.name. onViewCreated rebuilds the
        // same path after restore.
        cacheFile = new File(SyncApplication.getAppContext().getCacheDir().toString() + File.separator + media.name);
    }

    /**
     * Pauses only an active player. It returns true exactly when something was playing, and false
     * when there is no handler or it was idle.
     */
    public final boolean pausePlayback() {
        boolean paused = false;
        if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
            AppLog.d(TAG, "Pause requested, pausing media play back.");
            paused =  true;
            mediaPlayerHandler.pause();
        } else {
            AppLog.d(TAG, "Pause requested, not playing anything.");
        }
        return paused;
    }

    /**
     * Registers the state receiver, binds the player service and creates the media controller.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroy, so the two calls stay paired
        // over the fragment's life.
        super.onCreate(savedInstanceState);
        stateReceiver = new StateChangeReceiver(this);
        IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
        filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getActivity().registerReceiver(stateReceiver, filter);

        // The lock is only created here. startPlayback acquires it.
        WifiManager wm = (WifiManager) SyncApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayerVideo");

        retryCount = 0;
        currentPosition = 0;
        
        // This static flag is overwritten by every instance's onCreate and is read by the loading
        // and error paths.
        streamingEnabled = getResources().getBoolean(R.bool.BOOL_STREAMING_FEATURE_ON);
        
        // Binding starts here, but mediaPlayerService stays null until the connection fills it, so
        // early loads can find no player.
        bindPlayerService();
        // Dims the system bars for playback.
        setSystemUiVisible(false);
        
        mc = new FullScreenMediaController(getActivity(), new VideoControlsListener(this));
    }

    /** Modify system UI visibility. */
    void setSystemUiVisible(boolean visible) {
        // Acts only on API 14 and later; on older platforms both branches do nothing. true
        // restores SYSTEM_UI_FLAG_VISIBLE and false sets low-profile mode.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                View decorView = getActivity().getWindow().getDecorView();
                int flags = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(flags);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                View decorView = getActivity().getWindow().getDecorView();
                int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                decorView.setSystemUiVisibility(flags);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fullscreen_video_fragment, container, false);
    }

    /**
     * Restores saved state, retrieves references to UI elements
     * and registers listeners.
     * 
     * @param view The view returned from onCreateView.
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // media is null only when the fragment was recreated through the empty constructor. Its
        // content and position then come from the keys written by onSaveInstanceState.
        super.onViewCreated(view, savedInstanceState);

        if (media == null && savedInstanceState != null) {
            media = (ContentMedia) savedInstanceState.getSerializable("content_media");
            if (media != null) {
                cacheFile = new File(SyncApplication.getAppContext().getCacheDir().toString() + File.separator + media.name);
            }
            currentPosition = savedInstanceState.getInt("current_position");
        }
        pb = (ProgressBar) view.findViewById(R.id.fullscreenProgressBar);

        // Drops a player left from an earlier view. This runs after the restore above, so a held
        // handler also sets the restored position back to 0.
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.release();
            currentPosition = 0;
            mediaPlayerHandler = null;
        }
        if (sh != null) {
            sh.removeCallback(this);
            sh = null;
        }
        vsv = null;
        if (mediaRetriever != null) {
            mediaRetriever.release();
            mediaRetriever = null;
        }

        // The old holder's callback was removed above, so the new holder is the only one reporting
        // surface events to this fragment.
        vsv = (VideoSurfaceView) getActivity().findViewById(R.id.fullscreenVideoSurfaceView);
        vsv.setClickable(true);
        sh = vsv.getHolder();
        sh.addCallback(this);
        // Push buffers are needed for video on older platforms; newer ones set the type
        // themselves.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Sets bufferPercent back to 0 for the new view.
        onProgress(0, 100);
        // The surface and its container share one listener, so a tap anywhere on the video area is
        // handled the same way.
        vsv.setOnClickListener(clickListener);
        View cont = getActivity().findViewById(R.id.fullscreenVideoContainer);
        cont.setOnClickListener(clickListener);

    }

    /** Binds to the media player service. */
    private void bindPlayerService() {
        // Clears the service first. No line in this class sets it to a non-null value, so it is
        // filled through conn once the connection is made.
        mediaPlayerService = null;
        serviceBound = false;
        conn = new VideoServiceConnection(this);
        Intent playIntent = new Intent(getActivity(), MediaPlayerService.class);
        getActivity().bindService(playIntent, conn, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The keys must match those read back in onViewCreated.
        outState.putSerializable("content_media", media);
        outState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Plays a complete local file if there is one, otherwise starts buffering or streaming.
     */
    final void loadMedia() {
        // Drops a queued stream retry so that it cannot send a second URL request after this load.
        if (streamRetryTask != null) {
            handler.removeCallbacks(streamRetryTask);
            streamRetryTask = null;
        }
        if (sh != null) {
            // Makes sure this fragment hears the surface events that playWhenReady waits for.
            sh.addCallback(this);
        }
        // The offline copy counts only when its length matches media.size exactly. For
        // example, a 10,000,000-byte item with 9,999,000 bytes on disk falls through to the cache
        // file check and then to streaming or download.
        boolean offlineFileComplete = getOfflineFile().length() == media.size;
        // An offline copy is used only in offlineState 1 or 2 and when it is complete. It then
        // replaces cacheFile, so playWhenReady reads it.
        if ((media.offlineState == 1 || media.offlineState == 2) && offlineFileComplete) {
            cacheFile = getOfflineFile();
            localFileReady = true;
            playWhenReady();
        } else if (cacheFile != null && 0L < media.size && cacheFile.length() == media.size) {
            localFileReady = true;
            playWhenReady();
        } else {
            localFileReady = false;
            if (streamingEnabled) {
                // With no valid surface, any current player is released before the new stream URL
                // is fetched.
                if (surfaceInvalid) {
                    AppLog.d(TAG, "Surface not valid...");
                    stopPlayback();
                }
                onProgress(0L, 100L);
                startBuffering();
            } else {
                // attachController does nothing unless a prepared player exists.
                attachController();
            }
        }
    }

    /** Shows or hides the media controller. */
    final void toggleController() {
        // Cancels the queued show or hide task, so at most one is pending.
        if (controllerTask != null) {
            handler.removeCallbacks(controllerTask);
            controllerTask = null;
        }
        FragmentActivity activity = getActivity();
        // Skipped while the activity is gone or finishing, so no task touches a dying window.
        if (activity != null && !activity.isFinishing()) {
            // The controller's current visibility picks the task: hide when shown, show otherwise.
            if (mc.isShown()) {
                controllerTask = new HideControllerTask(this);
            } else {
                controllerTask = new ShowControllerTask(this);
            }
            handler.post(controllerTask);
        }
    }

    /**
     * Start buffering media.
     */
    final void startBuffering() {
        AppLog.d(TAG, "Start buffering");

        // With streaming, a single-operation batch asks for the media URL, with this fragment as
        // the listener. The progress bar stays up until a response or the player hides it.
        if (streamingEnabled) {
            MediaUrlRequest request = new MediaUrlRequest(media.id, true, false);
            streamRequest = new BatchOperation(request);
            ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().send(streamRequest, this);
            setProgressVisible(true);
        } else {
            // Deletes any partial cache file, so the download starts from an empty file.
            if (cacheFile != null) {
                cacheFile.delete();
            }
            // Media retriever handles A/V goodies for us.
            if (mediaRetriever != null) {
                mediaRetriever.release();
            }
            // A new retriever is made only when none exists or the old one reports idle. An active
            // one keeps running, and any other state cancels it and hides the progress bar.
            boolean canStartRetrieving = (mediaRetriever == null || 
                    mediaRetriever.getState() == MediaRetrieveState.MEDIA_RETRIEVE_STATE_IDLE);
            if (mediaRetriever == null || canStartRetrieving) {
                mediaRetriever = new MediaRetriever(this, media.getUrl(), cacheFile);
                try {
                    mediaRetriever.start();
                    setProgressVisible(true);
                } catch (FileNotFoundException e) {
                    setProgressVisible(false);
                }
            } else if (mediaRetriever.getState() == MediaRetrieveState.MEDIA_RETRIEVE_STATE_ACTIVE) {
                AppLog.d(TAG, "Download active");
            } else {
                AppLog.d(TAG, "Download canceled");
                setProgressVisible(false);
                if (mediaRetriever != null) {
                    mediaRetriever.cancel();
                }
            }
        }
    }

    /**
     * Start playing media.
     */
    final void playWhenReady() {
        // No point trying to start playback without surface or playback will fail.
        if (surfaceInvalid) {
            // Records the request. surfaceChanged calls this method again once the surface is
            // valid.
            AppLog.w(TAG, "Surface is not valid.");
            pendingBufferStart = true;
            return;
        }
        pendingBufferStart = false;
        // Returns without clearing pendingBufferStart's effect beyond this call, since the flag
        // was already reset just above.
        if (vsv == null) {
            AppLog.w(TAG, "No video surface available");
            return;
        }

        // Make sure platform player exists.
        initMediaPlayer();

        // On downloaded content, set data source.
        if (streamUrl == null) {
            File f = cacheFile;
            FileInputStream is = null;
            try {
                is = new FileInputStream(f.getAbsolutePath());
                FileDescriptor fd = is.getFD();
                // The stream is closed in the finally block right after the handler has taken the
                // descriptor and length.
                mediaPlayerHandler.setFileDataSource(fd, f.length());
            } catch (Exception e) {
                if (mediaPlayerHandler != null) {
                    if (mediaPlayerHandler.isPlaying()) {
                        mediaPlayerHandler.stop();
                    }
                    mediaPlayerHandler.release();
                }
                // Shows the offline dialog or the open-file error; localFileReady decides which.
                showOfflineWarning(localFileReady);
                AppLog.e(TAG, "onBufferingComplete failed " + e.getMessage());
            } finally {
                CloseUtils.close(is);
            }
            // A synchronous prepare leads to onPrepared, which attaches the controller and starts
            // playback. Success sets the retry counter back to 0.
            if (mediaPlayerHandler != null && mediaPlayerHandler.hasDataSource()) {
                try {
                    mediaPlayerHandler.prepare();
                    retryCount = 0;
                } catch (Exception e) {
                    // A failed prepare stops and releases the player, then reports through
                    // showOfflineWarning.
                    if (mediaPlayerHandler.isPlaying()) {
                        mediaPlayerHandler.stop();
                    }
                    mediaPlayerHandler.release();
                    if (retryCount >= 0) {
                        showOfflineWarning(localFileReady);
                        AppLog.e(TAG, "onBufferingComplete failed " + e.getMessage());
                        retryCount = 0;
                    } else {
                        retryCount++;
                        onDownloadComplete();
                    }
                }
            }
        } else {
            // On streamed content, just utilize native functionality to take care of content fetching.
            startPlayback(streamUrl);
        }
    }
    
    /** Sets the stream as data source and starts preparing playback. */
    private void startPlayback(final String url) {
        try {
            // prepareAsync returns at once. Its result arrives later in onPrepared or onError.
            mediaPlayerHandler.setStreamDataSource(url);
            // The isHeld checks keep acquire and release balanced. The lock is released on
            // completion, error, a failed start, when the player is released and onDestroy.
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            mediaPlayerHandler.prepareAsync();
            // Sets the shared active flag and broadcasts only on a change from false.
            // notifyFullscreenEnded performs the reverse.
            if (!fullscreenActive) {
                fullscreenActive = true;
                getActivity().sendBroadcast(new Intent(FullScreenActivity.streamingStateChangedAction));
            }
        } catch (Exception ex) {
            // Any failure in setting the source or preparing clears the active flag, releases the
            // player and the lock, and reports a streaming error.
            AppLog.d(TAG, "requestDone exception: " + ex.toString());
            notifyFullscreenEnded();
            if (mediaPlayerHandler != null) {
                if (mediaPlayerHandler.isPlaying()) {
                    mediaPlayerHandler.stop();
                }
                mediaPlayerHandler.release();
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            setProgressVisible(false);
            ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_MEDIA_STREAMING_FAILED);
        }
    }

    /**
     * Content downloading progress indicator.
     */
    @Override
    public final void onProgress(final long bytes, final long total) {
        // Multiplying before dividing keeps precision in long arithmetic: 250 of 1000 bytes gives
        // 25000 / 1000 = 25, while dividing first would give 0. total must be nonzero.
        bufferPercent = (int) ((bytes * 100) / total);
    }

    /**
     * Content is downloaded, media is ready to be shown.
     */
    @Override
    public final void onDownloadComplete() {
        // Marks the download done and tries to play. With streamUrl null, playWhenReady reads
        // cacheFile.
        setProgressVisible(false);
        onProgress(100, 100);
        playWhenReady();
    }

    /**
     * Content downloading failed.
     */
    @Override
    public final void onDownloadFailed(final String error) {
        // error must not be null, since equals is called on it. The CANCELLED value ends the
        // download silently, without an error message.
        setProgressVisible(false);
        if (mediaRetriever != null) {
            mediaRetriever.cancel();
        }
        if (!error.equals(MediaRetriever.CANCELLED)) {
            ((FullScreenMediaActivity) getActivity()).showErrorMessage(error);
        }
    }

    /** Shows a warning when attempting to open an item when offline. */
    private void showOfflineWarning(boolean localFile) {
        // The dialog appears only for a local file with streaming enabled, no active stream and no
        // network. Every other case gets the generic open-file error.
        if (localFile && streamingEnabled && !isFullscreenActive() && !NetworkState.isOnline()) {
            // A non-null offlineDialog keeps a second dialog from stacking on the first.
            if (offlineDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME));
                builder.setMessage(getString(R.string.ERROR_OFFLINE_PLAYBACK_DESCRIPTION))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.YES), new OfflineDialogConfirmListener(this))
                .setNegativeButton(R.string.NO, null);
                offlineDialog = builder.create();
                offlineDialog.setOnDismissListener(new OfflineDialogDismissListener(this));
                offlineDialog.show();
            }
        } else {
            ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_UNABLE_TO_OPEN_FILE);
        }
    }

    /**
     * Handle application UI state resume.
     */
    @Override
    public void onResume() {
        AppLog.d(TAG, "onResume");
        // Rebinds only after onDestroy has unbound, or before any bind.
        if (!serviceBound) {
            bindPlayerService();
        }
        if (mediaPlayerService != null) {
            // Removes the service notification while the fragment is in the foreground.
            mediaPlayerService.cancelNotification();
        }
        // Refreshes the network state that showOfflineWarning reads through NetworkState.isOnline.
        NetworkState.refresh(getActivity());
        // Shows the surface hidden by onPause or stopPlayback again and re-registers for its
        // callbacks.
        if (vsv != null) {
            vsv.setVisibility(View.VISIBLE);
            sh = vsv.getHolder();
            sh.addCallback(this);
        }
        
        if (mediaPlayerService != null) {
            mediaPlayerService.setActivity(getActivity());
        }

        resumed = true;
        // Shows the progress bar on every resume. onPrepared, onInfo or a failure hides it again.
        setProgressVisible(true);
        super.onResume();
    }

    /**
     * Handle application UI state pause.
     */
    @Override
    public void onPause() {
        AppLog.d(TAG, "onPause");
        // Removes every posted task, so none runs against the player released below.
        if (attachControllerTask != null) {
            handler.removeCallbacks(attachControllerTask);
            attachControllerTask = null;
        }
        if (controllerTask != null) {
            handler.removeCallbacks(controllerTask);
            controllerTask = null;
        }
        if (delayedStartTask != null) {
            handler.removeCallbacks(delayedStartTask);
            delayedStartTask = null;
        }
        if (streamRetryTask != null) {
            handler.removeCallbacks(streamRetryTask);
            streamRetryTask = null;
        }
        if (mc != null) {
            mc.hide();
        }
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().cancel(streamRequest);
            streamRequest = null;
        }
        if (mediaPlayerHandler != null) {
            // The position is read before releasePlayer, so attachController can seek back to it
            // later.
            currentPosition = mediaPlayerHandler.getCurrentPosition();
            if (vsv != null) {
                vsv.setVisibility(View.INVISIBLE);
            }
            releasePlayer();
        }
        resumed = false;
        super.onPause();
    }

    /**
     * Releases the media player, its Wi-Fi lock and the media retriever.
     */
    private void releasePlayer() {
        // The handler is released but not set to null. initMediaPlayer then reuses it and calls
        // reset before giving it a new source.
        AppLog.d(TAG, "cleanUpMediaPlayer");
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (mediaRetriever != null) {
            mediaRetriever.release();
            mediaRetriever = null;
        }
        // Sets bufferPercent back to 0.
        onProgress(0, 100);
    }

    /**
     * Releases all resources of this view.
     */
    @Override
    public void onDestroy() {
        AppLog.d(TAG, "onDestroy");
        // Cancels any outstanding URL request, so no response reaches this fragment after it is
        // destroyed.
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().cancel(streamRequest);
            streamRequest = null;
        }
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            if (vsv != null) {
                // Fetches the holder if needed, so that the callback below can still be removed.
                if (sh == null) {
                    sh = vsv.getHolder();
                }
                vsv = null;
            }
            if (sh != null) {
                sh.removeCallback(this);
                sh = null;
            }
            mediaPlayerHandler.release();
            // Releases, then destroys and drops the handler. A later initMediaPlayer would fetch a
            // fresh one from the service.
            mediaPlayerHandler.destroy();
            mediaPlayerHandler = null;
        }
        if (mediaRetriever != null) {
            mediaRetriever.release();
            mediaRetriever = null;
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(stateReceiver);
        // Clears the activity reference held by the service before the fragment's activity goes
        // away.
        if (mediaPlayerService != null) {
            mediaPlayerService.setActivity(null);
            mediaPlayerService = null;
        }
        // Unbinds only when a bind was made, keeping bindService and unbindService paired.
        if (serviceBound) {
            getActivity().unbindService(conn);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Retrieves a file reference to the offline copy of the content.
     * 
     * @return Reference to cached content.
     */
    final File getOfflineFile() {
        // The file may not exist. File.length then returns 0, which loadMedia treats as
        // incomplete.
        return OfflineMediaStore.getFile(media);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space. pb must already be set
     * by onViewCreated.
     */
    private void setProgressVisible(final boolean visible) {
        if (visible) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder mediaSurfaceHolder) {
        // Only logs. Validity is set in surfaceChanged, which follows creation at least once.
        AppLog.d(TAG, "surfaceCreated");
    }

    /**
     * Called when surface size changes, eg. due to rotation. Media player should resume playback.
     * 
     */
    @Override
    public void surfaceChanged(final SurfaceHolder mediaSurfaceHolder, final int format, final int width, final int height) {
        AppLog.d(TAG, "surfaceChanged");

        // Make sure we know the surface is now valid.
        surfaceInvalid = false;
        // Resumes a deferred start from playWhenReady or surfaceDestroyed.
        if (pendingBufferStart) {
            playWhenReady();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder mediaSurfaceHolder) {
        AppLog.d(TAG, "surfaceDestroyed");

        // Surface is no more.
        if (mediaPlayerHandler != null && mediaPlayerHandler.hasDataSource()) {
            if (mediaPlayerHandler.isPlaying()) {
                pause();
            }
            pendingBufferStart = true;
        }
        surfaceInvalid = true;
    }

    /**
     * Called when the video size changes.
     */
    @Override
    public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {
        // Passes the size to the view so it can lay out the video; it is ignored once the view is
        // gone.
        if (vsv != null) {
            vsv.setVideoSize(width, height);
        }
    }

    /**
     * Called when the media reaches the end normally. The activity is closed afterwards.
     */
    @Override
    public void onCompletion(final MediaPlayer player) {
        AppLog.d(TAG, "MediaPlayer#onCompletion");
        // Fills the progress bar and sets the position to 0, so no seek to a stale position
        // happens.
        pb.setProgress(100);
        currentPosition = 0;
        // Only streaming mode calls stopPlayback here; the activity is finished either way.
        if (streamingEnabled) {
            stopPlayback();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (mediaPlayerService != null) {
            mediaPlayerService.cancelNotification();
        }
        notifyFullscreenEnded();
        getActivity().finish();
    }

    /**
     * Media playback returned an error from media player service.
     */
    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        AppLog.d(TAG, "MediaPlayer#onError - what:" + what + " extra:" + extra + " (hex:" + Integer.toHexString(extra) + ")");
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion after
        // it.
        if (mediaPlayerHandler != null) {
            setProgressVisible(false);
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.release();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            showOfflineWarning(localFileReady);
            notifyFullscreenEnded();
        } else {
            // A null handler means there is nothing to release or report.
            AppLog.d(TAG, "No mediaplayer handler. Error ignored.");
        }
        return true;
    }

    /**
     * User has exited fullscreen playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppLog.d(TAG, "MediaPlayer#onStop");
        // Runs at every stop. notifyFullscreenEnded broadcasts only if the flag was still set.
        notifyFullscreenEnded();
    }

    /**
     * Initializes media player handler.
     */
    private void initMediaPlayer() {
        // The listeners are set once, when the handler is first fetched from the service. A
        // missing service leaves the handler null and the caller must cope.
        if (mediaPlayerHandler == null) {
            if (mediaPlayerService == null) {
                AppLog.d(TAG, "Trying to reset media player handler, but we have no reference to service.");
                return;
            }
            mediaPlayerHandler = mediaPlayerService.getMediaPlayerHandler();
            mediaPlayerHandler.setOnPreparedListener(this);
            mediaPlayerHandler.setOnBufferingUpdateListener(this);
            mediaPlayerHandler.setOnCompletionListener(this);
            mediaPlayerHandler.setOnErrorListener(this);
            mediaPlayerHandler.setOnInfoListener(this);
            mediaPlayerHandler.setOnVideoSizeChangedListener(this);
        }
        // Reset and display run on every call, so the player is idle and tied to the current
        // holder before any data source is set.
        mediaPlayerHandler.reset();
        mediaPlayerHandler.setDisplay(sh);
    }

    @Override
    public final void onStreamResponse(final BackendResponse response) {

        // This local variable shadows the field. The field changes only when a URL was received.
        String streamUrl = null;
        // A missing surface view means the view is gone, so the response is dropped and the
        // progress bar is hidden.
        if (vsv == null && media != null) {
            setProgressVisible(false);
            AppLog.w(TAG, "No video surface available");
            return;
        }

        // metadataVersion 0 is reported as transcoding still in progress, and nothing is played.
        if (media != null && media.metadataVersion == 0) {
            AppLog.e(TAG, "Metadata out of date.");
            setProgressVisible(false);
            ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_MEDIA_TRANSCODING_IN_PROGRESS);
            return;
        }

        // A null streamRequest means the request was canceled or already handled, so the response
        // body is ignored.
        if (streamRequest != null) {
            if (response.isSuccess()) {
                // The batch holds exactly one operation, the MediaUrlRequest built in
                // startBuffering.
                BatchResponse br = streamRequest.getOperation(0).getResponse();
                if (br != null) {
                    Assert.assertNotNull("Response not allowed to be null.", br);
                    ContentMedia cm = (ContentMedia) br.getResult();
                    if (br.isSuccessful()) {
                        if (cm != null) {
                            streamUrl = cm.getStreamUrl();
                        } else {
                            AppLog.e(TAG, "Stream request failed, no result content media.");
                            Activity activity = getActivity();
                            if (activity != null) {
                                ((FullScreenMediaActivity) activity).showError(R.string.ERROR_UNSUPPORTED_FILE);
                            }
                        }
                    } else {
                        AppLog.e(TAG, "Stream URL batch request failed: " + br.getStatusCode() + " " + br.getMessage());
                        // Passes the failure status to FsioFailureResponse, then the retry check
                        // below decides whether to try again.
                        FsioFailureResponse.handleError(br.getStatusCode());
                    }
                    // Only status code 169 retries, and only when no retry is queued. The task
                    // runs 5000 ms later, and the early return leaves streamRequest set.
                    if (streamUrl == null && streamRetryTask == null && 169 == br.getStatusCode()) {
                        AppLog.d(TAG, "Retrying stream url fetch after a delay.");
                        streamRetryTask = new StreamRetryTask(this);
                        handler.postDelayed(streamRetryTask, 5000);
                        return;
                    }
                } else {
                    AppLog.e(TAG, "Batch operation response was null.");
                }
            }
            // Clears the request after success, failure or a null batch response, but not after a
            // retry was queued.
            streamRequest = null;
        }

        // No URL, from any cause above, ends in the streaming-failed error.
        if (streamUrl == null) {
            setProgressVisible(false);
            ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_MEDIA_STREAMING_FAILED);
        } else {
            // The field is stored so that playWhenReady uses the stream instead of cacheFile on
            // later restarts.
            this.streamUrl = streamUrl;
            if (vsv != null) {
                if (vsv.getVisibility() != View.VISIBLE) {
                    vsv.setVisibility(View.VISIBLE);
                }
                if (sh == null) {
                    sh = vsv.getHolder();
                }
            }
            // Makes sure the handler exists and shows on the current holder before startPlayback
            // sets the source.
            initMediaPlayer();
            startPlayback(this.streamUrl);
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer player, final int percent) {
        AppLog.d(TAG, "buffering update: " + percent);
        // The player's percent replaces the download percent from onProgress.
        bufferPercent = percent;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
        // Gaining focus does nothing here; playback is neither resumed nor raised from ducking.
        case AudioManager.AUDIOFOCUS_GAIN:
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
            // Lost focus for an unbounded amount of time. Stop playback and release media player
            if (mediaPlayerHandler != null) {
                if (mediaPlayerHandler.isPlaying()) {
                    mediaPlayerHandler.stop();
                }
                // The handler reference is kept, so a later initMediaPlayer reuses it after reset.
                mediaPlayerHandler.release();
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Lost focus for a short time, but we have to stop
            // playback. We don't release the media player because playback
            // is likely to resume
            if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
                // Uses the controller pause, which checks for a null handler.
                pause();
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // Lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
                // duck is left to the handler.
                mediaPlayerHandler.duck();
            }
            break;
        }
    }

    /**
     * Called when player is prepared.
     */
    @Override
    public void onPrepared(final MediaPlayer player) {
        // Preparation has finished, so the loading indicator is hidden.
        setProgressVisible(false);

        int w = player.getVideoWidth();
        int h = player.getVideoHeight();

        // The player's own size wins. Only a zero or negative size falls back to the metadata
        // resolution.
        if (w > 0 && h > 0) {
            onVideoSizeChanged(player, w, h);
        } else {
            // Fall back to the resolution from the content metadata.
            String resolution = media.getVideoInfo().getResolution();
            if (resolution != null) {
                // A resolution such as 1280x720 splits into two tokens, giving w 1280 and h 720.
                // Any token count other than two leaves the size unset, and a non-numeric token
                // makes parseInt throw.
                StringTokenizer st = new StringTokenizer(resolution, "x");
                if (st.countTokens() == 2) {
                    w = Integer.parseInt(st.nextToken());
                    h = Integer.parseInt(st.nextToken());
                    if (w > 0 && h > 0) {
                        onVideoSizeChanged(player, w, h);
                    }
                }
            }
        }
        
        // Starts playback through the controller; it acts only once the handler reports prepared.
        attachController();
    }

    /** Returns whether fullscreen playback is active. */
    public static boolean isFullscreenActive() {
        // Reads the static flag shared by all instances.
        return fullscreenActive;
    }

    /**
     * Called to indicate an info or a warning from media player. 
     */
    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        AppLog.d(TAG, "MediaPlayer info - What: " + what + " Extra: " + extra);
        // Buffering start and end from the player show and hide the progress bar. Other info codes
        // are only logged.
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            setProgressVisible(true);
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            setProgressVisible(false);
        }
        return false;
    }

    /** Attach controller view. */
    final void attachController() {
        // Nothing happens until the player is prepared, so early calls from loadMedia are
        // harmless.
        if (mediaPlayerHandler != null && mediaPlayerHandler.isPrepared()) {
            // Logs a playback event each time this branch runs, including restarts after the
            // surface returns.
            Analytics.logPlayback(media.analyticsId);
            
            if (vsv != null && vsv.getVisibility() != View.VISIBLE) {
                vsv.setVisibility(View.VISIBLE);
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // The controller drives this fragment through the MediaPlayerControl methods
                // below.
                mc.setMediaPlayer(this);
                View anchor = activity.findViewById(R.id.fullscreenVideoContainer);
                mc.setAnchorView(anchor);
                // Removes an attach task that has not run yet, so only one is pending.
                if (attachControllerTask != null) {
                    // Make sure no late duplicates were created.
                    handler.removeCallbacks(attachControllerTask);
                    attachControllerTask = null;
                }
                attachControllerTask = new AttachControllerTask(this);
                handler.post(attachControllerTask);
                if (mediaPlayerHandler != null) {
                    // Seeks to the saved position before starting. 0 means start from the
                    // beginning.
                    if (currentPosition != 0) {
                        mediaPlayerHandler.seekTo(currentPosition);
                    }
                    mediaPlayerHandler.show();
                    mediaPlayerHandler.start();
                    // The first start only sets hasStarted. Later starts also post a
                    // VideoUpdateTask, replacing any pending one.
                    if (hasStarted) {
                        // Playback was started before, post an update task.
                        if (delayedStartTask != null) {
                            handler.removeCallbacks(delayedStartTask);
                            delayedStartTask = null;
                        }
                        delayedStartTask = new VideoUpdateTask(this);
                        handler.post(delayedStartTask);
                    } else {
                        hasStarted = true;
                    }
                }
            }
        }
    }

    /**
     * Disengage from media player handler and stop playback 
     */
    final void stopPlayback() {
        // Cancels the URL request, so a late response cannot start a new stream.
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getFsioClient().cancel(streamRequest);
            streamRequest = null;
        }
        if (mediaPlayerHandler != null) {
            // The surface is hidden only when a player existed. onResume, attachController or
            // onStreamResponse shows it again.
            if (vsv != null) {
                vsv.setVisibility(View.INVISIBLE);
            }
            releasePlayer();
        }
        if (mediaPlayerService != null) {
            mediaPlayerService.cancelNotification();
        }
    }

    private void notifyFullscreenEnded() {
        // Clears the shared flag and broadcasts only on a change from true, matching the set in
        // startPlayback.
        if (fullscreenActive) {
            fullscreenActive = false;
            getActivity().sendBroadcast(new Intent(FullScreenActivity.streamingStateChangedAction));
        }
    }

    @Override
    public void start() {
        // The controller methods below forward to the handler and do nothing without one.
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.pause();
        }
    }

    @Override
    public int getDuration() {
        // Reports 0 when there is no handler.
        return mediaPlayerHandler == null ? 0 : mediaPlayerHandler.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        // Also reports 0 without a handler, so onPause only saves a position when a handler
        // exists.
        return mediaPlayerHandler == null ? 0 : mediaPlayerHandler.getCurrentPosition();
    }

    @Override
    public void seekTo(final int position) {
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // false when there is no handler.
        return mediaPlayerHandler != null ? mediaPlayerHandler.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last value from onProgress or onBufferingUpdate, not a live reading.
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        // Pause and seeking in both directions are always offered to the controller.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0; no audio session is exposed to the controller.
        return 0;
    }
}
