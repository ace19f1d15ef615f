/*
 * Checks casting from the app to CastReceiver. Each test signs in to an account seeded in
 * StandInServer with three pictures and one tagged song. It opens an item in the full-screen
 * viewer, connects through the cast button, and then checks what the receiver holds. castKey reads
 * back which item the receiver has. waitWithTime moves the main looper's clock forward so that
 * work the app delays or spaces out gets to run. The receiver comes from CastReceiver.get() and is
 * reset at both ends of each test.
 */
package com.telteno.mobile.sync.cast.chromecast;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.cast.s;
import com.google.android.gms.cast.t;
import com.google.android.gms.cast.u;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartedApp;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.fullscreen.FullScreenMediaActivity;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.offline.NetworkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.cast.CastReceiver;

/**
 * Casting from the app to the stand-in receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private static final String USER = "caster@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String PICTURES = "/me/files/devices/Laptop/Pictures";
    private static final String MUSIC = "/me/files/devices/Laptop/Music";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CastReceiver receiver = CastReceiver.get();
    private StartedApp app;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        // Reset here as well as in stopServer, so a test does not begin with whatever an earlier
        // test left on the receiver.
        receiver.reset();
        app = StartedApp.start(folder.newFolder("server"));
        // The third argument is a time 30 days from now: 30L × 24 × 3600 × 1000 = 2,592,000,000
        // ms. The L suffix keeps the product in long, since it exceeds Integer.MAX_VALUE.
        String uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        for (int i = 1; i <= 3; i++) {
            // Adds p1 to p3 as 1600 by 1200 JPEG pictures, with a different last argument for each
            // i so the three pictures differ.
            StandInServer.addFile(uid, PICTURES + "/p" + i + ".jpg", StartedApp.picture("jpg", 1600, 1200, 0x204080 * i));
        }
        // The song's title, artist and album tags and its 300 by 300 cover are what the audio
        // cast's metadata is checked against later.
        StandInServer.addFile(uid, MUSIC + "/song.mp3", StartedApp.song("Morning", "The Larks", "First Light",
                StartedApp.picture("jpg", 300, 300, 0xc0603a)));
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    @After
    public void stopServer() {
        receiver.reset();
        StartedApp.stop();
    }

    /** Waits while the clock runs, for work that is spaced in time. */
    private void waitWithTime(String what, Callable<Boolean> condition) throws Exception {
        // Runs at most 600 rounds. Each round advances the simulated clock by 100 ms, so up to 60
        // s of app time passes. The 10 ms real sleep per round, about 6 s in all, lets work on
        // other threads progress between checks.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Settles after the clock moves, so anything the advance released is processed before
            // the condition is read.
            app.host.settle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private FullScreenActivity openViewer(String path) {
        // For ".../Pictures/p2.jpg" this opens ".../Pictures" and taps "p2.jpg". The path must
        // contain a '/'.
        home.openFolder(media(path.substring(0, path.lastIndexOf('/'))));
        grid.settle();
        grid.tap(path.substring(path.lastIndexOf('/') + 1));
        app.host.waitForActivity(FullScreenActivity.class);
        return (FullScreenActivity) app.host.current();
    }

    private void connect(FullScreenActivity viewer) {
        View button = viewer.findViewById(R.id.media_route_button);
        // Clicks only once the button is visible. The click opens a dialog, and its first item is
        // chosen. Settling lets the connection finish before the assertion.
        app.host.waitFor("the cast button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        app.host.settle();
        assertTrue(receiver.isConnected());
    }

    private String castKey() throws Exception {
        // Yields null while the receiver holds no media, so a check such as p2.equals(castKey())
        // stays false instead of throwing.
        return receiver.getMedia() == null ? null : receiver.getMedia().f().getString("cm.key");
    }

    @Test
    public void discoveryShowsTheCastButtonOnTheMainScreenAndInTheViewer() {
        // The cast button must appear both on the main screen and in the viewer opened from it.
        app.host.waitFor("the main cast button",
                () -> home.findViewById(R.id.media_route_button).getVisibility() == View.VISIBLE);
        FullScreenActivity viewer = openViewer(PICTURES + "/p2.jpg");
        app.host.waitFor("the viewer cast button",
                () -> viewer.findViewById(R.id.media_route_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theShownImageIsCastTheLatestWinsAndCastsStaySpaced() throws Exception {
        FullScreenActivity viewer = openViewer(PICTURES + "/p2.jpg");
        connect(viewer);
        String p2 = media(PICTURES + "/p2.jpg").key;
        waitWithTime("the first image on the receiver", () -> p2.equals(castKey()));
        s shown = receiver.getMedia();
        assertEquals("image/jpg", shown.getContentType());
        // The cast URL asks for the preview rendition and carries an authorization parameter; %3A
        // is a URL-encoded colon.
        assertTrue(shown.getContentId().contains("&rendition=preview&authorization=FsioToken%3A"));

        // Moves away from p2 twice in a row. If p2 is on page 1, the pager goes to 0 and then 2.
        // On page 0 it goes to 1 and then 2. On page 2 it goes to 0 and then 1. In each case it
        // ends on a page other than p2's and passes one page on the way.
        int p2Page = grid.provider().getActiveGroupPosition();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.fullscreenPager);
        pager.setCurrentItem(p2Page == 0 ? 1 : 0);
        app.host.settle();
        pager.setCurrentItem(p2Page == 2 ? 1 : 2);
        app.host.settle();
        String last = grid.provider().getActiveMedia().key;
        // One simulated second later the receiver still shows p2, so the new page is not sent at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        app.host.settle();
        assertEquals(p2, castKey());

        waitWithTime("the latest image on the receiver", () -> last.equals(castKey()));
        // Exactly two loads, p2 and the last page: the page passed over in between was never sent.
        assertEquals(2, receiver.getLoaded().size());
    }

    @Test
    public void playIconCastsAudioInsteadOfPlayingItHere() throws Exception {
        FullScreenActivity viewer = openViewer(MUSIC + "/song.mp3");
        connect(viewer);
        // On a song, the play icon casts instead of playing locally.
        viewer.findViewById(R.id.fullscreenPlayIcon).performClick();
        String song = media(MUSIC + "/song.mp3").key;
        waitWithTime("the song on the receiver", () -> song.equals(castKey()));
        assertEquals("audio/mp3", receiver.getMedia().getContentType());
        u metadata = receiver.getMedia().getMetadata();
        // The expected type value and title come from the app's audio cast. The title joins the
        // artist, the song title and the album.
        assertEquals(3, metadata.getType());
        assertEquals("The Larks - Morning, First Light", metadata.getString("com.google.android.gms.cast.metadata.TITLE"));
        // The first image is the thumbnail rendition and the second is the preview.
        assertTrue(metadata.getImages().get(0).getUrl().toString().contains("rendition=thumbnail"));
        assertTrue(metadata.getImages().get(1).getUrl().toString().contains("rendition=preview"));
        assertTrue(receiver.getStatus().startsWith("Now Casting: "));
        assertTrue(receiver.isPlaying());
        // No local player screen opens, yet ChromecastManager.localPlaying is set for this app's
        // cast.
        assertFalse(app.host.current() instanceof FullScreenMediaActivity);
        assertTrue(ChromecastManager.localPlaying);
    }

    @Test
    public void openingTheViewerOnTheItemBeingCastResumesWithoutSendingItAgain() throws Exception {
        FullScreenActivity viewer = openViewer(PICTURES + "/p2.jpg");
        connect(viewer);
        String p2 = media(PICTURES + "/p2.jpg").key;
        waitWithTime("the image on the receiver", () -> p2.equals(castKey()));
        viewer.findViewById(R.id.upButton).performClick();
        app.host.waitForActivity(MainActivity.class);

        grid.tap("p2.jpg");
        app.host.waitForActivity(FullScreenActivity.class);
        // Six simulated seconds give any resend time to happen. The load count stays at 1 and the
        // key stays p2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        app.host.settle();
        assertEquals(1, receiver.getLoaded().size());
        assertEquals(p2, castKey());
    }

    @Test
    public void theReceiversStatusTellsWhetherAnotherSenderPlays() throws Exception {
        connect(openViewer(MUSIC + "/song.mp3"));
        // Builds media for an outside URL and loads it directly on the receiver, as another sender
        // would.
        s other = new t("http://other.example/holiday.mp4").a(1).a("video/mp4").a();
        receiver.load(other, "Holiday", 0, true);
        app.host.settle();
        // After settling, remotePlaying follows the receiver's status for the other sender's
        // media.
        assertTrue(ChromecastManager.remotePlaying);

        receiver.stop();
        app.host.settle();
        // Stopping the receiver clears both flags.
        assertFalse(ChromecastManager.remotePlaying);
        assertFalse(ChromecastManager.localPlaying);
    }

    @Test
    public void offlineCastingIsRefusedWithItsMessage() throws Exception {
        FullScreenActivity viewer = openViewer(MUSIC + "/song.mp3");
        connect(viewer);
        Context context = RuntimeEnvironment.getApplication();
        // Clears the active network, then calls NetworkState.update so the app's offline state is
        // recomputed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkState.update(context);

        viewer.findViewById(R.id.fullscreenPlayIcon).performClick();
        // The refusal shows in a DialogActivity carrying the offline cast label.
        app.host.waitForActivity(DialogActivity.class);
        app.host.waitForText(context.getString(R.string.CAST_ERROR_CANNOT_CAST_IN_OFFLINE_LABEL_ANDROID));
        // Three more simulated seconds with no media on the receiver show the refused cast was not
        // sent later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(receiver.getMedia());
    }
}
