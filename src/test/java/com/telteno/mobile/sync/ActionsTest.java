/*
 * Drives the selection actions and the grid menu from the signed-in main screen, then checks each
 * result in StandInServer's store and in the rendered grid. Before each test, startApp boots the
 * app on a new temporary server folder, adds an account holding two pictures, signs in and settles
 * the grid. After each test, stopServer shuts the server down. The helpers find cells by content
 * description, select items, reach dialogs by fragment tag, and push server journal entries into
 * the app through syncJournal. Work handed to started services runs only when a test calls
 * runStartedServices.
 */
package com.telteno.mobile.sync;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.addto.AddToActivity;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.groupedgrid.GridType;
import com.telteno.mobile.sync.offline.OfflineMediaStore;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.Json;
import standin.Store;
import standin.StandInServer;

/**
 * The actions on selected items and the grid menu, each from the main screen against the
 * stand-in server, checked there and in the grid.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ActionsTest {
    private static final String USER = "actions@example.com";
    private static final String PASSWORD = "secret-1";
    /**
     * Every file test opens PICTURES; P1 and P2 are the two files startApp puts in it.
     */
    private static final String PICTURES = "/me/files/devices/Laptop/Pictures";
    private static final String P1 = PICTURES + "/p1.jpg";
    private static final String P2 = PICTURES + "/p2.jpg";
    /**
     * These bytes are compared against the offline copy, the open-with download and the file saved
     * to Downloads, so they must stay distinct from P2's {9, 9}.
     */
    private static final byte[] P1_BYTES = {1, 2, 3, 4, 5};

    /**
     * Gives each test a new server directory, and a place for the upload test's local files,
     * removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These fields are set in startApp; grid wraps home's grid and is settled there, so tests
     * start with visible cells.
     */
    private StartedApp app;
    private String uid;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        // The server runs on a per-test folder, so accounts and files start out empty in each
        // test.
        app = StartedApp.start(folder.newFolder("server"));
        // The time argument is now plus 30 days: 30*24*3600*1000 = 2,592,000,000 ms. That exceeds
        // int range, so the leading 30L keeps the product in long arithmetic.
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        StandInServer.addFile(uid, P1, P1_BYTES);
        StandInServer.addFile(uid, P2, new byte[] {9, 9});
        // Registers jpg as image/jpeg so the pictures get a type; the open-with test expects that
        // type on the started view intent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    @After
    public void stopServer() {
        StartedApp.stop();
    }

    /**
     * Formats a resource string with args; for example, ERROR_ITEM_ALREADY_EXISTS with the
     * group-space type text inserted.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Reads the account's file entry from the server store; delete tests rely on it returning null
     * once the file is gone.
     */
    private Map<String, Object> serverFile(String path) {
        return StandInServer.store().file(uid, path);
    }

    /**
     * kind is "collections" or "collaborations" here; the result maps container id to container,
     * and tests add to, remove from and edit it directly.
     */
    private Map<String, Object> serverContainers(String kind) {
        return Store.map(StandInServer.store().account(uid), kind);
    }

    /**
     * Settling after the open lets the grid show the folder's cells before any lookup.
     */
    private void openFolder(String path) {
        home.openFolder(media(path));
        grid.settle();
    }

    /**
     * The cell whose description names the item; a cell showing a thumbnail hides its name text.
     */
    private View findCell(String name) {
        // Scans only the TableRow children of the grid and the cells directly inside them,
        // skipping cells that are not VISIBLE. Null means no visible cell matches, which the tests
        // use to detect removal.
        ViewGroup gridView = grid.gridView();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            if (gridView.getChildAt(i) instanceof TableRow) {
                ViewGroup row = (ViewGroup) gridView.getChildAt(i);
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cell = row.getChildAt(c);
                    if (cell.getVisibility() == View.VISIBLE && describes(cell, name)) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    private static boolean describes(View view, String name) {
        // A match needs the name followed by a comma, so "p1.jpg" does not match a description
        // starting "p1.jpg.bak,". Without a match, children are searched depth-first.
        if (view.getContentDescription() != null && view.getContentDescription().toString().startsWith(name + ",")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (describes(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each name is awaited in the grid before it is clicked. The first name gets a long click and
     * the rest plain clicks, so select("p1.jpg", "p2.jpg") long-clicks p1 and then clicks p2. The
     * host settles after every click.
     */
    private void select(String... names) {
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            grid.waitFor(name + " in the grid", () -> findCell(name) != null);
            if (i == 0) {
                findCell(name).performLongClick();
            } else {
                findCell(name).performClick();
            }
            app.host.settle();
        }
    }

    /**
     * Looks the id up in home and clicks through app.click.
     */
    private void click(int id) {
        app.click(home.findViewById(id));
    }

    /**
     * Asks the app's journal for an update so entries appended to the server journal reach the
     * local cache; callers then wait on the cache or the grid.
     */
    private void syncJournal() {
        ((SyncApplication) home.getApplication()).getJournal().requestUpdate();
    }

    /**
     * Plays the system's part for started services: runs each one the app asked for.
     */
    private void runStartedServices() throws Exception {
        // Drains the queue of started-service intents; any service started while another runs is
        // picked up by a later pass of the loop.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Loads the service class named by the intent's component, then creates it and
            // delivers one start command with flags 0 and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Settles first so pending fragment transactions have shown the dialog; fails with the tag in
     * the message if no fragment has it.
     */
    private AlertDialog dialog(String tag) {
        app.host.settle();
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Finds the row by its visible label inside the dialog's window and clicks it.
     */
    private void chooseRow(AlertDialog dialog, String label) {
        GridScreen.findText(dialog.getWindow().getDecorView(), label).performClick();
        app.host.settle();
    }

    /**
     * Opens the more-actions menu and picks the row with this label in MoreOptionsDialogFragment.
     */
    private void moreOptions(String label) {
        click(R.id.mainMoreActionsButton);
        chooseRow(dialog("MoreOptionsDialogFragment"), label);
    }

    /**
     * Acts on whichever dialog was shown last, so it must follow the dialog that asks for
     * confirmation with no other dialog in between.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.settle();
    }

    /**
     * Types the name and presses the positive button; a refused name leaves the dialog open, as
     * the empty-name test checks.
     */
    private void enterName(String tag, String name) {
        AlertDialog dialog = dialog(tag);
        ((EditText) dialog.findViewById(R.id.createContainerName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.settle();
    }

    /**
     * Both conditions must hold together: the current activity is a DialogActivity and its visible
     * texts contain the text.
     */
    private void waitForDialogActivity(String text) {
        app.host.waitFor("a dialog saying " + text, () -> app.host.current() instanceof DialogActivity
                && app.host.visibleTexts().toString().contains(text));
    }

    /**
     * A collection or group space the server already has, brought into the cache by the journal.
     */
    private ContentMedia addContainer(String kind, String type, String prefix, String id, String name, String... items) {
        // The items list is copied into an ArrayList so it can shrink later, as the
        // remove-from-collection test needs; the path is prefix plus id, for example
        // "/me/lists/l905".
        Map<String, Object> container = Json.object("id", id, "name", name, "path", prefix + id, "type", type,
                "version", 1L, "items", new ArrayList<Object>(Arrays.asList(items)));
        // The container is put into the server store and announced by a Create journal entry;
        // syncJournal then pulls it into the cache.
        serverContainers(kind).put(id, container);
        StandInServer.store().appendJournal(uid, "Create", type, prefix + id, null, container);
        syncJournal();
        // Type "list" is looked up as a collection and any other type as a collaboration. The two
        // lookups take their arguments in opposite order: id then database for collections,
        // database then id for collaborations.
        final boolean collection = "list".equals(type);
        SyncApplication application = (SyncApplication) home.getApplication();
        grid.waitFor(name + " in the cache", () -> (collection
                ? CloudStatusRegistry.findCollection(id, application.getMainDatabase())
                : CloudStatusRegistry.findCollaboration(application.getMainDatabase(), id)) != null);
        return collection ? CloudStatusRegistry.findCollection(id, application.getMainDatabase())
                : CloudStatusRegistry.findCollaboration(application.getMainDatabase(), id);
    }

    private AddToActivity openAddTo(String label) {
        moreOptions(label);
        // Returns the add-to screen once it is the current activity.
        app.host.waitForActivity(AddToActivity.class);
        return (AddToActivity) app.host.current();
    }

    private void pickTarget(AddToActivity addTo, String name) {
        ListView list = (ListView) addTo.findViewById(R.id.addToGrid);
        // Each adapter item is compared to the name with equals, so the target must appear as an
        // equal string. AssertionError is thrown when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                app.host.settle();
                return;
            }
        }
        throw new AssertionError("no target " + name);
    }

    @Test
    public void offlineAsksOnceKeepsCopyAndStoppingRemovesIt() throws Exception {
        openFolder(PICTURES);
        select("p1.jpg");
        click(R.id.mainOfflineButton);

        // The tag is this literal string, and the same one is checked at the end.
        AlertDialog info = dialog("ActionsMenuConfig.OFFLINE_QUERY");
        ((CheckBox) info.findViewById(R.id.dialog_checkbox)).setChecked(true);
        // With the checkbox ticked, the neutral button stores the don't-show setting and closes
        // the actions menu.
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.host.settle();
        assertTrue(AppSettings.getBoolean("offline.do_not_show_offline_info"));
        assertFalse(MainActivity.isActionsMenuOpen());

        // The download runs in a started service, so the copy appears only after the services are
        // run.
        runStartedServices();
        grid.waitFor("the offline copy", () -> media(P1).getOfflineState() == 2);
        File copy = OfflineMediaStore.getFile(media(P1));
        assertArrayEquals(P1_BYTES, Files.readAllBytes(copy.toPath()));

        Map<String, Object> starred = serverFile(P1);
        starred.put("starred", Boolean.TRUE);
        // The version is raised by one together with the star before the Update entry is appended.
        starred.put("version", Store.number(starred, "version") + 1);
        StandInServer.store().appendJournal(uid, "Update", "image", P1, null, starred);
        syncJournal();
        // The second status icon must become visible while the offline state remains 2.
        grid.waitFor("the star beside the offline mark", () -> findCell("p1.jpg") != null
                && findCell("p1.jpg").findViewById(R.id.grid_status_icon_2).getVisibility() == View.VISIBLE);
        assertEquals(2, media(P1).getOfflineState());

        select("p1.jpg");
        click(R.id.mainOfflineButton);
        // No query dialog appears on the second press, which confirms the stored setting. Pressing
        // again drops the state to 0 and deletes the copied file.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ActionsMenuConfig.OFFLINE_QUERY"));
        assertEquals(0, media(P1).getOfflineState());
        assertFalse(copy.exists());
    }

    @Test
    public void starButtonStarsTheSelectionAtTheServer() {
        openFolder(PICTURES);
        select("p1.jpg", "p2.jpg");
        click(R.id.mainStarButton);

        grid.waitFor("the stars at the server", () -> Boolean.TRUE.equals(serverFile(P1).get("starred"))
                && Boolean.TRUE.equals(serverFile(P2).get("starred")));
        assertFalse(MainActivity.isActionsMenuOpen());
        assertEquals(0, media(P1).getOfflineState());
        syncJournal();
        grid.waitFor("the star in the grid", () -> findCell("p1.jpg") != null
                && GridScreen.statusIcon(findCell("p1.jpg"), R.id.grid_status_icon_1) == R.drawable.filestatus_grid_favorite);
    }

    @Test
    public void shareLinkForSelectionGoesToTheClipboardAndTheItemsShowShared() {
        openFolder(PICTURES);
        select("p1.jpg", "p2.jpg");
        click(R.id.mainShareButton);
        chooseRow(dialog("Share"), text(R.string.SHARE_LINK_TITLE));

        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        grid.waitFor("the link", () -> clipboard.getPrimaryClip() != null);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The share id is whatever follows the last '/' in the copied link; its entry in the
        // account's "shares" map must list two items, one for each selected file.
        String id = link.substring(link.lastIndexOf('/') + 1);
        assertEquals(2, ((java.util.List<?>) Store.map(StandInServer.store().account(uid), "shares").get(id)).size());
        assertFalse(MainActivity.isActionsMenuOpen());
        syncJournal();
        grid.waitFor("the shared icon", () -> findCell("p2.jpg") != null
                && GridScreen.statusIcon(findCell("p2.jpg"), R.id.grid_status_icon_1) == R.drawable.filestatus_grid_shared);
    }

    @Test
    public void shareIsRefusedWhenASelectedItemHasAProtectedContentType() throws Exception {
        // Adds a file with the .fl extension beside the pictures; with it in the selection, the
        // Share dialog shows the not-allowed error.
        StandInServer.store().putEntry(uid, PICTURES + "/song.fl", new byte[] {7});
        syncJournal();
        openFolder(PICTURES);
        select("p1.jpg", "song.fl");
        click(R.id.mainShareButton);

        assertNotNull(GridScreen.findText(dialog("Share").getWindow().getDecorView(), text(R.string.ERROR_SHARING_NOT_ALLOWED)));
    }

    @Test
    public void openWithDownloadsThenStartsTheAppOrSaysNoneFits() throws Exception {
        openFolder(PICTURES);
        select("p1.jpg");
        moreOptions(text(R.string.ACTION_OPEN_WITH_TITLE));

        // The downloaded copy is expected in the cache directory under openwith with the file's
        // own name.
        File downloaded = new File(new File(home.getCacheDir(), "openwith"), "p1.jpg");
        grid.waitFor("the no-app message", () -> app.host.visibleTexts().toString()
                .contains(text(R.string.ERROR_NO_SUITABLE_PICKER)));
        assertArrayEquals(P1_BYTES, Files.readAllBytes(downloaded.toPath()));

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.View";
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The registered intent uses the file provider's content URI for the cached copy and the
        // jpeg type, matching what the app is expected to start.
        view.setDataAndType(Uri.parse("content://com.telteno.mobile.sync.fileprovider/openwith/p1.jpg"), "image/jpeg");
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(view, viewer);
        select("p1.jpg");
        // Clicks the row directly instead of through moreOptions, because chooseRow settles the
        // host after its click.
        click(R.id.mainMoreActionsButton);
        GridScreen.findText(dialog("MoreOptionsDialogFragment").getWindow().getDecorView(),
                text(R.string.ACTION_OPEN_WITH_TITLE)).performClick();

        // The host would take the started intent off the list, so only the main looper runs here.
        long end = System.currentTimeMillis() + 20000;
        Intent started;
        // peek leaves the intent queued, and the loop exits only once the queue's head is a VIEW
        // intent. Each pass idles the main looper and waits 10 ms, and the assert ends the wait
        // after 20000 ms.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) == null
                || !Intent.ACTION_VIEW.equals(started.getAction())) {
            assertTrue("the viewer was not started", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("image/jpeg", started.getType());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void downloadToPhoneSavesInDownloadsAndNotifies() throws Exception {
        openFolder(PICTURES);
        select("p1.jpg");
        moreOptions(text(R.string.ACTION_DOWNLOAD_TITLE));
        runStartedServices();

        // The expected file is p1.jpg in the Downloads directory of external storage.
        File saved = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS, "p1.jpg");
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every posted notification for the download-complete text and only then reads the
        // saved bytes.
        grid.waitFor("the complete notification", () -> {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if (text(R.string.NOTIFICATION_DOWNLOAD_COMPLETE).equals(shadowOf(notification).getContentText())) {
                    return true;
                }
            }
            return false;
        });
        assertArrayEquals(P1_BYTES, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void addToNewCollectionByNameAddsItemsAndOpensIt() {
        openFolder(PICTURES);
        select("p1.jpg", "p2.jpg");
        // The add-to screen's add button opens the name dialog in that activity's own fragment
        // manager, not home's.
        AddToActivity addTo = openAddTo(text(R.string.ACTION_ADD_TO_TITLE));
        addTo.findViewById(R.id.addToAddButton).performClick();
        app.host.settle();
        DialogFragment nameDialog = (DialogFragment) addTo.getSupportFragmentManager()
                .findFragmentByTag("collection_name_dlg");
        AlertDialog dialog = (AlertDialog) nameDialog.getDialog();
        ((EditText) dialog.findViewById(R.id.createContainerName)).setText("Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Collection ids are assigned by the server, so the new collection is found by name and
        // item count: "Trip" holding 2 items.
        grid.waitFor("Trip at the server with both items", () -> {
            for (Object collection : serverContainers("collections").values()) {
                Map<String, Object> list = (Map<String, Object>) collection;
                if ("Trip".equals(list.get("name")) && Store.list(list, "items").size() == 2) {
                    return true;
                }
            }
            return false;
        });
        // After the add, the app must return to the main screen with the grid showing the
        // collection's items.
        app.host.waitForActivity(MainActivity.class);
        grid.settle();
        assertEquals(GridType.COLLECTION_ITEMS_VIEW, grid.fragment().getGridType());
    }

    @Test
    public void deleteItemsRemovesThemAtTheServerAndFromTheGrid() {
        openFolder(PICTURES);
        select("p2.jpg");
        moreOptions(text(R.string.ACTION_DELETE_TITLE_ANDROID));
        confirm();

        // The server delete comes first; then p2 must leave the grid while p1 stays.
        grid.waitFor("the delete at the server", () -> serverFile(P2) == null);
        grid.waitFor("p2 gone from the grid", () -> findCell("p2.jpg") == null);
        grid.waitFor("p1 still in the grid", () -> findCell("p1.jpg") != null);
    }

    @Test
    public void refusedDeleteKeepsItemsAndShowsTheReason() {
        openFolder(PICTURES);
        select("p2.jpg");
        // With the store read-only, the confirmed delete fails. The error dialog appears and the
        // file stays both at the server and in the local cache.
        StandInServer.store().setReadOnly(true);
        moreOptions(text(R.string.ACTION_DELETE_TITLE_ANDROID));
        confirm();

        waitForDialogActivity(text(R.string.ERROR_DELETE_FAILED_TITLE));
        assertNotNull(serverFile(P2));
        assertNotNull(media(P2));
    }

    @Test
    public void deleteCollectionsRemovesThemAtTheServer() {
        // The collection exists only through addContainer and is selected by its name in the
        // collections root.
        addContainer("collections", "list", "/me/lists/", "l901", "Old");
        home.openCollectionsRoot();
        grid.settle();
        select("Old");
        moreOptions(text(R.string.REMOVE_BUTTON_LABEL));
        confirm();

        grid.waitFor("the collection deleted", () -> !serverContainers("collections").containsKey("l901"));
        grid.waitFor("the collection gone from the grid", () -> findCell("Old") == null);
    }

    @Test
    public void removeFromCollectionTakesItemsOutAtTheServerAndInTheGrid() {
        // The collection starts with P1 and P2. Removing p1 takes it out of the collection's
        // items, but the file itself stays at the server.
        ContentMedia trip = addContainer("collections", "list", "/me/lists/", "l905", "Trip", P1, P2);
        home.openCollectionItems(trip);
        grid.settle();
        select("p1.jpg");
        moreOptions(text(R.string.CONFIRM_REMOVE_FROM_COLLECTION_TITLE_ANDROID));
        confirm();

        grid.waitFor("p1 out of the collection at the server", () -> !Store.list(
                (Map<String, Object>) serverContainers("collections").get("l905"), "items").contains(P1));
        grid.waitFor("p1 gone from the collection's grid", () -> findCell("p1.jpg") == null);
        grid.waitFor("p2 still in it", () -> findCell("p2.jpg") != null);
        assertNotNull(serverFile(P1));
    }

    @Test
    public void failedAddToCollectionShowsTheReason() {
        addContainer("collections", "list", "/me/lists/", "l903", "Gone");
        // Removed only at the server after it reached the cache, so "Gone" is still offered as a
        // target but the add fails.
        serverContainers("collections").remove("l903");
        openFolder(PICTURES);
        select("p1.jpg");
        pickTarget(openAddTo(text(R.string.ACTION_ADD_TO_TITLE)), "Gone");

        waitForDialogActivity(text(R.string.ERROR_ADD_TO_COLLECTION_FAILED_TITLE));
    }

    @Test
    public void groupSpaceCopyReportsAlreadyThereAndNoPermission() {
        // Three rounds on one group space: a first copy lands under its path, repeating it gives
        // the already-exists error, and after the space is made read-only a new item gives the
        // no-permission error and no copy.
        addContainer("collaborations", "collaboration", "/collaborations/", "c904", "Team");
        openFolder(PICTURES);
        select("p1.jpg");
        pickTarget(openAddTo(text(R.string.ACTION_ADD_TO_TITLE)), "Team");
        grid.waitFor("the copy at the server", () -> serverFile("/collaborations/c904/p1.jpg") != null);

        openFolder(PICTURES);
        select("p1.jpg");
        pickTarget(openAddTo(text(R.string.ACTION_ADD_TO_TITLE)), "Team");
        // This type text is the format argument of both error messages.
        String team = text(R.string.ERROR_ITEM_TYPE_COLLABORATION);
        waitForDialogActivity(text(R.string.ERROR_ITEM_ALREADY_EXISTS, team));
        // Finishing the error screen and waiting for the main screen lets the next openFolder act
        // on home.
        app.host.current().finish();
        app.host.waitForActivity(MainActivity.class);

        ((Map<String, Object>) serverContainers("collaborations").get("c904")).put("readOnly", Boolean.TRUE);
        openFolder(PICTURES);
        select("p2.jpg");
        pickTarget(openAddTo(text(R.string.ACTION_ADD_TO_TITLE)), "Team");
        waitForDialogActivity(text(R.string.ERROR_NO_PERMISSION, team));
        assertNull(serverFile("/collaborations/c904/p2.jpg"));
    }

    @Test
    public void gridMenuCreatesFolderAndRefusesAnEmptyName() {
        openFolder(PICTURES);
        click(R.id.actionsButtonLayoutMain);
        click(R.id.gridMenuCreateFolder);
        // A name of two spaces is refused: the dialog stays showing with the empty-name error.
        // "Holiday" is then accepted.
        enterName("folder_name_dlg", "  ");
        AlertDialog dialog = dialog("folder_name_dlg");
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.ERROR_NAME_EMPTY),
                ((TextView) dialog.findViewById(R.id.createContainerErrorText)).getText().toString());

        enterName("folder_name_dlg", "Holiday");
        grid.waitFor("the folder at the server", () -> serverFile(PICTURES + "/Holiday") != null);
        grid.waitFor("the folder in the grid", () -> grid.cellNames().contains("Holiday"));
    }

    @Test
    public void gridMenuCreatesCollection() {
        home.openCollectionsRoot();
        grid.settle();
        click(R.id.actionsButtonLayoutMain);
        click(R.id.gridMenuCreateCollectionOrCollaboration);
        enterName("collection_name_dlg", "Summer");

        // Map.toString renders entries as key=value, so "name=Summer" finds the new collection
        // whatever id the server gave it.
        grid.waitFor("the collection at the server", () -> serverContainers("collections").values().toString()
                .contains("name=Summer"));
        grid.waitFor("the collection in the grid", () -> grid.cellNames().contains("Summer"));
    }

    @Test
    public void gridMenuCreatesGroupSpace() {
        home.openCollaborationsRoot();
        grid.settle();
        click(R.id.actionsButtonLayoutMain);
        click(R.id.gridMenuCreateCollectionOrCollaboration);
        enterName("groupspace_name_dlg", "Band");

        // Same check as for collections, in the collaborations map and through the group-space
        // name dialog.
        grid.waitFor("the group space at the server", () -> serverContainers("collaborations").values().toString()
                .contains("name=Band"));
        grid.waitFor("the group space in the grid", () -> grid.cellNames().contains("Band"));
    }

    @Test
    public void uploadFromGridMenuAndFromAnotherAppsShare() throws Exception {
        File photo = folder.newFile("beach.jpg");
        Files.write(photo.toPath(), new byte[] {4, 2});
        File note = folder.newFile("note.txt");
        Files.write(note.toPath(), new byte[] {1});
        openFolder(PICTURES);
        click(R.id.actionsButtonLayoutMain);
        click(R.id.gridMenuAddFile);
        app.host.waitForActivity(UploadActivity.class);
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(photo));
        ((UploadActivity) app.host.current()).onActivityResult(1, Activity.RESULT_OK, picked);
        app.host.settle();
        runStartedServices();
        grid.waitFor("the upload at the server", () -> serverFile(PICTURES + "/beach.jpg") != null);
        grid.waitFor("the upload in the grid", () -> findCell("beach.jpg") != null);

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(Uri.fromFile(note));
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        // A new UploadActivity built from the ACTION_SEND_MULTIPLE intent receives the shared
        // stream.
        Robolectric.buildActivity(UploadActivity.class, share).setup();
        runStartedServices();
        grid.waitFor("the shared file at the server", () -> serverFile("/me/files/devices/Web/note.txt") != null);
    }

    @Test
    public void debugMenuCreatesFolderByAbsolutePath() {
        // This dialog takes an absolute path and confirms with the neutral button. The folder must
        // reach the server and, after a journal sync, the cache.
        home.showCreateFolderDialog();
        app.host.settle();
        AlertDialog dialog = dialog("createfolder");
        ((EditText) dialog.findViewById(R.id.dialog_edit_text_field)).setText("/me/files/devices/Laptop/Made");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        grid.waitFor("the folder at the server", () -> serverFile("/me/files/devices/Laptop/Made") != null);
        syncJournal();
        grid.waitFor("the folder in the cache", () -> media("/me/files/devices/Laptop/Made") != null);
    }
}
