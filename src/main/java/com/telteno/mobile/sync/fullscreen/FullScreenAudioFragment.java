/*
 * Runs full-screen audio playback for one ContentMedia: it shows cover art and track text, then
 * plays a complete local copy, a stream whose URL comes from a backend batch request, or a file
 * downloaded into the app cache. onCreate registers a broadcast receiver, creates a WiFi lock,
 * reads the streaming flag and binds MediaPlayerService. onViewCreated fills the views and starts
 * loading cover art. preparePlayback chooses the source; the stream-URL response or the end of a
 * download leads to prepareAsync or prepare, and showController then seeks to the saved position,
 * requests audio focus and starts. The fragment also serves as the MediaPlayerControl behind
 * playbackController, with the seeking flag and handler-posted runnables coordinating pause, seek
 * and controller visibility. The lifecycle callbacks cancel pending tasks and requests and release
 * the player, the WiFi lock and the service binding.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.MediaMetadata;
import com.telteno.mobile.backend.fsio.request.BatchOperation;
import com.telteno.mobile.backend.fsio.request.MediaUrlRequest;
import com.telteno.mobile.backend.fsio.response.BatchResponse;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.offline.OfflineMediaStore;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.CloseUtils;
import com.telteno.mobile.sync.util.MediaPlayerHandler;
import com.telteno.mobile.sync.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Receives every MediaPlayer callback that initMediaPlayer registers, and acts as the
 * MediaPlayerControl that showController hands to playbackController, so player events and
 * controller actions both arrive at the methods below.
 */
