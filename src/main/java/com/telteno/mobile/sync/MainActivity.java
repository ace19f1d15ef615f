/*
 * Runs the main screen: a fragment area switched by a FragmentNavigator, a sidebar drawer, action
 * buttons driven by the current selection, a search bar and a status cloud bar that slides with
 * scrolling. onCreate either finishes at once when login settings are incomplete or builds the
 * views, registers a broadcast receiver and requests a journal update; progress reports then reach
 * handleJournalProgress, which drives dialogs, device setup and backup. openHome, openFolder and
 * the collection, collaboration and file-type openers all go through openGroupedGrid, which resets
 * bars, search and the actions menu first. actionsMenuController and the bar offsets are static,
 * so they are shared across instances.
 */
package com.telteno.mobile.sync;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FileOption;
import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.subscription.SubscriptionCheckListener;
import com.telteno.mobile.errors.ErrorClass;
import com.telteno.mobile.reporting.ErrorReporter;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.addto.AddToActivity;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.cast.CastFragment;
import com.telteno.mobile.sync.cast.CastHost;
import com.telteno.mobile.sync.cast.chromecast.ChromecastManager;
import com.telteno.mobile.sync.contacts.ContactsFragment;
import com.telteno.mobile.sync.dialogs.OpenWithProvider;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.externalsources.OpenWithListener;
import com.telteno.mobile.sync.groupedgrid.GridType;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;
import com.telteno.mobile.sync.journal.JournalErrorHandler;
import com.telteno.mobile.sync.journal.JsonResultCallback;
import com.telteno.mobile.sync.messages.ChangeDefaultSmsAppActivity;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.sidebar.SidebarAdapter;
import com.telteno.mobile.sync.state.SyncState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.CloudUtils;
import com.telteno.mobile.sync.util.ColorShade;
import com.telteno.mobile.sync.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONObject;

/**
 * Main screen. It hosts the grid, messages or contacts fragment, the sidebar drawer, the action
 * buttons and the status cloud bar, and it reacts to journal progress. Most methods assume
 * onCreate took the logged-in branch, so the views and actionsMenuController are set.
 */
