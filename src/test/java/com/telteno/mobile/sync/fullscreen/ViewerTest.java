/*
 * Checks the full-screen viewer opened on p2.jpg from the grid. It covers paging, the preview
 * message for a TIFF, zoom and bar toggling by taps, starring from the footer, and handing the
 * file to another app. Setup seeds StandInServer with three zero-filled .jpg files of 100, 200 and
 * 300 bytes and a real TIFF picture, then opens the folder and taps p2.jpg. The pager's positions
 * follow the grid provider's indexes, which the tests compare against. FullScreenActivity.provider
 * is cleared after each test.
 */
package com.telteno.mobile.sync.fullscreen;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartedApp;
import com.telteno.mobile.sync.groupedgrid.GridScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import standin.StandInServer;

/**
 * The full-screen viewer, opened from the grid against the stand-in server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private static final String USER = "viewer@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String PICTURES = "/me/files/devices/Laptop/Pictures";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private GridScreen grid;
    private FullScreenActivity viewer;

    @Before
    public void openViewerFromGrid() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        String uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        for (int i = 1; i <= 3; i++) {
            // The sizes are 100 × i zero bytes, so the three files differ in length.
            StandInServer.addFile(uid, PICTURES + "/p" + i + ".jpg", new byte[100 * i]);
        }
        StandInServer.addFile(uid, PICTURES + "/scan.tiff", StartedApp.picture("tiff", 90, 120, 0x5b8c3a));
        MainActivity home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
        home.openFolder(media(PICTURES));
        grid.settle();
        grid.tap("p2.jpg");
        app.host.waitForActivity(FullScreenActivity.class);
        viewer = (FullScreenActivity) app.host.current();
    }

    @After
    public void stopServer() {
        FullScreenActivity.provider = null;
        StartedApp.stop();
    }

    private String shownTitle() {
        return ((TextView) viewer.findViewById(R.id.fullscreenInfoTitle)).getText().toString();
    }

    private FullScreenViewPager pager() {
        return (FullScreenViewPager) viewer.findViewById(R.id.fullscreenPager);
    }

    private ZoomableImage shownImage() {
        return ((FullScreenPagerAdapter) pager().getAdapter()).getActivePage().image;
    }

    /**
     * A down at (10,10) and an up 10 ms later at the same point; both carry `at` as down time.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void opensAtTheTappedItemAndPagesThroughTheGroupsItems() {
        assertEquals("p2.jpg", shownTitle());
        assertEquals("p2.jpg", grid.provider().getActiveMedia().name);
        int shown = pager().getCurrentItem();
        // The pager holds one page per visible grid item.
        assertEquals(grid.provider().getVisibleCount(), pager().getAdapter().getCount());

        // Each pager index shows the provider's media at the same index, both as title and as cast
        // media.
        for (int page = 0; page < pager().getAdapter().getCount(); page++) {
            pager().setCurrentItem(page);
            app.host.settle();
            assertEquals(grid.provider().getMediaAt(page).name, shownTitle());
            assertEquals(grid.provider().getMediaAt(page), viewer.getCastMedia());
        }
        // Returning to the first position shows p2.jpg again.
        pager().setCurrentItem(shown);
        app.host.settle();
        assertEquals("p2.jpg", shownTitle());
    }

    @Test
    public void aDocumentWithAPreviewShowsItAndSaysOnlyThePreviewIsShown() {
        // Steps from page 0 until the title reads scan.tiff, settling after each move.
        for (int page = 0; !"scan.tiff".equals(shownTitle()); page++) {
            pager().setCurrentItem(page);
            app.host.settle();
        }
        // The message is the not-supported-preview text, formatted with the Open with label as its
        // argument.
        assertEquals(viewer.getString(R.string.ERROR_FILETYPE_VIEW_NOT_SUPPORTED_PREVIEW, viewer.getString(R.string.OPEN_WITH)),
                ((TextView) viewer.findViewById(R.id.fullscreenMessageText)).getText().toString());
        // The preview image is loaded later, so the test waits for a drawable.
        app.host.waitFor("the preview", () -> shownImage().getDrawable() != null);
    }

    @Test
    public void doubleTapZoomsTheImageAndStopsPagingSingleTapTogglesTheChrome() {
        ZoomableImage image = shownImage();
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart form a double tap, which must raise the scale above 1.
        tap(image, now);
        tap(image, now + 100);
        app.host.settle();
        assertTrue(image.getScale() > 1f);
        assertTrue(((FullScreenPagerAdapter) pager().getAdapter()).getActivePage().isZoomed());
        // While zoomed, the pager does not intercept a new down event, so drags go to the image
        // instead of turning pages.
        MotionEvent drag = MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager().onInterceptTouchEvent(drag));

        View titlebar = viewer.findViewById(R.id.fullscreenTitlebar);
        assertEquals(View.VISIBLE, titlebar.getVisibility());
        // A single tap, then one simulated second for any delayed tap handling to run; both title
        // and footer bars hide.
        tap(image, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, titlebar.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.fullscreenFooterbar).getVisibility());
        // A second single tap brings the title bar back.
        tap(image, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, titlebar.getVisibility());
    }

    @Test
    public void starFromTheFooterActsOnTheShownItemAndTheGridSeesIt() {
        // The star icon starts hidden for an unstarred item.
        assertEquals(View.GONE, viewer.findViewById(R.id.fullscreenStarred).getVisibility());
        viewer.findViewById(R.id.mainStarButton).performClick();
        app.host.waitFor("the star icon", () -> viewer.findViewById(R.id.fullscreenStarred).getVisibility() == View.VISIBLE);
        app.host.waitFor("the star stored", () -> media(PICTURES + "/p2.jpg").starred);
        // Only the shown item is starred; p1 is left as it was.
        assertFalse(media(PICTURES + "/p1.jpg").starred);

        viewer.findViewById(R.id.upButton).performClick();
        app.host.waitForActivity(MainActivity.class);
        // Back on the grid, the item is found by name, as the comment on starredInGrid explains.
        grid.waitFor("the grid's item starred", () -> starredInGrid("p2.jpg"));
    }

    /**
     * Looks the item up by name: the journal's update re-inserts the starred row under a new row
     * id, so the viewer's active position need not find it any more.
     */
    private boolean starredInGrid(String name) {
        // Scans only the visible items by index.
        for (int i = 0; i < grid.provider().getVisibleCount(); i++) {
            ContentMedia media = grid.provider().getMediaAt(i);
            if (name.equals(media.name)) {
                return media.starred;
            }
        }
        // False also when no visible item has that name.
        return false;
    }

    @Test
    public void openWithHandsTheDownloadedFileToAnotherApp() throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.ViewImage");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addDataType("image/*");
        packages.addIntentFilterForActivity(gallery, images);

        viewer.getOpenWithDownloader();
        app.host.settle();
        viewer.getOpenWithDownloader().openWith(viewer.getCastMedia());
        Intent started = null;
        // Polls up to 1000 times. Each time it idles the main looper and sleeps 20 ms of real
        // time, about 20 s at most, until an activity start is recorded.
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("no app was started", started);
        // If a chooser was started, the VIEW intent it wraps in EXTRA_INTENT is the one checked;
        // otherwise the started intent itself.
        Intent view = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The VIEW intent must carry data pointing at the file.
        assertNotNull(view.getData());
    }
}