public class FullScreenAudioFragment extends Fragment implements
        OnAudioFocusChangeListener, OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
        MediaPlayerControl, TransferListener, PauseRequestListener, FullScreenCallback {

    final static String TAG = FullScreenAudioFragment.class.getSimpleName();
    /**
     * Read from a resource in onCreate. When true, playback streams from a URL fetched by
     * startBuffering; when false, the whole file is downloaded into cacheFile before it plays.
     * Being static, the value is shared by every instance.
     */
    static boolean streamingFeatureOn;
    /**
     * Static, so shared across instances. Set when a stream first reaches prepareAsync and cleared
     * in notifyPlaybackStopped; each change sends the streaming-state broadcast once.
     * showPlaybackError also reads it to decide between the offline dialog and a plain error.
     */
    private static boolean playbackBroadcastSent = false;
    private ProgressBar progressBar;
    ViewGroup imageIconLayout;
    ImageView coverImage;
    private TextView titleView;
    private TextView row1View;
    private TextView row2View;
    private ViewGroup audioInfoLayout;
    private WifiLock wifiLock;
    /**
     * Taken from the bound service in initMediaPlayer. It is null before that, if the service is
     * not yet connected, and after onDestroy, so nearly every use checks it first.
     */
    MediaPlayerHandler mediaPlayerHandler;
    MediaPlayerService mediaPlayerService;
    /**
     * True once bindService has been requested. It lets onResume skip a second bind and tells
     * onDestroy that unbindService is needed.
     */
    private boolean serviceBound;
    private ServiceConnection serviceConnection;
    private MediaRetriever mediaDownloader;
    /**
     * Created with the fragment. It runs the controller, seek and stream-retry runnables; onPause
     * removes all three.
     */
    final Handler handler = new Handler();
    FullScreenMediaController playbackController;
    private Runnable controllerTask = null;
    private AudioEventReceiver audioEventReceiver;
    private BatchOperation streamRequest;
    Runnable retryTask = null;
    /**
     * Set in seekTo only when a playing track is paused for the seek. While it is true, start and
     * pause do nothing, and onSeekComplete posts SeekCompleteRunnable only in that case.
     */
    boolean seeking = false;
    private Runnable seekTask = null;
    /**
     * Updated by each getCurrentPosition call, saved in onSaveInstanceState and restored in
     * onViewCreated. showController seeks to it when it is non-zero, and onCompletion resets it to
     * 0.
     */
    private int currentPosition;
    /**
     * Percentage from 0 to 100 reported to the controller. onProgress writes it for downloads and
     * onBufferingUpdate writes it for streams.
     */
    private int bufferPercent;
    int loadState = 0;
    private int retryCount;
    /**
     * Non-null once the offline-playback dialog has been built, which stops showPlaybackError from
     * stacking a second dialog.
     */
    Dialog offlineDialog = null;
    ContentMedia contentMedia;
    /**
     * Destination of the download and source for openCachedFile. Starts as the app-cache path from
     * cacheFileFor; preparePlayback swaps in the offline-store file when that copy is complete.
     */
    File cacheFile;
    /**
     * True when playback reads a complete local copy. showPlaybackError needs it to decide whether
     * the offline retry dialog applies.
     */
    boolean fileFullyCached;

    private final View.OnClickListener containerClickListener = new ContainerClickListener(this);

    /**
     * When the framework recreates the fragment through this constructor, contentMedia stays null
     * until onViewCreated reads it back from the saved bundle.
     */
    public FullScreenAudioFragment() {
        // Required empty public constructor
    }

    /**
     * Derives cacheFile at once, so preparePlayback and startBuffering can use it before any view
     * exists.
     */
    public FullScreenAudioFragment(final ContentMedia media) {
        contentMedia = media;
        cacheFile = cacheFileFor(contentMedia);
    }

    /**
     * Keeps only the last path segment of the media name, so "music/a.mp3" becomes a.mp3 in the
     * app cache directory. Because String.valueOf is used, a null name yields a file called
     * "null".
     */
    private static File cacheFileFor(final ContentMedia media) {
        final String fileName = new File(String.valueOf(media.name)).getName();
        return new File(SyncApplication.getInstance().getCacheDir(), fileName);
    }

    // Plays a fully available local copy if there is one, otherwise streams or downloads the media.
    void preparePlayback() {
        // Drops any pending stream-URL retry, so an older retry cannot start a second request
        // after a new source has been chosen.
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        // The offline copy counts as complete only when its length matches contentMedia.size
        // exactly. For example, 4,000,000 bytes on disk for a 5,000,000-byte media is partial and
        // falls through to the other branches.
        final boolean offlineFileComplete = getCacheFile().length() == contentMedia.size;
        // For offline states 1 or 2 with a complete offline file, cacheFile is redirected to that
        // file so openCachedFile reads it instead of the app-cache copy.
        if ((contentMedia.offlineState == 1 || contentMedia.offlineState == 2) && offlineFileComplete) {
            cacheFile = getCacheFile();
            fileFullyCached = true;
            openCachedFile();
        } else if (cacheFile != null && 0L < contentMedia.size && cacheFile.length() == contentMedia.size) {
            fileFullyCached = true;
            openCachedFile();
        } else {
            fileFullyCached = false;
            if (streamingFeatureOn) {
                // Resets bufferPercent to 0 before a new stream request.
                onProgress(0L, 100L);
                startBuffering();
            } else {
                // Without streaming the media is downloaded first. The controller appears only if
                // the player is already prepared.
                startBuffering();
                showController();
            }
        }
    }

    /**
     * Redraws and shows the controller only when it exists and is enabled; otherwise the call does
     * nothing.
     */
    void refreshController() {
        if (playbackController != null && playbackController.isEnabled()) {
            playbackController.invalidate();
            playbackController.show();
        }
    }

    /**
     * Returns true only when something was playing and has now been paused, and false when nothing
     * was playing or there is no player yet.
     */
    public final boolean pausePlayback() {
        boolean isPlaying = false;
        if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
            AppLog.debug(TAG, "Pause requested, pausing media play back.");
            mediaPlayerHandler.pause();
            isPlaying = true;
        } else {
            AppLog.debug(TAG, "Pause requested, not playing anything.");
        }
        return isPlaying;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver listens for offline-state changes, the app error broadcast and
        // AUDIO_BECOMING_NOISY. It is registered on the activity, so onDestroy unregisters it
        // there too.
        audioEventReceiver = new AudioEventReceiver(this);
        final IntentFilter filter = new IntentFilter(
                "com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
        filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getActivity().registerReceiver(audioEventReceiver, filter);
        final WifiManager wifiManager = (WifiManager) SyncApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        // Created here but not acquired. onStreamUrlResponse holds it during network streaming,
        // and completion, errors and onDestroy release it.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayerAudio");
        retryCount = 0;
        currentPosition = 0;
        // Must be read before anything calls startBuffering or preparePlayback, because both
        // branch on it.
        streamingFeatureOn = getResources().getBoolean(R.bool.BOOL_STREAMING_FEATURE_ON);
        bindMediaService();
        // Created once per fragment; showController later attaches it to this fragment as its
        // MediaPlayerControl and anchors it.
        playbackController = new FullScreenMediaController(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Passes false because the fragment manager attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fullscreen_audio_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the media and position only when the constructor did not supply the media, and
        // recomputes cacheFile for the restored media.
        if (contentMedia == null && savedInstanceState != null) {
            contentMedia = (ContentMedia) savedInstanceState.getSerializable(
                    "content_media");
            if (contentMedia != null) {
                cacheFile = cacheFileFor(contentMedia);
            }
            currentPosition = savedInstanceState.getInt("current_position");
        }

        progressBar = (ProgressBar) view.findViewById(R.id.fullscreenProgressBar);
        imageIconLayout = (ViewGroup) view.findViewById(R.id.fullscreenImageIconLayout);
        coverImage = (ImageView) view.findViewById(R.id.fullscreenImage);
        audioInfoLayout = (ViewGroup) view.findViewById(R.id.fullscreenAudioInfo);
        titleView = (TextView) audioInfoLayout.findViewById(R.id.fullscreenAudioInfoTitle);
        row1View = (TextView) audioInfoLayout.findViewById(R.id.fullscreenAudioInfoRow1);
        row2View = (TextView) audioInfoLayout.findViewById(R.id.fullscreenAudioInfoRow2);

        // contentMedia must be set by this point, either from the constructor or from the saved
        // bundle, because it is used here without a null check.
        final MediaMetadata coverMetadata = contentMedia.getMetadata();

        // The cover-art size is read as "WxH" and reduced to its larger side; "1200x800" gives
        // cSize 1200.
        int cSize = 0;
        if (coverMetadata != null) {
            final String coverSize = coverMetadata.getCoverArtSize();
            if (coverSize != null && coverSize.contains("x")) {
                final String[] sizes = coverSize.split("x");
                cSize = Math.max(Integer.valueOf(sizes[0]), Integer.valueOf(sizes[1]));
            }
        }
        final CoverArtCallback coverArtCallback = new CoverArtCallback(this);
        final CoverArtLoader coverArtLoader = ((SyncApplication) SyncApplication.getInstance()).getCoverArtLoader();
        // Covers smaller than 2048 are loaded at full size through the Integer.MAX_VALUE bound. An
        // unknown size (0) or a large one such as "3000x2000" (3000) is capped at 2048.
        if (cSize > 0 && cSize < 2048) {
            coverArtLoader.load(contentMedia, Integer.MAX_VALUE, coverArtCallback);
            AppLog.debug(TAG, "Get fullsize cover art.");
        } else {
            coverArtLoader.load(contentMedia, 2048, coverArtCallback);
            AppLog.debug(TAG, "Get large thumbnail cover art.");
        }
        // Discards any player left from before. Setting currentPosition to 0 here also drops a
        // position restored above, but only when a player exists.
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.reset();
            currentPosition = 0;
            mediaPlayerHandler = null;
        }
        if (mediaDownloader != null) {
            mediaDownloader.cancel();
            mediaDownloader = null;
        }
        final MediaMetadata metadata = contentMedia.getMetadata();
        if (metadata != null) {
            // When album, artist and title are all empty, the file name stands in as the title;
            // otherwise the title is shown even if it is empty.
            if (StringUtils.isEmpty(metadata.getAlbum())
                    && StringUtils.isEmpty(metadata.getArtist())
                    && StringUtils.isEmpty(metadata.getTitle())) {
                titleView.setText(StringUtils.nullToEmpty(contentMedia.name));
            } else {
                titleView.setText(StringUtils.nullToEmpty(metadata.getTitle()));
            }
            row1View.setText(StringUtils.nullToEmpty(metadata.getArtist()));
            row2View.setText(StringUtils.nullToEmpty(metadata.getAlbum()));
        }

        // Starts the buffer indicator at 0 percent.
        onProgress(0L, 100L);

        // Looks the container up in the activity rather than in this fragment's view, so the click
        // listener goes on the activity layout's view with that id.
        getActivity().findViewById(R.id.fullscreenAudioContainer).setOnClickListener(
                containerClickListener);
    }

    private void bindMediaService() {
        // Clears the old service reference before binding; MediaServiceConnection receives the
        // connection, and BIND_AUTO_CREATE starts the service if it is not running.
        mediaPlayerService = null;
        serviceBound = false;
        serviceConnection = new MediaServiceConnection(this);
        final Intent playIntent = new Intent(getActivity(), MediaPlayerService.class);
        getActivity().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Frees the bitmap behind the cover image; onDestroy calls it, and after that the ImageView
     * must not draw that bitmap again.
     */
    final void recycleCoverArt() {
        if (coverImage != null) {
            final Drawable drawable = coverImage.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onViewCreated reads when it restores the media and
        // position.
        outState.putSerializable("content_media", contentMedia);
        outState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    final void startBuffering() {
        AppLog.debug(TAG, "Start buffering");
        // The streaming path submits a batch request; its answer arrives later in
        // onStreamUrlResponse, which prepares the player or shows an error.
        if (streamingFeatureOn) {
            final MediaUrlRequest streamRequestOp = new MediaUrlRequest(contentMedia.id, true, false);
            streamRequest = new BatchOperation(streamRequestOp);
            ((SyncApplication) SyncApplication.getInstance()).getBatchExecutor().submit(
                    streamRequest, this);
            showProgress(true);
        } else {
            if (cacheFile != null) {
                // Removes any earlier or partial file so the download starts again from an empty
                // file.
                cacheFile.delete();
            }
            if (mediaDownloader != null) {
                mediaDownloader.cancel();
            }
            // After the cancel, a new retriever is created only when none exists or the old one
            // reports idle. One that is still active is left running, and any other state is
            // released with the spinner hidden.
            if (mediaDownloader == null
                    || (mediaDownloader != null
                    && mediaDownloader.getState() == MediaRetrieveState.MEDIA_RETRIEVE_STATE_IDLE)) {
                mediaDownloader = new MediaRetriever(this, contentMedia.getDownloadUrl(), cacheFile);
                try {
                    mediaDownloader.start();
                    showProgress(true);
                } catch (FileNotFoundException e) {
                    showProgress(false);
                }
            } else {
                if (mediaDownloader.getState()
                        == MediaRetrieveState.MEDIA_RETRIEVE_STATE_ACTIVE) {
                    AppLog.debug(TAG, "Download active");
                } else {
                    AppLog.debug(TAG, "Download canceled");
                    showProgress(false);
                    if (mediaDownloader != null) {
                        mediaDownloader.release();
                    }
                }
            }
        }
    }

    @Override
    public final void onProgress(final long bytesWritten, final long contentLength) {
        // Computed in long arithmetic before the int cast, multiplying before dividing: 512 of
        // 1024 bytes gives 100 × 512 / 1024 = 50. contentLength must be non-zero.
        bufferPercent = (int) (100 * bytesWritten / contentLength);
    }


    @Override
    public final void onDownloadComplete() {
        showProgress(false);
        onProgress(100L, 100L);
        openCachedFile();
    }

    final void openCachedFile() {
        // If the service is not connected yet, initMediaPlayer leaves the handler null; the call
        // below then throws inside the try, and the catch reports a playback error.
        if (mediaPlayerHandler == null) {
            initMediaPlayer();
        }
        FileInputStream fis = null;
        try {
            // The player receives the file descriptor together with the file length. The stream is
            // closed in the finally block right after setFileDataSource returns.
            fis = new FileInputStream(cacheFile.getAbsolutePath());
            mediaPlayerHandler.setFileDataSource(fis.getFD(), cacheFile.length());
        } catch (Exception e) {
            if (mediaPlayerHandler != null) {
                if (mediaPlayerHandler.isPlaying()) {
                    mediaPlayerHandler.stop();
                }
                mediaPlayerHandler.reset();
            }
            showPlaybackError(fileFullyCached);
            AppLog.error(TAG, "onBufferingComplete failed " + e.getMessage());
        } finally {
            CloseUtils.closeQuietly(fis);
        }
        // Prepares synchronously, and only when a data source was actually set. A failure stops
        // and resets the player, then shows the playback error.
        if (mediaPlayerHandler != null && mediaPlayerHandler.hasDataSource()) {
            try {
                mediaPlayerHandler.prepare();
                retryCount = 0;
            } catch (Exception e) {
                if (mediaPlayerHandler.isPlaying()) {
                    mediaPlayerHandler.stop();
                }
                mediaPlayerHandler.reset();
                if (retryCount < 0) {
                    ++retryCount;
                    onDownloadComplete();
                } else {
                    showPlaybackError(fileFullyCached);
                    AppLog.error(TAG, "onBufferingComplete failed " + e.getMessage());
                    retryCount = 0;
                }
            }
        }
    }

    @Override
    public final void onStreamError(final String message) {
        showProgress(false);
        if (mediaDownloader != null) {
            mediaDownloader.release();
        }
        if (!message.equals(MediaRetriever.CANCELLED)) {
            ((FullScreenMediaActivity) getActivity()).showErrorMessage(message);
        }
    }

    private void showPlaybackError(final boolean fullyCached) {
        // Shows the generic open-file error unless all four conditions favour a retry: the file is
        // fully cached, streaming is on, no stream broadcast is active, and the device is offline.
        // Only that combination gets the offline dialog.
        if (!fullyCached
                || !streamingFeatureOn
                || playbackBroadcastSent
                || NetworkState.isOnline()) {
            ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_UNABLE_TO_OPEN_FILE);
        } else {
            // The dialog cannot be cancelled by touch or back: Yes goes to
            // RetryDialogClickListener, and No only closes it.
            if (offlineDialog == null) {
                offlineDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME))
                        .setMessage(getString(R.string.ERROR_OFFLINE_PLAYBACK_DESCRIPTION))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.YES),
                                new RetryDialogClickListener(this))
                        .setNegativeButton(R.string.NO, null).create();
                offlineDialog.setOnDismissListener(
                        new DialogDismissListener(this));
                offlineDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        // Rebinds if the binding was released, hides the service notification that onPause showed,
        // and gives the service the current activity.
        AppLog.debug(TAG, "onResume");
        if (!serviceBound) {
            bindMediaService();
        }
        if (mediaPlayerService != null) {
            mediaPlayerService.cancelNotification();
        }
        NetworkState.refresh(getActivity());

        if (mediaPlayerService != null) {
            mediaPlayerService.setActivity(getActivity());
        }
        // When the info layout is hidden, schedules a controller toggle so the controller state
        // matches on return.
        if (audioInfoLayout != null && audioInfoLayout.getVisibility() != View.VISIBLE) {
            scheduleControllerShow();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause");
        // Removes every pending runnable so none runs against a paused UI.
        if (seekTask != null) {
            handler.removeCallbacks(seekTask);
            seekTask = null;
        }
        if (controllerTask != null) {
            handler.removeCallbacks(controllerTask);
            controllerTask = null;
        }
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        if (playbackController != null) {
            playbackController.hide();
        }
        // A stream-URL request still in flight is cancelled, so onStreamUrlResponse will not
        // prepare a player after the pause.
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getInstance()).getBatchExecutor().cancel(
                    streamRequest);
            streamRequest = null;
        }
        // When a player exists, the service shows a notification with the display title. The
        // current media is handed to the service only when the activity is not finishing.
        if (mediaPlayerHandler != null && mediaPlayerService != null) {
            mediaPlayerService.showNotification(
                    ContentMedia.getDisplayTitle(getActivity(), contentMedia), contentMedia.mediaType);
            if (!getActivity().isFinishing()) {
                mediaPlayerService.setCurrentMedia(contentMedia);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // Frees the cover bitmap first. Then the request, player, downloader and WiFi lock are
        // released before the receiver and the service binding, which still need the activity.
        recycleCoverArt();
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getInstance()).getBatchExecutor().cancel(
                    streamRequest);
            streamRequest = null;
        }
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.reset();
            mediaPlayerHandler.release();
            mediaPlayerHandler = null;
        }
        if (mediaDownloader != null) {
            mediaDownloader.cancel();
            mediaDownloader = null;
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        getActivity().unregisterReceiver(audioEventReceiver);

        // The service drops its activity reference before the unbind, so it keeps no link to an
        // activity being destroyed.
        if (mediaPlayerService != null) {
            mediaPlayerService.setActivity(null);
            mediaPlayerService = null;
        }
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    final File getCacheFile() {
        // Path in the offline store, distinct from the app-cache path that cacheFileFor builds.
        return OfflineMediaStore.getFile(contentMedia);
    }

    @Override
    public final void setControlsVisible(final boolean visible) {
        if (audioInfoLayout != null) {
            if (visible) {
                audioInfoLayout.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    final View decorView = getActivity().getWindow().getDecorView();
                    decorView
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else {
                audioInfoLayout.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    final View decorView = getActivity().getWindow().getDecorView();
                    decorView
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    }

    private void showProgress(final boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.debug(TAG, "MediaPlayer#onCompletion");
        currentPosition = 0;
        if (streamingFeatureOn) {
            if (streamRequest != null) {
                ((SyncApplication) SyncApplication.getInstance())
                        .getBatchExecutor().cancel(streamRequest);
                streamRequest = null;
            }
            if (mediaPlayerHandler != null) {
                AppLog.debug(TAG, "cleanUpMediaPlayer");
                if (mediaDownloader != null) {
                    mediaDownloader.cancel();
                    mediaDownloader = null;
                }
                onProgress(0L, 100L);
            }
            if (mediaPlayerService != null) {
                mediaPlayerService.cancelNotification();
            }
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (mediaPlayerService != null) {
            mediaPlayerService.cancelNotification();
        }
        notifyPlaybackStopped();
        getActivity().finish();
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        AppLog.debug(TAG, "MediaPlayer#onError - what:" + what + " extra:"
                + extra + " (hex:" + Integer.toHexString(extra) + ")");
        if (mediaPlayerHandler != null) {
            showProgress(false);
            if (mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.stop();
            }
            mediaPlayerHandler.reset();
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            showPlaybackError(fileFullyCached);
            notifyPlaybackStopped();
        } else {
            AppLog.debug(TAG, "No mediaplayer handler. Error ignored.");
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug(TAG, "MediaPlayer#onStop");
        notifyPlaybackStopped();
    }

    private void initMediaPlayer() {
        // Uses the service's shared handler and registers this fragment for all six callbacks only
        // on the first call. Every call that finds a handler resets it, so callers set a new data
        // source afterwards.
        if (mediaPlayerHandler == null) {
            // Returns with the handler still null when the service is not connected, so callers
            // must cope with a null handler.
            if (mediaPlayerService == null) {
                AppLog.debug(TAG, "Trying to reset media player handler, "
                        + "but we have no reference to service.");
                return;
            }
            mediaPlayerHandler = mediaPlayerService.getMediaPlayerHandler();
            mediaPlayerHandler.setOnPreparedListener(this);
            mediaPlayerHandler.setOnBufferingUpdateListener(this);
            mediaPlayerHandler.setOnCompletionListener(this);
            mediaPlayerHandler.setOnErrorListener(this);
            mediaPlayerHandler.setOnInfoListener(this);
            mediaPlayerHandler.setOnSeekCompleteListener(this);
        }
        mediaPlayerHandler.reset();
    }

    @Override
    public final void onStreamUrlResponse(final BackendResponse response) {

        String url = null;
        FragmentActivity activity = null;
        // Proceeds for a missing media or a non-zero metadataVersion; a version of 0 takes the
        // final branch and reports transcoding in progress.
        if (contentMedia == null || contentMedia.metadataVersion != 0) {
            if (streamRequest == null) {
                AppLog.error(TAG, "Stream url request is null.");
            } else {
                if (response.isSuccessful()) {
                    // The batch holds a single operation, so its response is at index 0.
                    final BatchResponse opResponse = streamRequest.getOperation(0).getResponse();
                    if (opResponse != null) {
                        final ContentMedia media = (ContentMedia) opResponse.getResult();
                        if (opResponse.isSuccess()) {
                            if (media != null) {
                                url = media.getStreamUrl();
                            } else {
                                AppLog.error(TAG, "Stream request failed, no result content media.");
                                activity = getActivity();
                                if (activity != null) {
                                    ((FullScreenMediaActivity) activity).showError(R.string.ERROR_UNSUPPORTED_FILE);
                                }
                            }
                        } else {
                            AppLog.error(TAG, "Stream request failed: " + opResponse.getErrorCode() + " "
                                    + opResponse.getErrorMessage());
                            FsioFailureResponse.handleErrorCode(opResponse.getErrorCode());
                        }
                        // When no URL came back and the error code is 169, one retry is posted for
                        // 5 seconds later. The early return keeps streamRequest set and shows no
                        // error, and a non-null retryTask blocks a second scheduling.
                        if (url == null && retryTask == null
                                && 169 == opResponse.getErrorCode()) {
                            AppLog.debug(TAG, "Retrying stream url fetch after a delay.");
                            retryTask = new StreamRetryRunnable(this);
                            handler.postDelayed(retryTask, 5000L);
                            return;
                        }
                    } else {
                        AppLog.error(TAG, "Batch operation response was null.");
                    }
                } else {
                    AppLog.error(TAG, "Request failed.");
                }
                // The request is finished, so it is cleared and onPause and onCompletion no longer
                // try to cancel it.
                streamRequest = null;
            }
            if (url == null) {
                showProgress(false);
                ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_MEDIA_STREAMING_FAILED);
            } else {
                // If the service is missing, the handler stays null; setStreamDataSource then
                // throws inside the try, and the catch shows the streaming error.
                initMediaPlayer();
                try {
                    mediaPlayerHandler.setStreamDataSource(url);
                    // Keeps WiFi awake while audio streams over the network; completion, errors
                    // and onDestroy release it.
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                    mediaPlayerHandler.prepareAsync();
                    // Announces the streaming start once; notifyPlaybackStopped later sends the
                    // matching stop and clears the flag.
                    if (!playbackBroadcastSent) {
                        playbackBroadcastSent = true;
                        activity = getActivity();
                        activity.sendBroadcast(new Intent(FullScreenActivity.streamingStateChangedAction));
                    }
                } catch (Exception e) {

                    AppLog.debug(TAG, "requestDone exception: " + e.toString());
                    notifyPlaybackStopped();

                    if (mediaPlayerHandler != null) {
                        if (mediaPlayerHandler.isPlaying()) {
                            mediaPlayerHandler.stop();
                        }
                        mediaPlayerHandler.reset();
                    }
                    if (wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    showProgress(false);
                    ((FullScreenMediaActivity) getActivity()).showError(R.string.ERROR_MEDIA_STREAMING_FAILED);
                }
            }
        } else {
            AppLog.error(TAG, "Metadata out of date.");
            showProgress(false);
            activity = getActivity();
            ((FullScreenMediaActivity) activity).showError(R.string.ERROR_MEDIA_TRANSCODING_IN_PROGRESS);
        }
    }

    ///Callback implementation.

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent loss stops and resets the player. Transient loss pauses through pause, which
        // does nothing during a seek, and may-duck loss lowers the volume. Gaining focus takes no
        // action, so nothing is resumed or unducked here.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            if (mediaPlayerHandler != null) {
                if (mediaPlayerHandler.isPlaying()) {
                    mediaPlayerHandler.stop();
                }
                mediaPlayerHandler.reset();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
                pause();
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            if (mediaPlayerHandler != null && mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.duck();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        showProgress(false);
        showController();
    }

    public static boolean isPlaybackBroadcastSent() {
        return playbackBroadcastSent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The spinner follows the player's buffering start and end events. Returning false marks
        // the info as not handled.
        AppLog.debug(TAG, "MediaPlayer info - What: " + what + " Extra: " + extra);
        if (what
                == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showProgress(true);
        } else if (what
                == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            showProgress(false);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        AppLog.debug(TAG, "buffering " + percent);
        bufferPercent = percent;
    }

    final void scheduleControllerShow() {
        // Replaces any pending toggle. If the controller is showing, a hide is posted; otherwise a
        // show is posted, but only while the activity is alive.
        if (controllerTask != null) {
            handler.removeCallbacks(controllerTask);
            controllerTask = null;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (playbackController.isShown()) {
                controllerTask = new HideControllerRunnable(this);
            } else {
                controllerTask = new ShowControllerRunnable(this);
            }
            handler.post(controllerTask);
        }
    }

    final void showController() {
        // Does nothing until the player is prepared. Each call with a prepared player records a
        // playback event, so repeated calls are counted again.
        if (mediaPlayerHandler != null && mediaPlayerHandler.isPrepared()) {
            Analytics.trackPlayback(contentMedia.mediaType);
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                playbackController.setMediaPlayer(this);
                playbackController
                        .setAnchorView(activity.findViewById(R.id.fullscreenAudioContainer));
                if (!playbackController.isShowing()) {
                    scheduleControllerShow();
                }
                if (mediaPlayerHandler != null) {
                    // Restores the saved or restored position before starting; a position of 0
                    // starts from the beginning without a seek.
                    if (currentPosition != 0) {
                        mediaPlayerHandler.seekTo(currentPosition);
                    }
                    // Audio focus is requested just before start, so onAudioFocusChange can pause,
                    // duck or stop this playback.
                    mediaPlayerHandler.requestAudioFocus(this);
                    mediaPlayerHandler.start();
                }
            }
        }
    }

    private void notifyPlaybackStopped() {
        // Checking the flag keeps the stop broadcast from repeating; only the first call after a
        // streaming start sends it.
        if (playbackBroadcastSent) {
            playbackBroadcastSent = false;
            getActivity().sendBroadcast(new Intent(FullScreenActivity.streamingStateChangedAction));
        }
    }

    @Override // MediaPlayerControl
    public void start() {
        if (!seeking && mediaPlayerHandler != null) {
            if (mediaPlayerHandler.canStart() && !mediaPlayerHandler.isPlaying()) {
                mediaPlayerHandler.start();
            }
        }
    }

    @Override // MediaPlayerControl
    public void pause() {
        if (!seeking && mediaPlayerHandler != null) {
            mediaPlayerHandler.pause();
        }
    }

    @Override // MediaPlayerControl
    public int getDuration() {
        return mediaPlayerHandler == null ? 0 : mediaPlayerHandler.getDuration();
    }

    @Override // MediaPlayerControl
    public int getCurrentPosition() {
        // Also stores the position, which onSaveInstanceState and showController use later.
        currentPosition = mediaPlayerHandler == null ? 0 : mediaPlayerHandler.getCurrentPosition();
        return currentPosition;
    }

    @Override // MediaPlayerControl
    public void seekTo(final int position) {
        if (mediaPlayerHandler != null) {
            if (mediaPlayerHandler.isPlaying()) {
                pause();
                seeking = true;
            }
            mediaPlayerHandler.seekTo(position);
        }
    }

    @Override // MediaPlayerControl
    public boolean isPlaying() {
        return mediaPlayerHandler == null ? false : mediaPlayerHandler.isPlaying();
    }

    @Override // MediaPlayerControl
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override // MediaPlayerControl
    public boolean canPause() {
        return true;
    }

    @Override // MediaPlayerControl
    public boolean canSeekBackward() {
        return true;
    }

    @Override // MediaPlayerControl
    public boolean canSeekForward() {
        return true;
    }

    @Override // MediaPlayerControl
    public int getAudioSessionId() {
        return 0;
    }

    @Override // OnSeekCompleteListener
    public void onSeekComplete(final MediaPlayer mp) {
        if (seeking) {
            if (seekTask != null) {
                handler.removeCallbacks(seekTask);
                seekTask = null;
            }
            seekTask = new SeekCompleteRunnable(this);
            handler.post(seekTask);
        }
    }
}
