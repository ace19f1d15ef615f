/*
 * Plays video and audio through FullScreenMediaActivity and checks which source the player picks:
 * the offline copy, a cache file, the stream or a download. Setup gives every Robolectric media
 * player source a 4000 ms duration and binds the app's MediaPlayerService in-process. It seeds
 * StandInServer with a 2000-byte clip and a tagged song. Tests reach the player either through the
 * grid and the viewer's play icon (playFromGrid) or directly by intent (playVideo, openSong), then
 * read the fragment's fields. stopServer puts the static provider and streaming switch back for
 * the next test.
 */
package com.telteno.mobile.sync.fullscreen;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartedApp;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.offline.OfflineMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.Map;

import standin.StandInServer;
import standin.Store;

/**
 * Playing video and audio from the viewer, with the player's choice of source.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String USER = "player@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String LAPTOP = "/me/files/devices/Laptop";
    private static final String CLIP = LAPTOP + "/Movies/clip.mp4";
    private static final String SONG = LAPTOP + "/Music/song.mp3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private StartedApp app;
    private String uid;
    private MainActivity home;

    @Before
    public void startApp() throws Exception {
        // MediaInfo(4000, 0) means every source lasts 4000 ms and prepares with no delay. One test
        // replaces this provider for http sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        // bindService for this component hands back the binder of the service set up above, so the
        // app's connection reaches a real MediaPlayerService.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class), service.onBind(null));
        // Unbinding then does not call onServiceDisconnected on the app's connection.
        shadowOf(context).setUnbindServiceCallsOnServiceDisconnected(false);
        app = StartedApp.start(folder.newFolder("server"));
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        // The clip is 2000 zero bytes; the download check waits for a cache file of exactly that
        // size.
        StandInServer.addFile(uid, CLIP, new byte[2000]);
        StandInServer.addFile(uid, SONG, StartedApp.song("Morning", "The Larks", "First Light",
                StartedApp.picture("jpg", 300, 300, 0xc0603a)));
        home = app.signInToHome(USER, PASSWORD);
    }

    @After
    public void stopServer() {
        // Static fields are set back here because tests change them.
        FullScreenActivity.provider = null;
        FullScreenVideoFragment.streamingEnabled = true;
        StartedApp.stop();
    }

    /** Opens the item from the grid in the viewer and taps the play icon. */
    private FullScreenMediaActivity playFromGrid(String path) {
        GridScreen grid = GridScreen.of(app, home).settle();
        home.openFolder(media(path.substring(0, path.lastIndexOf('/'))));
        grid.settle();
        grid.tap(path.substring(path.lastIndexOf('/') + 1));
        app.host.waitForActivity(FullScreenActivity.class);
        FullScreenActivity viewer = (FullScreenActivity) app.host.current();
        // Reaches the active page through the pager's adapter and taps that page's play icon.
        FullScreenPage page = ((FullScreenPagerAdapter) ((FullScreenViewPager) viewer.findViewById(R.id.fullscreenPager))
                .getAdapter()).getActivePage();
        page.playIcon.performClick();
        app.host.waitForActivity(FullScreenMediaActivity.class);
        return (FullScreenMediaActivity) app.host.current();
    }

    /**
     * Unchecked cast: the caller's expected type picks T, so a wrong expectation fails with
     * ClassCastException where the result is used.
     */
    private static <T> T fragment(Activity activity) {
        return (T) ((FullScreenMediaActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fullscreenMediaContainer);
    }

    private FullScreenVideoFragment playVideo(ContentMedia media) {
        // ContentMedia is cast to Serializable to select that putExtra overload.
        Intent intent = new Intent(context, FullScreenMediaActivity.class).putExtra(FullScreenMediaActivity.EXTRA_MEDIA, (Serializable) media);
        ActivityController<FullScreenMediaActivity> controller = Robolectric.buildActivity(FullScreenMediaActivity.class, intent).setup();
        final FullScreenVideoFragment fragment = fragment(controller.get());
        // Calls surfaceChanged itself with a 320 by 240 size, passing the fragment's sh field as
        // the first argument.
        fragment.surfaceChanged(fragment.sh, 0, 320, 240);
        return fragment;
    }

    private void waitForPlaying(final FullScreenVideoFragment fragment) {
        // mediaPlayerHandler is checked for null before isPlaying is read.
        app.host.waitFor("video playing", () -> fragment.mediaPlayerHandler != null && fragment.mediaPlayerHandler.isPlaying());
    }

    private static void write(File file, long size) throws Exception {
        // Creates the parent folders so offline and cache paths can be written even when their
        // folders do not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) size]);
        }
    }

    @Test
    public void videoStreamsFromTheViewerAndClosesWhenDone() {
        FullScreenMediaActivity player = playFromGrid(CLIP);
        FullScreenVideoFragment video = fragment(player);
        waitForPlaying(video);
        // localFileReady false means playback came from the stream, not a local file.
        assertFalse(video.localFileReady);
        assertTrue(video.mc.isShowing());

        // Five simulated seconds run past the 4000 ms duration, after which the player finishes
        // and the viewer is current again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.host.settle();
        assertTrue(player.isFinishing());
        assertTrue(app.host.current() instanceof FullScreenActivity);
    }

    @Test
    public void videoSourceIsTheOfflineCopyThenTheCacheFileThenTheStreamElseADownload() throws Exception {
        ContentMedia clip = media(CLIP);
        File offline = OfflineMediaStore.getFile(clip);
        File cached = new File(context.getCacheDir(), clip.name);

        // Sets offline state 2 and writes a full-size file at the clip's offline path. With both
        // in place, the player chooses that file.
        clip.offlineState = 2;
        write(offline, clip.size);
        FullScreenVideoFragment fromOffline = playVideo(clip);
        waitForPlaying(fromOffline);
        assertTrue(fromOffline.localFileReady);
        assertEquals(offline, fromOffline.cacheFile);

        // Each step removes the previous source, so the next one in the order is used.
        offline.delete();
        write(cached, clip.size);
        FullScreenVideoFragment fromCache = playVideo(clip);
        waitForPlaying(fromCache);
        assertTrue(fromCache.localFileReady);
        assertEquals(cached, fromCache.cacheFile);

        cached.delete();
        FullScreenVideoFragment fromStream = playVideo(clip);
        waitForPlaying(fromStream);
        assertFalse(fromStream.localFileReady);
        // Streaming creates no cache file.
        assertFalse(cached.exists());

        FullScreenVideoFragment fromDownload = playVideo(clip);
        // With streaming off, stopping and buffering again makes the fragment download the clip.
        // The wait ends when the cache file reaches clip.size, 2000 bytes, and then playback must
        // start.
        FullScreenVideoFragment.streamingEnabled = false;
        fromDownload.stopPlayback();
        fromDownload.startBuffering();
        app.host.waitFor("the download", () -> cached.length() == clip.size);
        waitForPlaying(fromDownload);
    }

    @Test
    public void videoStreamLetsItsWifiLockGoWhileAnotherScreenIsInFront() {
        FullScreenMediaActivity player = playFromGrid(CLIP);
        FullScreenVideoFragment video = fragment(player);
        waitForPlaying(video);
        // Reads the private wifiLock field by reflection; it is held while the stream plays.
        WifiManager.WifiLock lock = ReflectionHelpers.getField(video, "wifiLock");
        assertTrue(lock.isHeld());

        player.startActivity(DialogActivity.createIntent(player, "Other", "Something else", null));
        app.host.settle();
        // Once another activity is in front, the lock is no longer held.
        assertFalse(lock.isHeld());
    }

    /** Opens the song in the player; its playback starts once the main looper runs. */
    private FullScreenAudioFragment openSong() {
        Intent intent = new Intent(context, FullScreenMediaActivity.class).putExtra(FullScreenMediaActivity.EXTRA_MEDIA, (Serializable) media(SONG));
        return fragment(Robolectric.buildActivity(FullScreenMediaActivity.class, intent).setup().get());
    }

    @Test
    public void audioWithoutStreamingIsDownloadedThenPlayed() {
        final FullScreenAudioFragment audio = openSong();
        app.host.waitFor("the stream playing", () -> audio.mediaPlayerHandler != null && audio.mediaPlayerHandler.isPlaying());
        // With the streaming switch off, resetting the player and preparing again downloads the
        // song into cacheFile before it plays.
        FullScreenAudioFragment.streamingFeatureOn = false;
        audio.mediaPlayerHandler.reset();
        audio.preparePlayback();
        // Done when cacheFile has the song's full server size and the player is playing.
        app.host.waitFor("the downloaded song playing", () -> audio.cacheFile.length() == media(SONG).size
                && audio.mediaPlayerHandler.isPlaying());
    }

    private void waitForStreamingError() {
        app.host.waitFor("the streaming error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && context.getString(R.string.ERROR_MEDIA_STREAMING_FAILED).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Dismissing makes isShowing false, so a second call waits for a new dialog instead of
        // matching this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void audioAndVideoStreamsThePlayerCannotOpenAreReported() {
        // Sources whose private dataSource starts with "http" get no media info, so Robolectric's
        // player cannot open them. Local files still get 4000 ms. The song and the clip must each
        // raise the streaming error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource")
                .startsWith("http") ? null : new ShadowMediaPlayer.MediaInfo(4000, 0));
        openSong();
        waitForStreamingError();
        playVideo(media(CLIP));
        waitForStreamingError();
    }

    @Test
    public void streamNotReadyIsAskedForAgainOnceAfterFiveSeconds() {
        // Marks the clip's stream not ready on the server with a count of 1. The fragment then
        // schedules streamRetryTask without giving the player a data source.
        StandInServer.setStreamNotReady(uid, CLIP, 1);
        final FullScreenVideoFragment video = playVideo(media(CLIP));
        app.host.waitFor("the retry to be scheduled", () -> video.streamRetryTask != null);
        assertTrue(video.mediaPlayerHandler == null || !video.mediaPlayerHandler.hasDataSource());

        // After five simulated seconds the retry runs and playback starts from the stream, not a
        // local file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForPlaying(video);
        assertFalse(video.localFileReady);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void metadataChangedAtTheServerIsFetchedIntoTheCache() {
        Store store = StandInServer.store();
        // Edits the stored song under the store's monitor.
        synchronized (store) {
            Map<String, Object> song = store.file(uid, SONG);
            ((Map<String, Object>) song.get("metadata")).put("title", "Evening");
            // Bumping metadataVersion to 2 and the account's "fsio:metadata" state to "2" marks
            // the changed metadata.
            song.put("metadataVersion", 2L);
            Store.map(store.account(uid), "states").put("fsio:metadata", "2");
            // notifyAll needs the monitor held here; it wakes threads waiting on the store so they
            // see the change.
            store.notifyAll();
        }
        // Done once the cached media for SONG reports the new title.
        app.host.waitFor("the new title", () -> "Evening".equals(media(SONG).getMetadata().getTitle()));
    }

    @Test
    public void audioPlaysWithControllerFocusSeekAndGoesOnInTheBackground() {
        FullScreenMediaActivity player = playFromGrid(SONG);
        final FullScreenAudioFragment audio = fragment(player);
        app.host.waitFor("audio playing", () -> audio.mediaPlayerHandler != null && audio.mediaPlayerHandler.isPlaying());
        app.host.settle();
        assertTrue(audio.playbackController.isShowing());
        assertEquals("Morning", ((TextView) player.findViewById(R.id.fullscreenAudioInfoTitle)).getText().toString());
        assertEquals("The Larks", ((TextView) player.findViewById(R.id.fullscreenAudioInfoRow1)).getText().toString());
        assertEquals("First Light", ((TextView) player.findViewById(R.id.fullscreenAudioInfoRow2)).getText().toString());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The audio focus request's listener is the fragment itself.
        assertSame(audio, shadowOf(audioManager).getLastAudioFocusRequest().listener);

        // seeking turns on at once and clears only when the seek is done and playback has resumed.
        audio.seekTo(1000);
        assertTrue(audio.seeking);
        app.host.waitFor("the seek to end", () -> !audio.seeking && audio.mediaPlayerHandler.isPlaying());

        // With another activity in front, the service posts its notification and the audio keeps
        // playing.
        player.startActivity(DialogActivity.createIntent(player, "Other", "Something else", null));
        app.host.settle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(MediaPlayerService.NOTIFICATION_ID));
        assertTrue(audio.mediaPlayerHandler.isPlaying());

        // Finishing the activity now in front and settling removes the notification.
        app.host.current().finish();
        app.host.settle();
        assertNull(shadowOf(notifications).getNotification(MediaPlayerService.NOTIFICATION_ID));
    }
}