public class MainActivity extends FragmentActivity implements
		SubscriptionCheckListener, CastHost, StatusCloudHost,
		OpenWithProvider, OpenWithListener {

	/**
	 * Static, so it outlives a single activity instance. handleIntentExtras skips an intent whose
	 * non-null action equals this value, and stores each processed intent's action here, so an
	 * intent with a null action always passes and also resets it to null.
	 */
	private static String lastIntentAction;
	static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * A media object that carries only a path. updateSidebarSelection compares the shown media
	 * against it, both by equals and by path, to recognise the devices root.
	 */
	public static final ContentMedia DEVICES_ROOT_MEDIA =
			new ContentMedia("/me/files/devices", null,
			null, null, null, null, null, null, null,
			null, null, 0, 0);
	/**
	 * Passed under "extra_contentmedia" by openCollaborationsRoot so that the grid gets a media
	 * object for the collaborations root.
	 */
	public static final ContentMedia COLLABORATIONS_ROOT_MEDIA =
			new ContentMedia("/collaborations", null, null, null,
			null, null, null, null, null, null, null, 0L, 0L);
	/**
	 * Vertical offset of the status cloud bar, kept between minus the bar height and 0 by
	 * moveBars. 0 means fully shown and minus the height means fully hidden below.
	 */
	private static float barOffset = 0f;
	/**
	 * Sum of all bar moves since the last animated settle. When it is zero or positive at the end
	 * of a gesture, the bar is shown again.
	 */
	private static float scrollAccumulator = 0f;
	/**
	 * Created in the logged-in branch of onCreate. Being static, it holds the controller of the
	 * most recently created instance, and the static accessors below read it.
	 */
	static ActionsMenuController actionsMenuController;
	/**
	 * Set by onActivityResult and cleared by the next runStartupTasks, so that exactly one backup
	 * start is skipped after a result comes back.
	 */
	private boolean skipBackup = false;
	StatusCloudView statusCloudView;
	/**
	 * scheduleRefresh waits until 5000 ms after this timestamp before it notifies the fragment.
	 */
	long lastProgressTime;
	FragmentNavigator fragmentNavigator;
	MenuItem hiddenFilesMenuItem;
	View helpOverlay;
	DrawerLayout drawerLayout;
	ExpandableListView drawerList;
	SidebarAdapter sidebarAdapter;
	/**
	 * True between onPause and onResume. While it is set, refreshFragment does nothing and
	 * scheduleRefresh only collects ids.
	 */
	boolean paused;
	private ProgressDialog progressDialog;
	/**
	 * The item picked in the add-to screen. onResume opens it and then clears it.
	 */
	private ContentMedia pendingMedia;
	private float lastTouchY;
	/**
	 * Set by lockBars and cleared on the next ACTION_UP. While it is set, moveBars returns at once
	 * and the bar stays where it is.
	 */
	private boolean barsLocked;
	private final String castFragmentTag = MainActivity.TAG + ".cf";
	/**
	 * Position of the sidebar group expanded last, or -1 when the requested id had no group.
	 */
	int expandedGroup;
	/**
	 * The grid's first visible position. It is saved under "MainActivity.selection" and read back
	 * in onCreate.
	 */
	private int selection;
	/**
	 * Raw set of Long ids still waiting for a refresh. -1 stands for a refresh requested without
	 * ids. onResume replays the whole set through scheduleRefresh and does not clear it itself.
	 */
	final Set pendingUpdateIds;
	private ImageView offlineButton;
	private ImageView shareButton;
	private ImageView starButton;
	private ImageView moreActionsButton;
	private ImageView searchButton;
	private MainActivityReceiver broadcastReceiver;
	private CastFragment castFragment;
	private View actionsLayout;
	private PathViewControl pathView;
	private ImageButton sideBarButton;
	private SearchBarView searchBar;
	/**
	 * Supplies the selection counts and the selected items that updateActionButtons uses to decide
	 * which buttons to enable.
	 */
	private final SyncHelper mediaRepository;
	/**
	 * Created in the constructor, so it uses the looper of the thread that builds the activity.
	 * scheduleRefresh removes all of its callbacks before posting, so at most one FragmentNotifier
	 * is pending at a time.
	 */
	private final Handler handler;
	private final View.OnClickListener clickListener;
	/**
	 * Registered only in the logged-in branch of onCreate, and unregistered in onDestroy.
	 */
	private final JsonResultCallback eventListener;
	private boolean touchMoved;

	public MainActivity() {
		skipBackup = false;
		selection = 0;
		expandedGroup = 0;
		pendingUpdateIds = new HashSet();
		broadcastReceiver = null;
		mediaRepository = SyncApplication.getSyncHelper();
		handler = new Handler();
		clickListener = new MainActionListener(this);
		eventListener = new JsonResponseAdapter(this);
		touchMoved = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both branches end in registerActivity, including the branch that finishes, so onDestroy
		// always has a registration to undo.
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate");
		boolean hasSettings = AppSettings.isLoggedIn();
		// Login counts as complete only when the logged-in flag is set, the account and the
		// session id are non-empty, and setup is done. Otherwise extras are still handled on first
		// creation, for example a restart or an expired-subscription extra, before the activity
		// finishes.
		boolean hasFields = (hasSettings
						&& AppSettings.getAccount(this).length() != 0
						&& AppSettings.getSessionId().length() != 0
						&& AppSettings.isSetupCompleted());
		if (!hasFields) {
			AppLog.error(TAG,
					"Tried to start MainActivity before all needed preferences were set.");
			if (savedInstanceState == null) {
				handleIntentExtras(getIntent());
			}
			finish();
		} else {
			// The receiver listens for metadata progress and errors, account changes, error
			// broadcasts, backup service state, offline state, cache changes, write access, and
			// the action-menu open and close broadcasts sent by the static helpers below.
			broadcastReceiver = new MainActivityReceiver(this);
			android.content.IntentFilter filter =
					new android.content.IntentFilter("com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS");
			filter.addAction("com.telteno.mobile.sync.METADATA_UPDATE_ERROR");
			filter.addAction("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION");
			filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
			filter.addAction("sync.broadcast.servicestate.backup");
			filter.addAction("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
			filter.addAction("sync.action.cache.changed");
			filter.addAction("com.telteno.sync.ActionMenu.close");
			filter.addAction("com.telteno.sync.ActionMenu.open");
			filter.addAction(WriteAccessState.writeAccessAction);
			eventListener.register();
			// Resetting the stored progress to an empty object makes handleJournalProgress return
			// early until a new report is stored.
			AppSettings.setJournalProgress(new JSONObject());
			registerReceiver(broadcastReceiver, filter);
			setContentView(R.layout.main);

			setTitle(getResources().getString(
					R.string.HOME));

			// On a NavigationException, finish() only schedules the close. The rest of onCreate
			// still runs with fragmentNavigator left null.
			try {
				fragmentNavigator = new FragmentNavigator(savedInstanceState, this);
			} catch (NavigationException e) {
				AppLog.error(TAG, e.getLocalizedMessage());
				finish();
			}
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
			drawerList.setScrollingCacheEnabled(false);
			drawerList.setGroupIndicator(null);
			sidebarAdapter = new SidebarAdapter(this);
			drawerList.setAdapter(sidebarAdapter);
			drawerList.setOnGroupClickListener(new DrawerGroupClickListener(this));
			drawerList.setOnChildClickListener(new DrawerChildClickListener(this));
			sideBarButton = (ImageButton) findViewById(R.id.mainSideBarButton);
			sideBarButton.setOnClickListener(new ListRefreshClickListener(this));
			// The drawer width is the shorter screen side minus one button size and one padding,
			// capped at 320 dp converted to pixels. For example, a 1200 px short side with a 96 px
			// button, 24 px padding and density 2 gives 1080, which is above 640, so the width
			// becomes 640.
			android.view.ViewGroup.LayoutParams params = drawerList.getLayoutParams();
			Display display =  getWindowManager().getDefaultDisplay();
			int mMinWidth = Math.min(display.getHeight(), display.getWidth());
			Resources resources = getResources();
			mMinWidth -= resources.getDimensionPixelSize(R.dimen.BUTTON_SIZE);
			mMinWidth -= resources.getDimensionPixelSize(R.dimen.PADDING_DIM);
			int mMaxWidth = (int) (320 *
			resources.getDisplayMetrics().density);
			params.width = mMinWidth > mMaxWidth ? mMaxWidth : mMinWidth;
			drawerList.setLayoutParams(params);
			drawerLayout.setFocusableInTouchMode(false);
			actionsLayout = findViewById(R.id.actionsButtonLayoutMain);
			actionsLayout.setOnClickListener(clickListener);
			// Each action button gets an accessibility label built from its string with a count of
			// 1.
			actionsLayout.setContentDescription(StringUtils.formatAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_ACTIONS),
					1, this, false));
			offlineButton = (ImageView) findViewById(R.id.mainOfflineButton);
			offlineButton.setOnClickListener(clickListener);
			offlineButton.setContentDescription(StringUtils.formatAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_USE_OFFLINE),
					1, this, false));

			shareButton = (ImageView) findViewById(R.id.mainShareButton);
			shareButton.setOnClickListener(clickListener);
			shareButton.setContentDescription(StringUtils.formatAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_SHARE),
					1, this, false));

			starButton = (ImageView) findViewById(R.id.mainStarButton);
			// The star and more-actions buttons start disabled. updateActionButtons enables them
			// once items are selected.
			starButton.setEnabled(false);
			starButton.setOnClickListener(clickListener);
			starButton.setContentDescription(StringUtils.formatAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_FAVORITE),
					1, this, false));

			moreActionsButton = (ImageView) findViewById(R.id.mainMoreActionsButton);
			moreActionsButton.setEnabled(false);
			moreActionsButton.setOnClickListener(clickListener);
			moreActionsButton.setContentDescription(StringUtils.formatAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_MORE),
					1, this, false));

			searchButton = (ImageView) findViewById(R.id.searchButtonMain);
			searchButton.setOnClickListener(clickListener);

			// A missing device name starts device setup. Its result returns through
			// onActivityResult with DeviceSetup.REQUEST_CODE, which keeps restarting setup until a
			// name exists.
			if (AppSettings.getDeviceName().length() == 0) {
				DeviceSetup.start(this, false);
			}

			if (savedInstanceState != null) {
				selection = savedInstanceState.getInt("MainActivity.selection");
			}
			((SyncApplication) getApplication()).getJournalUpdater().requestUpdate();
			// The controller is created after the navigator and before anything that uses it.
			// setTopPadding, navigateUp, openGroupedGrid and onResume all dereference it without a
			// check.
			actionsMenuController = new ActionsMenuController(savedInstanceState, this);
			// A first run shows the help overlay. Otherwise, with the cast feature on and an intro
			// version below 2, a one-time intro dialog is started. Both paths then call
			// updateIntroVersion.
			if (!AppSettings.isIntroShown()) {
				showHelpOverlay();
				AppSettings.updateIntroVersion();
			} else if (getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON)
					&& AppSettings.getIntroVersion() < 2) {
				Intent intent = DialogActivity.createIntroIntent(this,
				getResources().getString(R.string.NEW_IN_THIS_VERSION_TITLE),
				getResources().getString(R.string.CHROMECAST_INTRO_TEXT),
				getResources().getString(R.string.GOT_IT_OPTION), null, R.drawable.mr_ic_media_route_on_1_holo_dark);
				startActivity(intent);
				AppSettings.updateIntroVersion();
			}
			// The current path comes from the fragment the navigator has just put in place. The
			// web devices folder starts on the sync group, and any other path or no fragment
			// starts on the sources group.
			String path = getCurrentPath();
			boolean webFiles = path != null && path.equals("/me/files/devices/Web");
			int startPageStringId = webFiles ? R.string.SIDEBAR_SYNC_TITLE : R.string.SIDEBAR_SOURCES_TITLE;
			expandSidebarGroup(startPageStringId);
			int group = sidebarAdapter.getGroupPosition(startPageStringId);
			if (group >= 0) {
				drawerList.expandGroup(group);
			}
			expandedGroup = group;
			statusCloudView = (StatusCloudView) findViewById(R.id.status_cloud_view_grid);
			statusCloudView.bindActivity(this);
			searchBar = (SearchBarView) findViewById(R.id.view_search_bar);
			searchBar.setListener(new SearchListener(this));

			pathView = (PathViewControl) findViewById(R.id.mainViewPathControl);
			pathView.setListener(new PathSelectionListener(this));

			// Bar transparency is applied only on API 11 and later, and only when the configured
			// percentage is not "100". percentToAlpha turns the percentage string into an alpha
			// value for both the title and actions-menu backgrounds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& !"100".equals(getResources().getString(R.string.CONFIG_BAR_ALPHA_PERCENTAGE))) {
				View titleLayout = findViewById(R.id.mainTitleLayout);
				int mAlpha = ColorShade.percentToAlpha(getResources().getString(R.string.CONFIG_BAR_ALPHA_PERCENTAGE));
				titleLayout.getBackground().setAlpha(mAlpha);
				findViewById(R.id.actionsMenuLayoutMain)
						.getBackground().setAlpha(mAlpha);
			}
			// Handled last, so dialogs and navigation started from extras find the views and
			// actionsMenuController ready. Skipped on recreation so extras are not replayed.
			if (savedInstanceState == null) {
				handleIntentExtras(getIntent());
			}
		}
		((SyncApplication) getApplication()).registerActivity(this);
	}

	/**
	 * Top padding = title row height (doubled while the actions menu or the search bar is open)
	 * + topPadding. For example, 48px with the menu open and topPadding 10 gives 106. The other
	 * paddings are kept.
	 */
	public final void setTopPadding(View view, int topPadding) {
		// The title row height counts twice while either the actions menu or the search bar is
		// showing, because both stack under the title. This call needs actionsMenuController and
		// searchBar from onCreate.
		if (view == null)
			return;
		int leftPadding = view.getPaddingLeft();
		int rightPadding = view.getPaddingRight();
		int bottomPadding = view.getPaddingBottom();
		float dimension =
				getResources().getDimension(R.dimen.TITLE_ROW_HEIGHT);
		if (actionsMenuController.isActionsMenuOpen() || searchBar.getVisibility() == View.VISIBLE) {
			dimension *= 2f;
		}
		view.setPadding(leftPadding, (int) dimension + topPadding, rightPadding, bottomPadding);
	}

	/**
	 * The back stack is popped only when a search-results fragment is on top. The search bar is
	 * hidden in either case, and the cast button is checked again because isCastAllowed requires
	 * the search bar to be gone.
	 */
	public final void closeSearchResults() {
		MainFragment fragment = getMainFragment();
		if (fragment != null && fragment.isSearchView()) {
			AppLog.debug(TAG, "closeSearchResultsFragment");
			getSupportFragmentManager().popBackStack();
		}
		actionsMenuController.setSearchBarVisible(View.GONE);
		updateChromecastBar();
	}

	/**
	 * helpOverlay is null-checked, but the done button is looked up separately and given a
	 * DismissClickListener bound to this activity.
	 */
	final void showHelpOverlay() {
		helpOverlay = findViewById(R.id.helpOverlayMain);
		if (helpOverlay != null) {
			helpOverlay.setVisibility(View.VISIBLE);
		}
		Button doneOverlayView = (Button) findViewById(R.id.helpOverlayDoneButton);
		doneOverlayView.setOnClickListener(new DismissClickListener(this));
	}

	/**
	 * setIntent makes later getIntent calls return the new intent. Its extras are handled at once
	 * and pass through the same duplicate-action check as the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		handleIntentExtras(newIntent);
	}

	/**
	 * Every extra group is checked on its own, so one intent can start several dialogs. Each
	 * status extra is an index into SyncState.values(), so senders must pass a valid ordinal. A
	 * missing status key skips its group entirely.
	 */
	private void handleIntentExtras(Intent intent) {
		final String MAIN_ACTIVITY_EXTRA_RESTART =
				"com.telteno.sync.MainActivity.extra.restart";
		final String MAIN_ACTIVITY_EXTRA_NO_SUBSCRIPTION =
				"com.telteno.sync.MainActivity.extra.expired";
		final String MAIN_ACTIVITY_EXTRA_SHOW_SETTINGS =
				"com.telteno.sync.MainActivity.extra.settings";
		final String MAIN_ACTIVITY_EXTRA_DOWNLOAD =
				"com.telteno.sync.MainActivity.extra.download";
		final String MAIN_ACTIVITY_EXTRA_UPLOAD =
				"com.telteno.sync.MainActivity.extra.upload";
		final String MAIN_ACTIVITY_EXTRA_BACKUP =
				"com.telteno.sync.MainActivity.extra.backup";
		final String MAIN_ACTIVITY_EXTRA_SCAN =
				"com.telteno.sync.MainActivity.extra.scan";
		final String MAIN_ACTIVITY_EXTRA_OFFLINE =
			"com.telteno.MainActivity.extra.offline";
		final String MAIN_ACTIVITY_EXTRA_STATUS =
				"com.telteno.sync.MainActivity.extra.download.status";
		final String MAIN_ACTIVITY_EXTRA_MESSAGE =
				"com.telteno.sync.MainActivity.extra.download.message";
		final String MAIN_ACTIVITY_EXTRA_UPSTATUS =
				"com.telteno.sync.MainActivity.extra.upload.status";
		final String MAIN_ACTIVITY_EXTRA_UPMESSAGE =
				"com.telteno.sync.MainActivity.extra.upload.message";
		final String MAIN_ACTIVITY_EXTRA_BACKUPSTATUS =
				"com.telteno.sync.MainActivity.extra.backup.status";
		final String MAIN_ACTIVITY_EXTRA_BACKUPMESSAGE =
				"com.telteno.sync.MainActivity.extra.backup.message";
			final String MAIN_ACTIVITY_EXTRA_SCANSTATUS =
				"com.telteno.sync.MainActivity.extra.scan.status";
			final String MAIN_ACTIVITY_EXTRA_SCANMESSAGE =
			"com.telteno.sync.MainActivity.extra.scan.message";
			final String MAIN_ACTIVITY_EXTRA_OFFLINESTATUS =
			"com.telteno.sync.MainActivity.extra.offline.status";
			final String MAIN_ACTIVITY_EXTRA_TELTENO_ACCOUNT =
			"com.telteno.MainActivity.extra.subscription";
			final String action = intent.getAction();
		// Example: two intents in a row with the same action are handled only once, even when
		// their extras differ.
		if (action != null && lastIntentAction != null) {
			if (action.equals(lastIntentAction)) {
				return;
			}
		}
		lastIntentAction = intent.getAction();
		// The restart closes this screen without a transition animation and launches
		// StartupActivity. The remaining extras of the same intent are still checked afterwards.
		if (intent.getBooleanExtra(MAIN_ACTIVITY_EXTRA_RESTART, false)) {
			AppLog.debug(TAG, "Restarting the MainActivity...");
			finish();
			overridePendingTransition(0, 0);
			Intent startupIntent = new Intent(this, StartupActivity.class);
			startActivity(startupIntent);
		}
		// This shows the same expired-subscription dialog and tag as onSubscriptionValidity, and
		// its button logs the session out.
		if (intent
				.getBooleanExtra(MAIN_ACTIVITY_EXTRA_NO_SUBSCRIPTION, false)) {
			AppLog.info(TAG, "Validity check told there is no valid subscription, so logout.");
			SyncDialog.showMessageWithReceiver(this,
					"com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
					getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION), new SyncDialog.SyncDialogListener() {
						@Override
						public final void onButtonClicked(int button) {
							((SyncApplication) SyncApplication.getAppContext()).getSessionManager().logout();
						}
					});
		}
		// Settings opens with request code 1. When it returns, onActivityResult sets skipBackup
		// and shows the help overlay for RESULT_SHOW_TIPS.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_SHOW_SETTINGS)) {
			Intent settingsIntent = new Intent(this, com.telteno.mobile.sync.SettingsActivity.class);
			settingsIntent.putExtra(MAIN_ACTIVITY_EXTRA_SHOW_SETTINGS, true);
			startActivityForResult(settingsIntent, 1);
		}
		// COMPLETED opens a dialog over the Downloads folder of external storage. FAILED shows an
		// error only when a message extra exists, and DOWNLOADING_FILES opens the download
		// progress dialog. All other states are ignored.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_DOWNLOAD)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(MAIN_ACTIVITY_EXTRA_STATUS)) {
				int status = extras.getInt(MAIN_ACTIVITY_EXTRA_STATUS, 0);
				switch (SyncState.values()[status]) {
				case COMPLETED:
					File downloadDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ Environment.DIRECTORY_DOWNLOADS);
					startActivity(DialogActivity.createDownloadsIntent(
					        this,
							downloadDir,
							getString(R.string.DOWNLOADED_FILES_TITLE)));
					break;
				case FAILED:
					String message = extras.getString(MAIN_ACTIVITY_EXTRA_MESSAGE);
					if (message != null) {
						startActivity(DialogActivity.createErrorIntent(this, message));
					}
					break;
				case DOWNLOADING_FILES:
					startActivity(DialogActivity.createDownloadProgressIntent(this));
					break;
				default:
					break;
				}
			}
		}
		// Uploads react only to FAILED, with a message, and to UPLOADING_FILES.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_UPLOAD)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(MAIN_ACTIVITY_EXTRA_UPSTATUS)) {
				int upstatus = extras.getInt(MAIN_ACTIVITY_EXTRA_UPSTATUS, 0);
				switch (SyncState.values()[upstatus]) {
				case FAILED:
					String message = extras.getString(MAIN_ACTIVITY_EXTRA_UPMESSAGE);
					if (message != null) {
						startActivity(DialogActivity.createErrorIntent(this, message));
					}
					break;
				case UPLOADING_FILES:
					startActivity(DialogActivity.createUploadProgressIntent(this));
					break;
				default:
					break;
				}
			}
		}
		// A backup result needs a message for either outcome: COMPLETED with a message opens the
		// done dialog, and FAILED with a message opens an error.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_BACKUP)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(MAIN_ACTIVITY_EXTRA_BACKUPSTATUS)) {
				int bustatus = extras.getInt(MAIN_ACTIVITY_EXTRA_BACKUPSTATUS, 0);
				String message;
				switch (SyncState.values()[bustatus]) {
				case COMPLETED:
					message = extras.getString(MAIN_ACTIVITY_EXTRA_BACKUPMESSAGE);
					if (message != null) {
						startActivity(DialogActivity.createBackupDoneIntent(this, message));
					}
					break;
				case FAILED:
					message = extras.getString(MAIN_ACTIVITY_EXTRA_BACKUPMESSAGE);
					if (message != null) {
						startActivity(DialogActivity.createErrorIntent(this, message));
					}
					break;
				default:
					break;
				}
			}
		}
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_SCAN)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(MAIN_ACTIVITY_EXTRA_SCANSTATUS)) {
				int scanstatus = extras.getInt(MAIN_ACTIVITY_EXTRA_SCANSTATUS, 0);
				switch (SyncState.values()[scanstatus]) {
				case FAILED:
					String message = extras.getString(MAIN_ACTIVITY_EXTRA_SCANMESSAGE);
					if (message != null) {
						startActivity(DialogActivity.createErrorIntent(this, message));
					}
					break;
				default:
					break;
				}
			}
		}
		// Only DOWNLOADING_FILES reacts, opening the offline progress dialog. The trigger key and
		// the status key use different prefixes, and both must match exactly.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_OFFLINE)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(MAIN_ACTIVITY_EXTRA_OFFLINESTATUS)) {
				int offlineStatus = extras.getInt(MAIN_ACTIVITY_EXTRA_OFFLINESTATUS, 0);
				switch (SyncState.values()[offlineStatus]) {
					case DOWNLOADING_FILES:
						startActivity(DialogActivity.createOfflineProgressIntent(this));
						break;
					default:
						break;
				}
			}
		}
		// The subscription dialog receives the message, server date and expiration date only when
		// each key is present in the incoming extras.
		if (intent.hasExtra(MAIN_ACTIVITY_EXTRA_TELTENO_ACCOUNT)) {
			Intent dialog = DialogActivity.createSubscriptionIntent(this);
			Bundle extras = intent.getExtras();
			if (extras.containsKey(SubscriptionNagDialogFragment.MESSAGE_EXTRA)) {
				String message = extras.getString(SubscriptionNagDialogFragment.MESSAGE_EXTRA);
				dialog.putExtra(SubscriptionNagDialogFragment.MESSAGE_EXTRA, message);
			}
			if (extras.containsKey(SubscriptionNagDialogFragment.SERVER_DATE_EXTRA)) {
				long now = extras.getLong(SubscriptionNagDialogFragment.SERVER_DATE_EXTRA);
				dialog.putExtra(SubscriptionNagDialogFragment.SERVER_DATE_EXTRA, now);
			}
			if (extras.containsKey(SubscriptionNagDialogFragment.EXPIRATION_DATE_EXTRA)) {
				long expiration = extras
						.getLong(SubscriptionNagDialogFragment.EXPIRATION_DATE_EXTRA);
				dialog.putExtra(SubscriptionNagDialogFragment.EXPIRATION_DATE_EXTRA, expiration);
			}
			startActivity(dialog);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug(TAG, "onResume");
		paused = false;
		// The pending ids are copied into an array and rescheduled now that paused is false.
		// Re-adding them to the set creates no duplicates.
		if (pendingUpdateIds.size() > 0) {
			long[] ids = new long[pendingUpdateIds.size()];
			Iterator it = pendingUpdateIds.iterator();
			for (int i = 0; i < ids.length; i++) {
				long current = (Long) it.next();
				ids[i] = current;
			}
			scheduleRefresh(ids);
		}
		NetworkState.update(this);
		// Uploads queued while this screen was away are handed to UploadActivity, as ACTION_SEND
		// for one item or ACTION_SEND_MULTIPLE for more. The queue is cleared first and this
		// activity finishes, but the rest of onResume still runs.
		List pendingUploads = UploadActivity.getPendingUploads();
		if (!pendingUploads.isEmpty()) {
			Toast.makeText(this, R.string.FILE_TRANSFER_UPLOADING_LABEL,
					Toast.LENGTH_SHORT).show();
			Intent uploadIntent = new Intent(this, UploadActivity.class);
		    uploadIntent.setAction(pendingUploads.size() == 1 ?
			android.content.Intent.ACTION_SEND : android.content.Intent.ACTION_SEND_MULTIPLE);
			ArrayList toUpload = new ArrayList();
			toUpload.addAll(pendingUploads);
			uploadIntent.putParcelableArrayListExtra(
					android.content.Intent.EXTRA_STREAM, toUpload);
			UploadActivity.clearPendingUploads();
			startActivity(uploadIntent);
			finish();
		}
		AppLog.info(TAG, "We have to do a subscription validity test.");
		// No parallel subscription check is started while a login is running.
		if (((SyncApplication) SyncApplication.getAppContext()).getSessionManager().isLoginInProgress()) {
			AppLog.warn(TAG,"Login in progress, no need for parallel check, postpone this");
		} else {
			((SyncApplication) getApplication()).checkSubscription();
		}
		// The actions menu goes into offline mode when there is no network or no write access.
		if (NetworkState.isOffline() || !WriteAccessState.isWriteAccess()) {
			actionsMenuController.setOfflineMode(true);
		} else {
			actionsMenuController
					.setOfflineMode(false);
		}
        statusCloudView.refresh();
        resetBarsVisibility();
        // A pending item opens as a folder, a collaboration or a collection, checked in that
        // order. Any other kind is dropped when the field is cleared.
        if (pendingMedia != null) {
            if (pendingMedia.isFolder()) {
                openFolder(pendingMedia);
            } else if(pendingMedia.isCollaboration()) {
                openCollaborationItems(pendingMedia);
            } else if(pendingMedia.isCollection()) {
				openCollectionItems(pendingMedia);
			}
            pendingMedia = null;
        }
        // On KitKat and later, the default SMS app is restored if the application has not done so
        // yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !((SyncApplication) SyncApplication.getAppContext()).isSmsAppRestored()) {
			ChangeDefaultSmsAppActivity.restoreDefaultSmsApp(this);
		}
		// The cast fragment has no view and is found by its tag. It is added only once, and a
		// surviving instance just refreshes its button visibility.
		if (getResources().getBoolean(
				R.bool.BOOL_CHROMECAST_FEATURE_ON)
				&& ChromecastManager.isPlayServicesAvailable(this)) {
			FragmentManager fragmentManager =
					getSupportFragmentManager();
			castFragment = (CastFragment) fragmentManager.findFragmentByTag(castFragmentTag);
			if (castFragment == null) {
				castFragment = new CastFragment();
				fragmentManager.beginTransaction().add(castFragment, castFragmentTag).commit();
			} else {
				castFragment.updateButtonVisibility();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Startup tasks run on every start. A journal update is also requested on each start until
		// the initial sync is complete.
		SyncApplication.mainActivityActive = true;
        runStartupTasks();
		if (!AppSettings.isInitialSyncCompleted()) {
			((SyncApplication) getApplication()).getJournalUpdater().requestUpdate();
		}
	}

	private void runStartupTasks() {
        SyncApplication app = ((SyncApplication) getApplication());
        app.startServices();
        // Example: onActivityResult sets skipBackup and, for device setup, calls this method at
        // once. Backup is then skipped and the flag cleared, so the following start runs backup
        // again.
        if (!skipBackup && AppSettings.isInitialSyncCompleted()) {
            app.startBackup();
        } else {
            AppLog.debug(TAG, "Skipping backup.");
            skipBackup = false;
        }
		if (getResources().getBoolean(
				R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
			app.getCastManager().setCastDiscoveryEnabled(true);
		}
	}

	@Override
	protected void onStop() {
		// Journal, journal-error and open-with error dialogs are dismissed before stopping.
		// progressDialog is set to null so that showProgress builds a new dialog later.
		SyncDialog.dismissDialog(getSupportFragmentManager(),
				"com.telteno.sync.Dialog.journal");
		SyncDialog.dismissDialog(getSupportFragmentManager(),
				"com.telteno.sync.Dialog.journal_error");
		SyncDialog.dismissDialog(getSupportFragmentManager(),
				"MainActivityOpenWithError");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is null-checked because the early-finish branch of onCreate never registers
		// it.
		CloudUtils.release(this);
		SyncApplication.mainActivityActive = false;
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		eventListener.unregister();
		((SyncApplication) getApplication()).unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both controller and navigator state go into the bundle. selection is refreshed from the
		// grid's first visible position when a grid is showing, and is read back in onCreate.
		actionsMenuController.saveState(outState);
		fragmentNavigator.saveState(outState);
		if (getMainFragment() instanceof GroupedGridFragment) {
			selection = ((GroupedGridFragment) getMainFragment())
					.getFirstVisiblePosition();
		}
		outState.putInt("MainActivity.selection", selection);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With the debug menu on, the menu is rebuilt on every prepare, adding "Create folder" and
		// the hidden-files toggle. Otherwise the menu key toggles the drawer, and returning false
		// shows no menu.
		if (SyncApplication.isDebugMenuEnabled()) {
			menu.clear();
			getMenuInflater().inflate(R.menu.main_menu, menu);
			MenuItem item = menu.add("Create folder");
			item.setOnMenuItemClickListener(new SearchMenuItemClickListener(this));
			hiddenFilesMenuItem = menu.add("Show hidden files");
			hiddenFilesMenuItem
					.setOnMenuItemClickListener(new FilterMenuItemClickListener(this));
			return true;
		} else {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return false;
		}
	}

	/**
	 * With nothing selected, every button is disabled. Otherwise the counts of media, videos,
	 * synced items and collection items choose one of three rule sets: offline, read-only and
	 * writable.
	 */
	public final void updateActionButtons() {
		int selectedCount = mediaRepository.getSelectedCount();
		if(actionsMenuController != null) {
			actionsMenuController.refreshPathTitle(); }
		if (selectedCount <= 0) {
			offlineButton.setEnabled(false);
			shareButton.setEnabled(false);
			starButton.setEnabled(false);
			moreActionsButton.setEnabled(false);
		} else {
			int mediaCount = mediaRepository.getMediaCount();
			int videoCount = mediaRepository.getVideoCount();
			int collectionCount = 0;
			int syncCount = 0;
			// Synced items are counted only when offline mode is enabled in the settings, by
			// looking up each item's device in CloudStatusRegistry.
			boolean canUseOfflineMode = AppSettings.isOfflineModeEnabled();
			SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
			Set<ContentMedia> selectedItems = mediaRepository.getSelectedItems(app.getDatabase());
			for (ContentMedia item : selectedItems) {
				if (canUseOfflineMode) {
					CloudSource cloud = CloudStatusRegistry.getDevice(item.devicePath);
					if ((cloud != null) && cloud.isSynced()) {
						syncCount++;
					}
				}
				if (item.isCollectionItem()) {
					collectionCount++;
				}
			}
			boolean mediaChosen = !(mediaCount <= 0);
			boolean videoChosen = !(videoCount <= 0);
			boolean syncChosen = !(syncCount <= 0);
			// A single selected collection item with no media or video counts is the only case
			// that enables more-actions while offline.
			boolean isSingleCollection = ((1 == selectedCount)
					&& (collectionCount > 0) && !mediaChosen && !videoChosen);
			boolean isCollection = false;
			boolean isPhoto = false;
			// isCollection means every selected item is counted as video, and isPhoto means every
			// selected item is counted as media.
			if (videoChosen && videoCount == selectedCount) {
				isCollection = true;
			}
			if (mediaChosen && mediaCount == selectedCount) {
				isPhoto = true;
			}
			if (NetworkState.isOffline()) {
				offlineButton.setEnabled(false);
				shareButton.setEnabled(false);
				starButton.setEnabled(false);
				moreActionsButton.setEnabled(isSingleCollection);
			} else if (!WriteAccessState.isWriteAccess()) {
				offlineButton.setEnabled(true);
				shareButton.setEnabled(false);
				starButton.setEnabled(false);
				moreActionsButton.setEnabled(!(videoChosen || mediaChosen));
			} else {
				// Example: two selected items, both counted as media, one synced. isPhoto and
				// syncChosen are true, so offline, star and more-actions are disabled, and share
				// stays enabled unless the collection-items view is showing.
				offlineButton.setEnabled(!(videoChosen || mediaChosen || syncChosen));
				shareButton.setEnabled(!(videoChosen || isCollectionItemsView()));
				starButton.setEnabled(!(videoChosen || mediaChosen || isCollectionItemsView()));
				moreActionsButton.setEnabled((isCollection || mediaChosen || !videoChosen)
						&& (!syncChosen || !isPhoto));
			}
		}
	}
	@Override
	public void onBackPressed() {
		AppLog.debug(TAG, "onBackPressed");
		navigateUp();
	}
	/**
	 * Each back press undoes one layer in this order: grid menu, drawer, actions menu, then a grid
	 * level. Only after that come messages or contacts, and finally the default back handling.
	 * Bars are reset before any of it.
	 */
	public final void navigateUp() {
		MainFragment mainFragment = getMainFragment();
		SQLiteDatabase db = ((SyncApplication) SyncApplication.getAppContext()).getDatabase();
        resetBarsVisibility();
		if (actionsMenuController.isGridMenuOpen()) {
			actionsMenuController.showGridMenu(View.GONE, true);
		} else if (drawerLayout.isDrawerVisible(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		} else if (actionsMenuController.isActionsMenuOpen()) {
			actionsMenuController.toggleActionsMenu();
		} else if (mainFragment instanceof GroupedGridFragment) {
			// Leaving a grid level resets the saved scroll selection.
			selection = 0;
			String path = getCurrentPath();
			boolean backLevels = false;
			if(getMainFragment() instanceof GroupedGridFragment) {
				GroupedGridFragment instance = ((GroupedGridFragment)getMainFragment());
				backLevels = instance.isCollectionItems(); }
			// Inside a collection's items, back always returns to the collections root.
			if (backLevels) {
				openCollectionsRoot();
			} else if (isCollectionItemsView()) {
				ContentMedia currentItem = getCurrentMedia();
                if(currentItem != null) {
                    String collabPath = currentItem.getFullPath();
                    if (StringUtils.isCollaborationsRootPath(collabPath)) {
                    	openCollaborationsRoot();
                    } else {
						String targetPath = CloudStatusRegistry.getParentPath(collabPath, db);
                        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                        if (StringUtils.isCollaborationPath(targetPath)) { AppLog.warn(TAG, "navigateUp, collaboration branch");
                            String prevPath = StringUtils.getCollaborationPath(targetPath);
                            openCollaborationItems(CloudStatusRegistry.findCollaboration(app.getDatabase(), prevPath));
                        } else if (StringUtils.isCollaborationsRootPath(targetPath)) {
                            openCollaborationsRoot();
                        } else {
                            ContentMedia mediaFolder = CloudStatusRegistry
                                    .findMedia(targetPath, app.getDatabase());
                            if (mediaFolder != null) {
                                openFolder(mediaFolder);
                            } else {
								openHome();
							}
                        }
                    }
                } else {
                    AppLog.warn(TAG, "Undefined condition");
				}
			} else if (getMainFragment().isSearchView()) {
				searchBar.close();
			} else if (path != null) {
				String upPath = CloudStatusRegistry.getParentPath(path,db);
				SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
				ContentMedia upFolder = null;
				if (upPath != null && !upPath.isEmpty()) {
					upFolder = CloudStatusRegistry.findMedia(upPath, app.getDatabase());
				}
				if (upFolder == null || path.equals("/me/files/devices/Web")) {
					openHome();
				} else {
					// At a device's root shown as the path bar's root, when the path is not
					// top-level and the parent is not a root folder, the parent is replaced by the
					// device's own root media, if it exists.
					boolean differentDevices = getCurrentMedia().getFullPath()
							.equals(pathView.getRootPath());
					boolean isDeviceRoot = !AppSettings.isTopLevelPath(path)
							&& getCurrentMedia().isDeviceMedia() && differentDevices
							&& !upFolder.isRootFolder();
					if (isDeviceRoot) {
						CloudSource device = CloudStatusRegistry.findDeviceByFolder(getCurrentMedia().devicePath, db);
						if (device != null && device.getRootId() != null) {
							upFolder = CloudStatusRegistry.findMedia(device.getRootId(), db);
						}
					}
					openFolder(upFolder);
				}
			} else if (getSupportFragmentManager().getBackStackEntryCount() <=
					0 && !((GroupedGridFragment) mainFragment).isHome()) {
				openHome();
			} else {
				super.onBackPressed();
			}
		} else if (mainFragment instanceof MessagesFragment||mainFragment instanceof ContactsFragment) {
			openHome();
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Null whenever the main fragment is not a GroupedGridFragment, so callers must check it.
	 */
	protected final ContentMedia getCurrentMedia() {
		ContentMedia content = null;
		if (getMainFragment() instanceof GroupedGridFragment) {
			content = ((GroupedGridFragment) getMainFragment())
					.getContentMedia(); }
		return content;
	}
	/**
	 * Returns the media's path field, not getFullPath(). navigateUp uses both, and they are
	 * compared against different values.
	 */
	final String getCurrentPath() {
		ContentMedia media = getCurrentMedia();
		return media != null ? media.path : null;
	}

	/**
	 * This and the next two predicates return false for any main fragment other than a grid. Each
	 * one reports the grid flag it calls, under its own name.
	 */
	public final boolean isGroupSpacesView() {
		return getMainFragment() instanceof GroupedGridFragment ? ((GroupedGridFragment) getMainFragment())
				.isCollaborationsRoot() : false;
	}

	public final boolean isCollectionItemsView() {
		return getMainFragment() instanceof GroupedGridFragment ? ((GroupedGridFragment) getMainFragment())
				.isCollaborationItems() : false;
	}

	public final boolean isCollectionsView() {
		return getMainFragment() instanceof GroupedGridFragment ? ((GroupedGridFragment) getMainFragment())
				.isCollectionsRoot() : false;
	}

	/**
	 * Static so that any FragmentActivity can show it. The journal and preparing dialogs are
	 * dismissed first so that only the error shows. The button resets the journal updater and
	 * requests a new update.
	 */
	public static void showNetworkErrorDialog(final FragmentActivity activity,
			String text) {
		AppLog.debug(TAG, "showJournalNetworkErrorDialog: " + text);
		SyncDialog.dismissDialog(activity.getSupportFragmentManager(),
				"com.telteno.sync.Dialog.journal_error");
		SyncDialog.dismissDialog(activity.getSupportFragmentManager(),
				"com.telteno.sync.Dialog.journal.preparing");
		SyncDialog.dismissDialog(activity.getSupportFragmentManager(),
				"com.telteno.sync.Dialog.journal");
		SyncDialog.showMessageWithReceiver(activity,
				"com.telteno.sync.Dialog.journal_error", text,
				new SyncDialog.SyncDialogListener() {
					@Override
					public final void onButtonClicked(int button) {
						SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
						app.getJournalUpdater().reset();
                        app.getJournalUpdater().requestUpdate();
					}
				});
	}
	/**
	 * Returns null while no fragment is in the container.
	 */
	public final MainFragment getMainFragment() {
		return (MainFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragmentLayoutMain);
	}
	public static ActionsMenuController getActionsMenuController() {
		return actionsMenuController;
	}
	/**
	 * Safe before any onCreate has set actionsMenuController.
	 */
	public static boolean isActionsMenuOpen() {
		return actionsMenuController == null ? false : actionsMenuController
				.isActionsMenuOpen();
	}
	/**
	 * While paused nothing is refreshed. scheduleRefresh keeps the ids so that onResume can replay
	 * them.
	 */
	final void refreshFragment() {
		if (!paused) {
			MainFragment mainFragment = getMainFragment();
			if (mainFragment != null) {
				mainFragment.refresh();
			}
		}
	}
	/**
	 * statusCloudView is set only in the logged-in branch of onCreate, hence the null check.
	 */
	final void refreshStatusCloud() {
		if (statusCloudView != null) {
			statusCloudView.updateQuota(((SyncApplication) getApplication())
					.getApiClient());
			statusCloudView.refresh();
		}
	}
	/**
	 * Ids build up in pendingUpdateIds, and null adds -1. Example: with the last progress at 10000
	 * ms and now 12000 ms, the notifier runs in 3000 ms; at 16000 ms the wait is max(-1000, 0) =
	 * 0. Older posted notifiers are removed, so calls inside the window merge into one.
	 */
	void scheduleRefresh(long[] ids) {
		if (ids != null) {
			int length = ids.length;
			for (int i = 0; i < length; i++) {
				long id = ids[i];
				pendingUpdateIds.add(id);
			}
		} else {
			pendingUpdateIds.add(-1L);
		}
		if (!paused) {
			long waitTime = Math.max(lastProgressTime + 5000
					- System.currentTimeMillis(), 0L);
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new FragmentNotifier(this), waitTime);
		}
	}
	/**
	 * reload is the fragment's own full reload. The buttons are updated afterwards because the
	 * selection may have changed.
	 */
	public final void refreshAll() {
		MainFragment fragment = getMainFragment();
		if (fragment != null) {
			fragment.reload();
		}
		updateActionButtons();
	}
	public final void setSelection(int pos) {
		selection = pos;
	}
	@Override
	public final void onSubscriptionValidity(boolean isValid) {
		if (isValid) {
			AppSettings.setSubscriptionExpired(false);
		} else {
			AppLog.info(TAG, "Subscription validity check told there is no valid subscription, we have to logout.");
			SyncDialog.showMessageWithReceiver(this,
					"com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
					getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION), new SyncDialog.SyncDialogListener() {
						@Override
						public final void onButtonClicked(int button) {
							((SyncApplication) SyncApplication.getAppContext()).getSessionManager().logout();
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Any result, even from an unrelated request, sets skipBackup, so the next startup run
        // skips backup once.
        skipBackup = true;
		// RESULT_SHOW_TIPS turns help tips off and then shows the overlay right away.
		if (resultCode == SettingsActivity.RESULT_SHOW_TIPS) {
			AppSettings.setHelpTipsEnabled(false);
			showHelpOverlay();
		}
		// With no device name, setup restarts, so it repeats until a name is set. Once a name
		// exists, startup tasks run, with backup skipped because of the flag above, and a journal
		// update is requested.
		if (requestCode == DeviceSetup.REQUEST_CODE) {
			if (AppSettings.getDeviceName().length() == 0) {
				DeviceSetup.start(this, false);
			} else {
                runStartupTasks();
                ((SyncApplication) getApplication()).getJournalUpdater().requestUpdate();
			}
		}
		// RESULT_OPEN_TARGET carries "selectedItem". It opens in onResume after the actions menu is
		// hidden.
		if (resultCode == AddToActivity.RESULT_OPEN_TARGET && intent != null) {
			Bundle b = intent.getExtras();
			ContentMedia item = (ContentMedia) b.getParcelable("selectedItem");
			actionsMenuController.hideActionsMenu(false);
			if(item != null) {
				pendingMedia = item; }
		}
	}
	/**
	 * The id is passed to the adapter as is. When the adapter finds no group for it, nothing
	 * expands and expandedGroup becomes -1.
	 */
	public final void expandSidebarGroup(int id) {
		sidebarAdapter.select(id);
		int index = sidebarAdapter.getGroupPosition(id);
		if (index >= 0) {
			drawerList.expandGroup(index);
			expandedGroup = index;
		} else {
			expandedGroup = -1;
		}
	}
	/**
	 * findItem returns 0 when there is no match, and then nothing is selected. Any other value is
	 * used directly as a sidebar id.
	 */
	private void selectSidebarItem(String path) {
		int sidebarGroup = sidebarAdapter.findItem(path);
		if (sidebarGroup != 0) {
			expandSidebarGroup(sidebarGroup);
		}
	}
	/**
	 * The collaborations root gets an explicit media argument, while the collections root below is
	 * opened with no arguments.
	 */
	final void openCollaborationsRoot() {
		Bundle b = new Bundle();
		b.putSerializable("extra_contentmedia", COLLABORATIONS_ROOT_MEDIA);
		openGroupedGrid(GridType.COLLABORATIONS_ROOT_VIEW, b, true);
	}

	final void openCollectionsRoot() {
		openGroupedGrid(GridType.COLLECTIONS_ROOT_VIEW, null, true);
	}

	public final void openCollaborationItems(ContentMedia item) {
		Bundle b = new Bundle();
		b.putSerializable("extra_contentmedia",
				item);
		openGroupedGrid(GridType.COLLABORATION_ITEMS_VIEW, b, true);
	}

	public final void openCollectionItems(ContentMedia item) {
		Bundle b = new Bundle();
		b.putSerializable("extra_contentmedia", item);
		openGroupedGrid(GridType.COLLECTION_ITEMS_VIEW, b, true);
	}

	public final void openFolder(ContentMedia media) {
		Bundle b = new Bundle();
		b.putSerializable("extra_contentmedia", media);
		openGroupedGrid(GridType.FOLDER_NAVIGATION_VIEW, b, true);
	}

	/**
	 * openGroupedGrid repeats these resets. They run here first so that the search bar and menu
	 * are already cleared when home opens.
	 */
	public final void openHome() {
		searchBar.reset();
		actionsMenuController.hideActionsMenu(false);
		resetBarsVisibility();
		openGroupedGrid(GridType.HOME, null, true);
	}

	public final void openSingleFileType(FileType fileType) {
		// A null file type fails the JUnit assertion with an AssertionFailedError before any
		// navigation happens.
		Assert.assertNotNull(fileType);
		Bundle b = new Bundle();
		b.putSerializable("extra_grid_file_option", fileType);
		openGroupedGrid(GridType.SINGLE_FILETYPE_VIEW, b, true);
	}

	/**
	 * Every grid opens through here. Bars are reset, the search bar is kept only for
	 * SEARCH_RESULTS, and the actions menu is hidden.
	 */
	private void openGroupedGrid(GridType type, Bundle args, boolean isOnRoot) {
        resetBarsVisibility();

        if (!type.equals(GridType.SEARCH_RESULTS)) {
			searchBar.reset();
		}
		actionsMenuController.hideActionsMenu(false);
		Bundle gridBundle = new Bundle();
		gridBundle.putSerializable("extra_grid_type", type);
		// args are merged after "extra_grid_type" and overwrite keys of the same name.
		// reloadCurrentFragment depends on this, since it passes the fragment's own arguments back
		// in.
		if (args != null) {
			gridBundle.putAll(args);
		}
		// A navigation failure is only logged and the current fragment stays. The cast button is
		// checked either way.
		try {
			fragmentNavigator.showFragment(GroupedGridFragment.class.getName(),
					gridBundle, isOnRoot, this);
		} catch (NavigationException e) {
			AppLog.debug(TAG,
					"Could not open GroupedGridFragment: "
							+ e.getMessage());
		}
		updateChromecastBar();
	}

	/**
	 * This only ever shows the cast button and never hides it, and only when the feature flag is
	 * on and the services are available.
	 */
	private void updateChromecastBar() {
		if (getResources().getBoolean(
				R.bool.BOOL_CHROMECAST_FEATURE_ON)
				&& ChromecastManager.isPlayServicesAvailable(this)) {
			if(isCastAllowed()) {
				actionsMenuController.showChromecastButton(); }
		}
	}

	/**
	 * The grid is rebuilt with its own type and arguments. Other fragment kinds are left alone.
	 */
	public final void reloadCurrentFragment() {
		if (getMainFragment() instanceof GroupedGridFragment) {
			GroupedGridFragment gridFragment = (GroupedGridFragment) getMainFragment();
			Bundle frameargs = gridFragment.getArguments();
			openGroupedGrid(gridFragment.getGridType(), frameargs, true);
		}
	}

	private static boolean isSwipeBarsEnabled() {
		// On API 14 and later, the auto-hiding bars are turned off while touch exploration is
		// active, and otherwise follow the application setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AccessibilityManager manager = (AccessibilityManager)
                    ((SyncApplication) SyncApplication.getAppContext()).getSystemService(ACCESSIBILITY_SERVICE);
			return !manager.isTouchExplorationEnabled()
                    && SyncApplication.isAutoHideBarsEnabled();
		}
        return SyncApplication.isAutoHideBarsEnabled();
	}

	/**
	 * Returns the status cloud view to its default position, no
	 * animations.
	 */
	private void resetBarsVisibility() {
		AppLog.debug(TAG, "resetBarsVisibility");
		// When swiping is off or the bars are locked, moveBars returns early, so only barOffset is
		// zeroed and the view is not moved.
		barOffset = 0;
		moveBars(false, 0);
	}

	/**
	 * Moves the status cloud view with the given distance. Optionally
	 * animates it to a fully shown or fully hidden position.
	 *
	 * @param withAnimation Whether to animate the bars.
	 * @param yDiff How far to move the bars.
	 */
	private void moveBars(boolean withAnimation, float yDiff) {
		// Example with a 100 px bar: barOffset -30 and yDiff -50 give -80, so the bar is
		// translated 80 px down. At the end of a gesture, a negative accumulator with -80 below
		// -50 hides it fully at -100. An offset of -40 instead snaps it back to 0.
		if (!isSwipeBarsEnabled() || barsLocked) {
			return;
		}

		float cloudHeight = statusCloudView.getHeight();

        barOffset += yDiff;
        scrollAccumulator += yDiff;

        barOffset = Math.max(-cloudHeight, barOffset);
        barOffset = Math.min(0, barOffset);

        statusCloudView.clearAnimation();
        statusCloudView.setTranslationY(-barOffset);

		if (withAnimation) {
			if (scrollAccumulator >= 0.0f || barOffset > -(cloudHeight / 2f)) {
				barOffset = 0;
			} else {
				barOffset = -cloudHeight;
			}

			// The settled position is absolute: the container height minus the bar height, minus
			// the offset. Shown, that rests on the bottom edge; hidden, it sits just below it.
			statusCloudView.animate()
					.y(findViewById(R.id.fragmentLayoutMain).getHeight()
							- cloudHeight - barOffset);

			scrollAccumulator = 0;
		}
	}

	/**
	 * The lock lasts until the next ACTION_UP in dispatchTouchEvent.
	 */
	public final void lockBars() {
		barsLocked = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch on the screen hides the search keyboard.
		if (!searchBar.isKeyboardHidden()) {
			searchBar.hideKeyboard();
		}
		if (isSwipeBarsEnabled()) {
			// Positions come from the fragment's scroll offset, negated, not from the finger. The
			// bar therefore follows content scrolling, and a main fragment must exist whenever
			// swiping is on.
			float yShift = -getMainFragment().getScrollOffset();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchY = yShift;
			}
			// The release settles the bar with an animation only if it moved during the gesture.
			// Every release also unlocks the bars and clears the moved flag.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (touchMoved) {
					moveBars(true, yShift - lastTouchY);
				}
				barsLocked = false;
				touchMoved = false;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
				moveBars(false, yShift - lastTouchY);
				touchMoved = true;
				lastTouchY = yShift;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The sidebar selection is derived from the grid state in order: home, collections root,
	 * collaborations root, collection items, collaboration items, special media, device media, and
	 * then the file option when no media exists.
	 */
	public final void updateSidebarSelection() {
		MainFragment fragment = getMainFragment();
		if (fragment instanceof GroupedGridFragment) {
			GroupedGridFragment gridFragment = (GroupedGridFragment) fragment;
			if (gridFragment.isHome()) {
				expandSidebarGroup(R.string.SIDEBAR_HOME_TITLE);
			} else if (gridFragment.isCollectionsRoot()) {
				sidebarAdapter.select(R.string.COLLECTIONS);
			} else if (gridFragment.isCollaborationsRoot()) {
				sidebarAdapter.select(R.string.GROUP_SPACES_TITLE_ANDROID);
			} else {
				ContentMedia media = gridFragment.getContentMedia();
				if (media != null) {
					if (gridFragment.isCollectionItems()) {
						sidebarAdapter.selectCollection(media);
					} else if (gridFragment.isCollaborationItems()) {
						String title = StringUtils.getCollaborationPath(media.getFullPath());
						if (title != null) {
							sidebarAdapter.selectCollaboration(media);
						}
					} else if (gridFragment.isSpecialMedia()) {
						sidebarAdapter.select(R.string.SIDEBAR_SYNC_TITLE);
					} else if (media.belongsToDevice()
							|| media.equals(DEVICES_ROOT_MEDIA)) {
						if (media != null
								&& media.path != null
								&& media.path
										.equals(DEVICES_ROOT_MEDIA.path)) {
							selectSidebarItem(getString(R.string.SIDEBAR_SOURCES_TITLE));
						} else {
							// Device groups are looked up by the hash code of the device title. A
							// missing device or title ends in the caught NullPointerException and
							// only a log line.
							try {
								expandSidebarGroup(CloudStatusRegistry.getDevice(
										media.devicePath).getTitle().hashCode());
							} catch (NullPointerException e) {
								AppLog.debug(TAG,
										"Device was Web folder or did not exist");
							}
						}
					} else {
						AppLog.debug(TAG,
								"Could not update sidebar.");
					}
				} else {
					FileType option = gridFragment.getFileOption();
					if (option != null) {
						expandSidebarGroup(option.getSidebarId(getApplicationContext()));
					}
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The expand and collapse entries are added for every view registered for a context menu.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.expand_collapse_menu, menu);
	}

	@Override
	public final void onFileOptionSelected(FileOption fileOption) {
		((SyncApplication) SyncApplication.getAppContext()).getSessionManager().handle(this, fileOption);
	}

	@Override
	public final void onCastRequested() {
	}

	/**
	 * Removal uses commitAllowingStateLoss, so it still goes through after the state has been
	 * saved, for example from onStop.
	 */
	final void dismissOpenWithDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		OpenWithDownloader currentDownloader =
				(OpenWithDownloader) getSupportFragmentManager().findFragmentByTag("openWith");
		if (currentDownloader != null) {
			getSupportFragmentManager().beginTransaction().remove(currentDownloader).commitAllowingStateLoss();
		}
	}

	@Override
	public final OpenWithDownloader getOpenWithDownloader() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		OpenWithDownloader downloader = (OpenWithDownloader) fragmentManager.findFragmentByTag("openWith");
		if (downloader == null) {
			downloader = new OpenWithDownloader(this, this);
			fragmentManager.beginTransaction().add(downloader, "openWith").commit();
		}
		return downloader;
	}

	@Override
	public final void openExternalIntent(Intent intent) {
		// Progress is dismissed before launching. When no app can handle the intent, an error
		// dialog opens under the tag that onStop dismisses.
		try {
			dismissOpenWithDialog();
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SyncDialog.showMessage(this, "MainActivityOpenWithError",
					getString(R.string.ERROR_NO_SUITABLE_PICKER));
		}
	}

	@Override
	public final void showOpenWithError(String message) {
		SyncDialog.showMessage(this, "MainActivityOpenWithError", message);
		dismissOpenWithDialog();
	}

	@Override
	public final void showProgress(String stringresource, long bytesDownloaded,
			long bytesTotal) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					R.style.DIALOG_THEME));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(true);
			progressDialog.setMax(0);
			progressDialog.setProgress(0);
			progressDialog.setMessage(stringresource);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogCancelListener(this));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				progressDialog.setProgressNumberFormat(null);
			}
		}
		if (-1 < bytesDownloaded) {
			progressDialog.setIndeterminate(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				progressDialog
						.setProgressNumberFormat("%d/%dkB");
			}
			progressDialog.setMax((int) (bytesTotal / 1024));
			progressDialog.setProgress((int)(bytesDownloaded / 1024));
		}
	}

	/**
	 * Both broadcasts use actions registered by onCreate, so the receiver of every live
	 * MainActivity receives them.
	 */
	public static void sendActionMenuClose() {
		Intent intent = new Intent("com.telteno.sync.ActionMenu.close");
		SyncApplication.getAppContext().sendBroadcast(intent);
	}

	public static void sendActionMenuOpen() {
		Intent intent = new Intent("com.telteno.sync.ActionMenu.open");
		SyncApplication.getAppContext().sendBroadcast(intent);
	}

	@Override
	public final ContentMedia getCastMedia() {
		return null;
	}

	/**
	 * Whether cast features should be available.
	 *
	 * @return true if cast features should be available.
	 */
	@Override
	public final boolean isCastAllowed() {
		// Casting needs an active route, a main fragment that is neither messages nor contacts,
		// and a search bar that is gone. A searchBar that has not been set skips the last check.
		SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
		ChromecastManager cast = (ChromecastManager) app.getCastManager();
		boolean castAllowed = cast.hasActiveRoutes();
		if (castAllowed) {
			MainFragment fragment = getMainFragment();
			castAllowed &= !(fragment instanceof MessagesFragment)
					&& !(fragment instanceof ContactsFragment);
			if (castAllowed && null != searchBar) {
				castAllowed &= View.GONE == searchBar.getVisibility();
			}
		}
		return castAllowed;
	}

	public final Bundle getGroupedGridArguments() {
		// Null whenever the main fragment is not a grid.
		if (getMainFragment() instanceof GroupedGridFragment) {
			return getMainFragment().getArguments(); }
		return null;
	}

	void setGridFilteredByDevice(CloudSource device) {
		// This opens folder navigation with the device under "extra_device" instead of a media
		// argument. A null device is only logged.
		if (device != null) {
			Bundle b = new Bundle();
			b.putSerializable("extra_device", device);
			openGroupedGrid(GridType.FOLDER_NAVIGATION_VIEW, b, true);
		} else {
			AppLog.warn(TAG, "setGridFilteredByDevice: device was null");
		}
	}

	void openGroupedGrid(GridType type, Bundle args) {
		// This overload is the only caller that passes false for isOnRoot.
		openGroupedGrid(type, args, false);
	}

	/**
	 * Handles a journal update progress report and clears the stored
	 * progress afterwards.
	 */
	void handleJournalProgress(JSONObject progress) {
		// A null report fails the JUnit assertion. An empty object returns before the clearing
		// step, which changes nothing since it is already empty.
		Assert.assertNotNull("Null journal progress json.", progress);
		if (progress.length() == 0) {
			return;
		}
		// The completion code picks the case. A missing code reads as 0, ends in the inner default
		// log, and is then cleared.
		int completionCode = progress.optInt(
				"com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE", 0);
		switch (completionCode) {
		// After the initial sync, a device with a name but an unknown id is matched by its data
		// folder with any leading "/" removed, so "/Phone" becomes "Phone", and takes that
		// device's id and name.
		case 8: {
			AppLog.debug(TAG, "Received: STATUS_INITIAL_SYNC_COMPLETED");
			((SyncApplication) getApplication()).updateSyncStatus();
			String deviceName = AppSettings.getDeviceName();
			if (deviceName.length() <= 0) {
				AppLog.debug("DeviceAPIMigrationHandler", "No name for device found.");
			} else {
				SQLiteDatabase db = ((SyncApplication) SyncApplication.getAppContext()).getDatabase();
				String deviceId = AppSettings.getDeviceId();
				if (deviceId.length() > 0 && CloudStatusRegistry.findDeviceById(deviceId, db) != null) {
					AppLog.debug("DeviceAPIMigrationHandler",
							"Device found. No need to migrate.");
				} else {
					AppLog.debug("DeviceAPIMigrationHandler",
							"Starting migration for device: " + deviceName);
					String dataFolder = AppSettings.getDataFolder();
					AppLog.debug("DeviceAPIMigrationHandler", "DataFolder: " + dataFolder);
					if (dataFolder.startsWith("/")) {
						dataFolder = dataFolder.substring(1);
					}
					CloudSource device = CloudStatusRegistry.findDeviceByFolder(dataFolder, db);
					if (device != null) {
						AppLog.debug("DeviceAPIMigrationHandler",
								"Device migration succeeded.");
						AppSettings.setDeviceId(device.getId());
						AppSettings.setDeviceName(device.getName());
					} else {
						AppLog.warn("DeviceAPIMigrationHandler",
								"No device found for folder: " + dataFolder);
					}
				}
			}
			String currentDeviceId = AppSettings.getDeviceId();
			AppLog.debug("DeviceDeletion", "Checking device existance for ID: " + currentDeviceId);
			boolean deviceMissing;
			// Device setup starts again when the id is still empty or not in the cache.
			if (currentDeviceId.length() == 0) {
				AppLog.debug("DeviceDeletion", "Device ID not found");
				deviceMissing = true;
			} else if (CloudStatusRegistry.findDeviceById(currentDeviceId,
					((SyncApplication) SyncApplication.getAppContext()).getDatabase()) == null) {
				AppLog.debug("DeviceDeletion", "Device not found in cache.");
				deviceMissing = true;
			} else {
				deviceMissing = false;
			}
			if (deviceMissing) {
				DeviceSetup.start(this, false);
			}
			// Home opens and backup observers are registered only after the initial sync.
			openHome();
			AppLog.debug(TAG, "Initial sync ready, register backup observers now");
			((SyncApplication) SyncApplication.getAppContext()).registerBackupObservers();
		}
		// falls through: a finished initial sync is also a finished journal update
		case 1:
			// The journal dialogs are dismissed, the cloud bar refreshed and the last error
			// cleared. Then a new backup is started.
			SyncApplication.notifyJournalUpdated();
			SyncDialog.dismissDialog(getSupportFragmentManager(), "com.telteno.sync.Dialog.journal.preparing");
			SyncDialog.dismissDialog(getSupportFragmentManager(), "com.telteno.sync.Dialog.journal");
			refreshStatusCloud();
			AppLog.debug(TAG, "Received: STATUS_JOURNAL_DONE_UPDATE");
			((SyncApplication) getApplication()).setLastError(null);
			((SyncApplication) getApplication()).updateSyncStatus();
			((SyncApplication) getApplication()).onJournalReady();
			((SyncApplication) getApplication()).startBackup();
			break;
		case 2:
			// With no journal changes, the same status steps run, but backup is resumed instead of
			// started.
			AppLog.debug(TAG, "Received broadcast: STATUS_JOURNAL_DONE_NO_UPDATE");
			((SyncApplication) getApplication()).setLastError(null);
			((SyncApplication) getApplication()).updateSyncStatus();
			((SyncApplication) getApplication()).onJournalReady();
			((SyncApplication) getApplication()).resumeBackup();
			break;
		case 7:
			AppLog.debug(TAG, "Received: STATUS_JOURNAL_PROGRESS");
			// Progress is shown only during the initial sync. A total of 0 or less shows a
			// spinner; otherwise a progress dialog shows, for example 40 of 200. The inner break
			// still reaches the clearing step.
			if (!AppSettings.isInitialSyncCompleted()) {
				SyncDialog.dismissDialog(getSupportFragmentManager(), "com.telteno.sync.Dialog.journal_error");
				int downloaded = progress.optInt(
						"com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_DOWNLOADED", 0);
				int total = progress.optInt("com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_TOTAL", 0);
				if (total <= 0) {
					SyncDialog.showSpinnerDialog(this, "com.telteno.sync.Dialog.journal.preparing",
							getString(R.string.LOADING_CONTENT));
					break;
				}
				SyncDialog.dismissDialog(getSupportFragmentManager(), "com.telteno.sync.Dialog.journal.preparing");
				SyncDialog.showProgressDialog(this, "com.telteno.sync.Dialog.journal",
						getString(R.string.LOADING_CONTENT), downloaded, total, null);
			}
			break;
		case 11:
			AppLog.debug(TAG, "Received: STATUS_DEVICE_REMOVED_ERROR");
			// A removed device restarts device setup, called with true where the other calls pass
			// false.
			DeviceSetup.start(this, true);
			break;
		default: {
			AppLog.debug(TAG,
					"Journal request failed for MainActivity, code:" + completionCode);
			int httpError = progress.optInt("com.telteno.mobile.sync.journalupdater.FILELIST_HTTP_ERROR", 0);
			AppLog.debug(TAG,
					"showFileListErrorDialog, reqStatus: " + completionCode + ", http error: " + httpError);
			// Code 4 goes to JournalErrorHandler and codes 5 and 6 to the network error dialog,
			// with 6 appending the HTTP error, for example " (503)". Code 9 offers a cache reset,
			// code 10 is only reported as out of disk space, and code 3 is ignored.
			switch (completionCode) {
			case 1:
			case 2:
			case 3:
				break;
			case 4:
				new JournalErrorHandler().handle(this);
				break;
			case 5:
				showNetworkErrorDialog(this, getString(R.string.STORAGE_FAILED));
				break;
			case 6:
				showNetworkErrorDialog(this,
						getString(R.string.ERROR_FATAL_FAILURE_AT_SYNC) + " (" + httpError + ")");
				break;
			case 9:
				SyncDialog.showMessageWithReceiver(this, "com.telteno.sync.Dialog.journal_error",
						getString(R.string.ERROR_SERVER_AND_CLIENT_OUT_OF_SYNC),
						new JournalOutOfSyncListener());
				break;
			case 10:
				ErrorReporter.report(ErrorClass.ERROR_CLASS_CLIENT_SIDE_ERROR,
						new ErrorDetails("Cache write error, not enough memory", ErrorCause.OUT_OF_DISK_SPACE));
				break;
			default:
				AppLog.debug(TAG, "unhandled reqStatus: " + completionCode);
				break;
			}
			break;
		}
		}
		// The stored report is emptied after every code, so a later read stops at the length
		// check.
		AppSettings.setJournalProgress(new JSONObject());
	}

	/**
	 * The full-screen viewer may have changed items, so the grid and the buttons are refreshed.
	 */
	public final void handleFullScreenResult(int resultCode) {
		AppLog.debug(TAG, "full screen result " + resultCode);
		refreshFragment();
		updateActionButtons();
	}

	/**
	 * The field is prefilled with the current path plus "/", or with the devices root.
	 * CreateFolderListener rejects text that does not start with "/".
	 */
	void showCreateFolderDialog() {
		String path = getCurrentPath();
		SyncDialog.showEditTextDialog(this, "createfolder", "Create folder",
				"Please enter dir to create, starting with \"/\".", "ok",
				path != null ? path + "/" : "/me/files/devices", new CreateFolderListener(this));
	}

	void toggleHiddenFiles() {
		// The title names the next action: if hidden files are showing now, they become hidden and
		// the item reads "Show hidden files". hiddenFilesMenuItem exists only once the debug menu
		// has been prepared.
		boolean showHidden = CloudStatusRegistry.isShowingHiddenFiles();
		String title = showHidden ? "Show hidden files" : "Hide hidden files";
		hiddenFilesMenuItem.setTitle(title);
		CloudStatusRegistry.setShowHiddenFiles(!showHidden);
		refreshAll();
	}
}
