/*
 * Exercises the main screen's navigation against StandInServer: drawer groups and their children,
 * the filter and help entries, path-bar crumbs, back from a folder in a group space, this device's
 * empty folder, the debug menu's hidden-files toggle and the help overlay's layout. Setup seeds an
 * account with laptop and web files, a hidden file, one collection and one group space, then signs
 * in and wraps the home screen in a GridScreen. Tests drive the drawer through tapDrawer and read
 * the results from the grid and the path bar. The two nested application classes change process
 * state before SyncApplication.onCreate, so a test picks them with @Config; teardown resets two
 * static flags so later tests start with them off.
 */
package com.telteno.mobile.sync;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.groupedgrid.GridType;
import com.telteno.mobile.sync.messages.MessagesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/**
 * The drawer's entries, the path bar's crumbs and the debug menu, from the main screen against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private static final String USER = "drawer@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String LAPTOP = "/me/files/devices/Laptop";

    /** The app as started with the test-menu file on the device. */
    public static class TestMenuApplication extends SyncApplication {
        @Override
        public void onCreate() {
            try {
                new File(getExternalFilesDir(null), "testmenu").createNewFile();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    /** The app on a phone, which offers the messages backup. */
    public static class PhoneApplication extends SyncApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
            super.onCreate();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private String uid;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        // The third argument is thirty days past now in milliseconds; the returned uid keys every
        // file and container added below.
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        StandInServer.addFile(uid, LAPTOP + "/Pictures/p1.jpg", new byte[100]);
        // The dot-named file is also marked hidden through an Update journal entry, so it should
        // stay out of the Pictures grid until the debug menu shows hidden files.
        StandInServer.addFile(uid, LAPTOP + "/Pictures/.secret.jpg", new byte[10]);
        StandInServer.addFile(uid, "/me/files/devices/Web/w.jpg", new byte[10]);
        Map<String, Object> hidden = StandInServer.store().file(uid, LAPTOP + "/Pictures/.secret.jpg");
        hidden.put("hidden", Boolean.TRUE);
        Store store = StandInServer.store();
        store.appendJournal(uid, "Update", "image", LAPTOP + "/Pictures/.secret.jpg", null, hidden);
        // One collection, "Trips", holds p1.jpg, and one group space, "Team", gets a.jpg inside an
        // "Album" folder, which the back-navigation test opens.
        container(store, "collections", "list", "/me/lists/", "l901", "Trips", Arrays.asList(LAPTOP + "/Pictures/p1.jpg"));
        container(store, "collaborations", "collaboration", "/collaborations/", "c903", "Team", null);
        store.putEntry(uid, "/collaborations/c903/Album/a.jpg", new byte[10]);
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    /**
     * Builds a container entry whose path is root plus id, for example "/me/lists/" and "l901"
     * give "/me/lists/l901", with version 1 and, when items is not null, a mutable copy of the
     * item paths. Under the store's lock it goes into the account's map for that kind and into the
     * journal as a Create, so the app can find it either way; null items leaves the key out, as
     * for group spaces.
     */
    private void container(Store store, String kind, String type, String root, String id, String name, List<String> items) {
        Map<String, Object> entry = Json.object("id", id, "name", name, "path", root + id, "type", type, "version", 1L);
        if (items != null) {
            entry.put("items", new ArrayList<Object>(items));
        }
        synchronized (store) {
            Store.map(store.account(uid), kind).put(id, entry);
            store.appendJournal(uid, "Create", type, root + id, null, entry);
        }
    }

    @After
    public void stopServer() throws Exception {
        StartedApp.stop();
        // testMenuEnabled is a static field read by reflection and cleared here, and the
        // hidden-files flag is static too, so values set by debugMenuTogglesHiddenFiles would
        // otherwise outlast that test in the same process.
        java.lang.reflect.Field testMenu = SyncApplication.class.getDeclaredField("testMenuEnabled");
        testMenu.setAccessible(true);
        testMenu.setBoolean(null, false);
        CloudStatusRegistry.setShowHiddenFiles(false);
    }

    /** Opens the drawer and taps a group (child < 0) or a group's child row. */
    private void tapDrawer(int groupId, int child) {
        home.drawerLayout.openDrawer(home.drawerList);
        // openDrawer starts an animated slide, so the slide is run to its end before isDrawerOpen
        // is asserted.
        slideDrawer();
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerList));
        int group = home.sidebarAdapter.getGroupPosition(groupId);
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (child >= 0) {
            home.drawerList.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        home.drawerList.performItemClick(new View(home), home.drawerList.getFlatListPosition(packed), 0);
        grid.settle();
    }

    /** Runs the drawer's slide as drawing frames would. */
    private void slideDrawer() {
        // Twenty steps of 50 ms advance the main looper by one second in total, each followed by
        // computeScroll so the drawer's scroller moves as it would on drawn frames; without this,
        // isDrawerOpen would be checked on a drawer still moving.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.drawerLayout.computeScroll();
        }
    }

    private void assertDrawerClosed() {
        slideDrawer();
        assertFalse(home.drawerLayout.isDrawerOpen(home.drawerList));
    }

    /**
     * Returns the first path-bar child whose text equals the given text; every child is cast to
     * TextView, and no match throws an AssertionError naming the missing crumb.
     */
    private static TextView crumb(ViewGroup bar, String text) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                return (TextView) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no crumb " + text);
    }

    @Test
    public void drawerGroupsOpenHomeSourcesSyncContainersAndAccount() {
        // Each poll refreshes the sidebar's devices, collections and group spaces first, then
        // waits for a source at index 1, the first collection, the first group space, a sync
        // source with a root id, and the laptop folder in the cache.
        grid.waitFor("the devices, the collection and the group space", () -> {
            home.sidebarAdapter.refreshDevices();
            home.sidebarAdapter.refreshFileLists();
            home.sidebarAdapter.refreshCollaborations();
            return home.sidebarAdapter.getSource(1) != null && home.sidebarAdapter.getCollection(0) != null
                    && home.sidebarAdapter.getCollaboration(0) != null && home.sidebarAdapter.getSyncSource() != null
                    && home.sidebarAdapter.getSyncSource().getRootId() != null && media(LAPTOP) != null;
        });
        tapDrawer(R.string.SIDEBAR_SOURCES_TITLE, -1);
        assertEquals(Arrays.asList(home.getString(R.string.GRIDVIEW_SOURCES_TITLE)), grid.groupTitles());
        // The laptop's child index is found by title, so the test does not depend on where the
        // sources group places it.
        int laptop = 0;
        while (!"Laptop".equals(home.sidebarAdapter.getSource(laptop).getTitle())) {
            laptop++;
        }
        tapDrawer(R.string.SIDEBAR_SOURCES_TITLE, laptop);
        assertDrawerClosed();
        assertEquals(Arrays.asList("Pictures"), grid.cellNames());

        tapDrawer(R.string.SIDEBAR_HOME_TITLE, -1);
        assertTrue(grid.fragment().isHome());

        tapDrawer(R.string.SIDEBAR_SYNC_TITLE, -1);
        assertDrawerClosed();
        // The sync entry lists just w.jpg, the file seeded under the Web device.
        assertEquals(Arrays.asList("w.jpg"), grid.cellNames());

        tapDrawer(R.string.COLLECTIONS, -1);
        assertEquals(GridType.COLLECTIONS_ROOT_VIEW, grid.fragment().getGridType());
        // Child 0 of the collections group is the single seeded collection, "Trips", so its items
        // view shows p1.jpg; the group-spaces group below works the same way with "Team".
        tapDrawer(R.string.COLLECTIONS, 0);
        assertDrawerClosed();
        assertEquals(GridType.COLLECTION_ITEMS_VIEW, grid.fragment().getGridType());
        assertEquals(Arrays.asList("p1.jpg"), grid.cellNames());

        tapDrawer(R.string.GROUP_SPACES_TITLE_ANDROID, -1);
        assertEquals(GridType.COLLABORATIONS_ROOT_VIEW, grid.fragment().getGridType());
        tapDrawer(R.string.GROUP_SPACES_TITLE_ANDROID, 0);
        assertDrawerClosed();
        assertEquals(GridType.COLLABORATION_ITEMS_VIEW, grid.fragment().getGridType());
        assertEquals("Team", grid.fragment().getContentMedia().name);

        tapDrawer(R.string.SIDEBAR_ACCOUNT_TITLE, -1);
        app.host.waitForActivity(MyAccountActivity.class);
    }

    @Test
    public void drawerFiltersAndHelpEntries() {
        // The array's order must match the home group's first five children: child i is expected
        // to open SINGLE_FILETYPE_VIEW with filters[i] as its file option.
        FileType[] filters = { FileType.FILTER_OPTION_IMAGES, FileType.FILTER_OPTION_VIDEOS,
                FileType.FILTER_OPTION_AUDIOS, FileType.FILTER_OPTION_DOCUMENTS, FileType.FILTER_OPTION_OTHER };
        for (int i = 0; i < filters.length; i++) {
            tapDrawer(R.string.SIDEBAR_HOME_TITLE, i);
            assertDrawerClosed();
            assertEquals(GridType.SINGLE_FILETYPE_VIEW, grid.fragment().getGridType());
            assertEquals(filters[i], grid.fragment().getFileOption());
        }

        // Help child 0 shows the overlay on the main screen; help child 1 starts a view intent for
        // the help URL, which peekNextStartedActivity reads.
        tapDrawer(R.string.SIDEBAR_HELP_TITLE, 0);
        assertDrawerClosed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.helpOverlayMain).getVisibility());

        home.drawerLayout.openDrawer(home.drawerList);
        int help = home.sidebarAdapter.getGroupPosition(R.string.SIDEBAR_HELP_TITLE);
        home.drawerList.performItemClick(new View(home), home.drawerList.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(help, 1)), 0);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.URL_HELP), browser.getDataString());
    }

    @Test
    public void pathBarCrumbOpensItsFolder() {
        grid.waitFor("the cached folder", () -> media(LAPTOP + "/Pictures") != null);
        tapDrawer(R.string.SIDEBAR_SOURCES_TITLE, -1);
        // The folder is reached by taps, not openFolder, and the "Laptop" crumb must then take the
        // grid back up one level to the laptop folder.
        grid.tap("Laptop");
        grid.settle();
        grid.tap("Pictures");
        grid.settle();
        assertEquals(LAPTOP + "/Pictures", grid.fragment().getContentMedia().path);

        crumb((ViewGroup) home.findViewById(R.id.mainViewPathControl), "Laptop").performClick();
        grid.settle();

        assertEquals(LAPTOP, grid.fragment().getContentMedia().path);
    }

    private String pathBar() {
        // The path bar's child texts are joined with nothing between them, so any separator the
        // bar holds as text shows in the result, as in "Laptop > Pictures".
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.mainViewPathControl);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            text.append(((TextView) bar.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void pathBarShowsEachScreensOwnTitleOrCrumbs() {
        grid.waitFor("the cached folder", () -> media(LAPTOP + "/Pictures") != null);
        home.openFolder(media(LAPTOP + "/Pictures"));
        grid.settle();
        assertEquals("Laptop > Pictures", pathBar());
        home.openCollectionsRoot();
        grid.settle();
        assertEquals(home.getString(R.string.COLLECTIONS), pathBar());
        // The second pass opens the group-spaces root after Team's items view, proving the bar
        // shows the root's title again and does not keep the previous screen's crumb.
        for (int i = 0; i < 2; i++) {
            home.openCollaborationsRoot();
            grid.settle();
            assertEquals(home.getString(R.string.GROUP_SPACES_TITLE_ANDROID), pathBar());
            grid.tap("Team");
            grid.settle();
            assertEquals("Team", pathBar());
        }
    }

    @Test
    public void backFromAFolderInAGroupSpaceOpensTheGroupSpace() {
        home.openCollaborationsRoot();
        grid.settle();
        grid.tap("Team");
        grid.settle();
        grid.tap("Album");
        grid.settle();
        assertEquals(Arrays.asList("a.jpg"), grid.cellNames());

        // Up from the Album folder must return to Team's items view, with Album as its cell and
        // "Team" as the bar's text, rather than to another folder view.
        home.navigateUp();
        grid.settle();
        assertEquals(GridType.COLLABORATION_ITEMS_VIEW, grid.fragment().getGridType());
        assertEquals(Arrays.asList("Album"), grid.cellNames());
        assertEquals("Team", pathBar());
    }

    @Test
    public void thisDevicesEntryShowsItsOwnFolderBeforeAnyBackup() {
        // Source index 1 is expected to be this device, titled "Test phone"; the wait needs its
        // root id, which exists before any backup has run.
        grid.waitFor("this device's folder", () -> {
            home.sidebarAdapter.refreshDevices();
            return home.sidebarAdapter.getSource(1) != null && home.sidebarAdapter.getSource(1).getRootId() != null;
        });
        assertEquals("Test phone", home.sidebarAdapter.getSource(1).getTitle());
        tapDrawer(R.string.SIDEBAR_SOURCES_TITLE, 1);

        // No files are backed up yet, so the folder opens with no cells and the empty-state text
        // is visible.
        assertEquals("/me/files/devices/Test phone", grid.fragment().getContentMedia().path);
        assertEquals(Arrays.asList(), grid.cellNames());
        TextView empty = (TextView) home.findViewById(R.id.text_view_notification_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(home.getString(R.string.NO_ITEMS_TO_SHOW_TITLE_ANDROID), empty.getText().toString());
    }

    @Test
    @Config(application = TestMenuApplication.class)
    public void debugMenuTogglesHiddenFiles() {
        grid.waitFor("the cached folder", () -> media(LAPTOP + "/Pictures") != null);
        home.openFolder(media(LAPTOP + "/Pictures"));
        grid.settle();
        assertEquals(Arrays.asList("p1.jpg"), grid.cellNames());

        // onPrepareOptionsMenu fills a RoboMenu; with the test menu on, it must hold exactly two
        // items, one titled "Show hidden files".
        RoboMenu menu = new RoboMenu(home);
        assertTrue(home.onPrepareOptionsMenu(menu));
        MenuItem toggle = menu.findMenuItem("Show hidden files");
        assertNotNull(toggle);
        assertEquals(2, menu.size());
        ((org.robolectric.fakes.RoboMenuItem) toggle).click();
        grid.settle();

        // After the toggle both the normal and the hidden file must be listed, and the cell list
        // is the failure message; the item's title then reads "Hide hidden files".
        assertTrue(grid.cellNames().toString(), grid.cellNames().containsAll(Arrays.asList("p1.jpg", ".secret.jpg")));
        assertEquals("Hide hidden files", toggle.getTitle().toString());
    }

    /**
     * Turns a view's on-screen position and size into a Rect, so views in different parents are
     * compared in one coordinate space.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = PhoneApplication.class)
    public void helpOverlayLabelsAndFirstMessagesRowAreReadable() {
        Rect title = onScreen(home.findViewById(R.id.mainTitleLayout));
        Rect sidebarLabel = onScreen(home.findViewById(R.id.helpOverlaySidebarLabel));
        Rect actionLabel = onScreen(home.findViewById(R.id.helpOverlayActionLabel));
        // The sidebar label must start at or below the title bar's bottom, must not overlap the
        // action label, and the action label must end within the title bar's right edge.
        assertTrue(sidebarLabel.top >= title.bottom);
        assertFalse(Rect.intersects(sidebarLabel, actionLabel));
        assertTrue(actionLabel.right <= title.right);
        app.click(R.id.helpOverlayDoneButton);

        // On a phone the messages entry is the sources group's last child, so the click uses the
        // group's child count minus one.
        int sources = home.sidebarAdapter.getGroupPosition(R.string.SIDEBAR_SOURCES_TITLE);
        home.drawerList.expandGroup(sources);
        home.drawerList.performItemClick(new View(home), home.drawerList.getFlatListPosition(ExpandableListView
                .getPackedPositionForChild(sources, home.sidebarAdapter.getChildrenCount(sources) - 1)), 0);
        // The wait needs the messages fragment in place and its progress bar gone, so the rows are
        // laid out before their positions are read.
        app.host.waitFor("the messages screen", () -> home.getMainFragment() instanceof MessagesFragment
                && home.findViewById(R.id.messagesProgressBar).getVisibility() == View.GONE);

        ViewGroup rows = (ViewGroup) ((ViewGroup) home.findViewById(R.id.messagesScrollView)).getChildAt(0);
        // Leading rows that are not visible are skipped; the first visible row must start at or
        // below the title bar's bottom.
        int first = 0;
        while (rows.getChildAt(first).getVisibility() != View.VISIBLE) {
            first++;
        }
        assertTrue(onScreen(rows.getChildAt(first)).top >= title.bottom);
    }
}
