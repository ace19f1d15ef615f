package com.telteno.mobile.sync.fullscreen;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.ActionsMenuController;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.addto.AddToActivity;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.cast.CastFragment;
import com.telteno.mobile.sync.cast.CastHost;
import com.telteno.mobile.sync.cast.chromecast.ChromecastManager;
import com.telteno.mobile.sync.dialogs.OpenWithProvider;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.externalsources.OpenWithListener;
import com.telteno.mobile.sync.groupedgrid.GroupListener;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.CloudUtils;
import com.telteno.mobile.sync.util.StringUtils;

import java.io.Serializable;

import junit.framework.Assert;

/**
 * Shows one content media file in full screen. Supports horizontal swipe between other cached images. Is subscribed to
 * an external content list.
 */
public class FullScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CastHost,
		OpenWithProvider, OpenWithListener, FullScreenListener, GroupListener {
	private static final String className = FullScreenActivity.class.getSimpleName();
	/**
	 * Built from the simple class name, giving "FullScreenActivity_STREAMING_STATE_CHANGED".
	 */
	public static final String streamingStateChangedAction = className + "_STREAMING_STATE_CHANGED";

	final static String logTag = FullScreenActivity.class.getSimpleName();
	private final static String castFragmentTag = logTag + ".cf";

	private FullScreenViewBinder viewState;
	private FullScreenViewPager pager;
	private FullScreenPagerAdapter adapter;
	private ActionsMenuController actionHelper;
	private View offlineButton;
	private View shareButton;
	private View starButton;
	private View moreActionsButton;
	private ViewGroup titlebar;
	private ViewGroup footerbar;
	private StateSaver receiver;
	private ProgressDialog progressDialog;
	// true if we launched another activity (full screen media, etc.)
	private boolean launchingMedia;
	// true if adapter should be refreshed after pager settles to one page
	private boolean refreshPending;
	// true if there's CastFragment that manages Cast-related matters
	private boolean castEnabled;
	// Cast fragment holder
	private CastFragment castFragment;
	// true if pager is currently not turning pages and
	// "page selected" etc actions have to be made
	private boolean pageSettled = true;

	/**
	 * Shared by every instance of this activity and not part of saved state. Callers must set it
	 * through setProvider before starting the activity.
	 */
	static GroupProvider provider;

	/**
	 * @param savedInstanceState Activity initialization state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content list comes only from the static field set by setProvider before launch.
		// Without it there is nothing to bind, so the activity finishes before any view, adapter
		// or receiver is created. Later callbacks that touch provider must allow for this.
		if (provider == null) {
			AppLog.d(logTag, "FullscreenActivity: CacheWindow = null.");
			finish();
		} else {

			viewState = new FullScreenViewBinder(savedInstanceState, this);

			setContentView(R.layout.fullscreen);

			pager = (FullScreenViewPager) findViewById(R.id.fullscreenPager);
			adapter = new FullScreenPagerAdapter(this, provider, this);
			pager.setAdapter(adapter);
			pager.addOnPageChangeListener(this);

			actionHelper = new ActionsMenuController(savedInstanceState, this);

			offlineButton = findViewById(R.id.mainOfflineButton);
			offlineButton.setOnClickListener(this);
			offlineButton.setContentDescription(StringUtils.toAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_USE_OFFLINE), 1, this, true));
			shareButton = findViewById(R.id.mainShareButton);
			shareButton.setOnClickListener(this);
			shareButton.setContentDescription(StringUtils.toAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_SHARE), 1, this, true));
			starButton = findViewById(R.id.mainStarButton);
			starButton.setOnClickListener(this);
			starButton.setContentDescription(StringUtils.toAccessibilityLabel(
					getString(R.string.ACCESSIBILITY_LABEL_FAVORITE), 1, this, true));
			moreActionsButton = findViewById(R.id.mainMoreActionsButton);
			moreActionsButton.setOnClickListener(this);
			moreActionsButton.setContentDescription(StringUtils
					.toAccessibilityLabel(getString(R.string.ACCESSIBILITY_LABEL_MORE), 1, this, true));

			findViewById(R.id.upButton).setOnClickListener(this);

			titlebar = (ViewGroup) findViewById(R.id.fullscreenTitlebar);
			footerbar = (ViewGroup) findViewById(R.id.fullscreenFooterbar);
			// Hide the titlebar if the state has been saved while it was hidden.
			// Also hide the status bar.
			if (savedInstanceState != null && !savedInstanceState.getBoolean("STATE_TITLEBAR_VISIBILITY")) {
				setChromeVisible(false, false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			}
			else {
				setChromeVisible(true, false);
			}

			// Show the initially active file name on title bar.
			setTitle(ContentMedia.getTitle(this, adapter.getCurrentMedia()));

			// Listen to offline state
			receiver = new StateSaver(this);
			castEnabled = getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON) &&
					ChromecastManager.isPlayServicesAvailable(this);
		}
	}

	/**
	 * Starts listening to content state changes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Start listening to offline state changes
		IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
		filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction("sync.action.cache.changed");
		filter.addAction(WriteAccessState.writeAccessAction);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the receiver is active only while the
		// activity is started.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		if (isFinishing() && provider != null) {
			SyncApplication.getSyncHelper().clearSelection();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		CloudUtils.release(this);
		super.onDestroy();
	}

	/**
	 * Registers events listener and updates the view to match the latest content. Finishes the activity if there is
	 * nothing to show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A fragment found by tag is reused, so a recreated activity never adds a second
		// CastFragment.
		if (castEnabled) {
			// Set or retrieve ChromeCast fragment

			// Retrieve library fragment manager
			android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
			// See if the fragment already exists
			castFragment = (CastFragment) fm.findFragmentByTag(castFragmentTag);
			if (castFragment == null) {
				castFragment = new CastFragment();
				// Create a fragment to manage Cast button and track cast context
				fm.beginTransaction().add(castFragment, castFragmentTag).commit();
			}
		}
		// Refresh the adapter first so the active position read next is valid for its contents.
		if (!finishIfNothingToShow()) {
			provider.setSecondaryListener(this);
			refreshAdapter();
			// If there was an active file, move to that image.
			int activePosition = provider.getActiveGroupPosition();
			pager.setCurrentItem(activePosition);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onCreate may have finished early with no provider, so this null check is required.
		if (provider != null) {
			provider.setSecondaryListener(null);
		}
	}

	/**
	 * Passes a selected item on to the caller and finishes.
	 * 
	 * @param requestCode Not used.
	 * @param resultCode Result code of the launched activity.
	 * @param data Result data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 carrying "selectedItem" is forwarded to this activity's caller under the
		// same code and key. Any other result is ignored.
		if (resultCode == AddToActivity.RESULT_OPEN_TARGET && data != null) {
			ContentMedia selectedMedia = data.getExtras().getParcelable("selectedItem");
			if (selectedMedia != null) {
				Intent returnData = new Intent();
				returnData.putExtra("selectedItem", (Parcelable) selectedMedia);
				setResult(AddToActivity.RESULT_OPEN_TARGET, returnData);
				finish();
			}
		}
	}

	/**
	 * Finishes activity if there is nothing to show.
	 *
	 * @return True if the activity has been finished, otherwise false.
	 */
	private boolean finishIfNothingToShow() {
		// A count of zero or below finishes the activity. Callers must stop using provider when
		// this returns true.
		boolean isEmpty = provider.getVisibleCount() <= 0;
		if (isEmpty) {
			AppLog.i(logTag, "Nothing to show.");
			finish();
		}
		return isEmpty;
	}

	/**
	 * Set the provider which holds all the content information.
	 * 
	 * @param provider GroupProvider
	 */
	public static void setProvider(GroupProvider provider) {
		FullScreenActivity.provider = provider;
	}

	/**
	 * @param outState State to save.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before viewState adds its own entries, and read back in onCreate under the same
		// key.
		outState.putBoolean("STATE_TITLEBAR_VISIBILITY", titlebar.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(viewState.saveState(outState));
	}

	/**
	 * Page scroll state changes need no handling.
	 */
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Page scrolled.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only offsets between 0.2 and 0.8 count as a real swipe, so small drags near a page edge
		// leave actions enabled. pageSettled is set back to true only in onPageActivated, not when
		// the offset returns to 0.
		if (positionOffset > 0.2f && positionOffset < 0.8f) {
			// Scrolling started, provide fluid UI transition
			pageSettled = false;
			// Disable actions that could break UI transition
			adapter.setPagerActive(false);
		}
		else if (positionOffset == 0f) {
			// Scrolling ended, enable actions
			adapter.setPagerActive(true);
		}
	}

	/**
	 * Page selected.
	 */
	@Override
	public final void onPageSelected(int position) {
		AppLog.i(logTag, "onPageSelected " + position);
		// If the cache changed during a swipe, the whole adapter is reloaded instead of only
		// moving the active position.
		if (!refreshPending) {
			adapter.setActiveFilePosition(position);
			updateView();
		}
		else {
			refreshAdapter();
		}
	}

	/**
	 * Updates view with data from ContentMedia
	 */
	final void updateView() {
		ContentMedia media = adapter.getCurrentMedia();
		if (media == null) {
			AppLog.e(logTag, "updateView. No active file, return without update");
			return;
		}

		viewState.updateViews(media);

		boolean writeAccess = WriteAccessState.isWriteAccess();
		boolean offline = NetworkState.isOffline();
		// Disable the more actions button when the file is not cached and user
		// is offline.
		moreActionsButton.setEnabled(media.isCached() || !offline);
		shareButton.setEnabled(writeAccess && !offline && !media.isLocalOnly());
		starButton.setEnabled(writeAccess && !offline && !media.isLocalOnly());
		// Disable the offline button if the device is offline.
		if (AppSettings.isPinningEnabled()) {
			// Check the offline availability if pins are enabled.
			offlineButton.setEnabled((!offline && !CloudUtils.isAvailableOffline(media)));
		}
		else {
			offlineButton.setEnabled(!offline);
		}
		// The loader is reset and then pointed at the cache window's active media, which is not
		// necessarily adapter.getCurrentMedia().
		SyncApplication.getMediaLoader().reset();
		ContentMedia activeMedia = provider.getActiveMedia();
		SyncApplication.getMediaLoader().setActiveMedia(activeMedia, true);

		// Update the cast target
		if (castEnabled && castFragment != null) {
			// If current media is image, cast the media item.
			if (MediaType.MEDIA_IMAGE == activeMedia.mediaType) {
				castFragment.castContent(activeMedia);
			}
		}
	}

	/**
	 * onClick (from OnClickListener)
	 */
	@Override
	public void onClick(View view) {
		int action = view.getId();
		switch (action) {
		case R.id.upButton:
			finish();
			break;
		case R.id.mainOfflineButton:
		case R.id.mainShareButton:
		case R.id.mainStarButton:
		case R.id.mainMoreActionsButton:
			// The action applies to the selection, which here is the item shown, and the view is
			// then updated to refresh the button states.
			SyncApplication.getSyncHelper().clearSelection();
			SyncApplication.getSyncHelper().setSelected(provider.getActiveMedia(), true);
			if (!actionHelper.onMenuItemClicked(action, this, provider.getCurrentMedia(), false, false)) {
				// This should happen only if there are changes in media
				// actions implementation.
				Assert.assertTrue(false);
			}
			// Update button states
			updateView();
			break;
		default:
			// This should happen only if there are changes in the view actions
			// implementation.
			Assert.assertTrue(false);
		}
	}

	/**
	 * Called when a page has been created. Marks the pager settled and runs a pending refresh.
	 */
	@Override
	public final void onPageActivated(int position) {
		// Clearing the flag before refreshAdapter keeps a refresh from being queued twice.
		pageSettled = true;
		updateView();
		AppLog.i(logTag, "onPageCreated " + position);
		if (refreshPending) {
			refreshPending = false;
			refreshAdapter();
		}
	}

	/**
	 * Handles a selected media file: casts it if possible, otherwise opens it in the full screen media view.
	 *
	 * @param media Selected media file.
	 */
	@Override
	public final void onMediaSelected(ContentMedia media) {
		// Notify the external controller (ChromeCast)
		if (!castEnabled || castFragment == null || !castFragment.castContent(media)) {
			// If the content can't be displayed, return.
			if (NetworkState.isOffline() && !media.isCached()) {
				return;
			}
			// Makes the next toggleChrome skip once, so the tap that opened the media view does
			// not also hide the chrome.
			launchingMedia = true;
			Intent intent = new Intent(this, FullScreenMediaActivity.class);
			intent.putExtra(FullScreenMediaActivity.EXTRA_MEDIA, (Serializable) media);
			startActivity(intent);
		}
	}

	/**
	 * Checks the adapter active file position and reloads the whole adapter according to the active file.
	 * If the active file cannot be found, the adapter refreshes for the current page.
	 */
	private void refreshAdapter() {

		int position = adapter.getCurrentPosition();
		AppLog.i(logTag, "refreshAdapter: " + position);
		// A negative position means the active file is no longer in the adapter. The pager's
		// current item is used instead.
		if (position >= 0) {
			adapter.setActiveFilePosition(position);
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(position);
		}
		else {
			AppLog.i(logTag, "refreshAdapter: active file not found. " + "setting current page to active: " + position);
			adapter.setActiveFilePosition(pager.getCurrentItem());
			adapter.notifyDataSetChanged();
		}
		updateView();
	}

	/**
	 * Toggles visibility of UI actions.
	 */
	public final void toggleChrome() {
		// In accessibility mode the code is easier to use if the header/footer are always visible
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AccessibilityManager manager =
					(AccessibilityManager) SyncApplication.getAppContext()
							.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// With touch exploration on, the header and footer stay fixed in their current state.
			if (manager.isTouchExplorationEnabled()) {
				return;
			}
		}
		// Don't toggle right after launching the media view.
		if (!launchingMedia && !isFinishing()) {
			// Animate and show/hide
			if (titlebar.getVisibility() == View.VISIBLE) {
				setChromeVisible(false, true);
			}
			else {
				setChromeVisible(true, true);
			}
		}
		// Reset even when the toggle was skipped, so exactly one toggle is swallowed after a
		// launch.
		launchingMedia = false;
	}

	/**
	 * Set chrome element (titlebar, toolbar) visibility.
	 * 
	 * @param visible Whether the chrome elements should be set visible.
	 * @param animate Whether a slide animation should be executed.
	 */
	private void setChromeVisible(boolean visible, boolean animate) {
		// Both branches check the current visibility, so a repeated call does nothing and starts
		// no animation.
		if (visible && titlebar.getVisibility() != View.VISIBLE) {
			titlebar.setVisibility(View.VISIBLE);
			footerbar.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setSystemUiVisible(visible);
			}
			if (animate) {
				Animation titleAnim = AnimationUtils.loadAnimation(this, R.anim.fullscreen_actions_in_anim);
				titlebar.startAnimation(titleAnim);
				footerbar.startAnimation(titleAnim);
			}
		}
		else if (!visible && titlebar.getVisibility() == View.VISIBLE) {
			titlebar.setVisibility(View.GONE);
			footerbar.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setSystemUiVisible(visible);
			}
			if (animate) {
				Animation titleAnim = AnimationUtils.loadAnimation(this, R.anim.fullscreen_actions_out_anim);
				titlebar.startAnimation(titleAnim);
				footerbar.startAnimation(titleAnim);
			}
		}
	}

	private void setSystemUiVisible(boolean visible) {
		// No hiding capability in API lower than 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (visible) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}

	/**
	 * Hides the opened OpenWith dialogs.
	 */
	final void dismissOpenWithDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next download creates a new dialog in showDownloadProgress.
			progressDialog = null;
		}
		// Remove the OpenWith download fragment.
		final String receiverTag = "openWithFullscreen";
		android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
		OpenWithDownloader openWithReceiver = (OpenWithDownloader) manager.findFragmentByTag(receiverTag);
		if (openWithReceiver != null) {
			manager.beginTransaction().remove(openWithReceiver).commitAllowingStateLoss();
		}
	}

	/**
	 * @return Retrieves the current download fragment. If not found, a new one is created.
	 */
	@Override
	public final OpenWithDownloader getOpenWithDownloader() {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		OpenWithDownloader openWithReceiver = (OpenWithDownloader) fragmentManager.findFragmentByTag("openWithFullscreen");
		if (openWithReceiver == null) {
			openWithReceiver = new OpenWithDownloader(this, this);
			fragmentManager.beginTransaction().add(openWithReceiver, "openWithFullscreen").commit();
		}
		return openWithReceiver;
	}

	/**
	 * Opens a selected app with the downloaded file.
	 *
	 * @param intent Intent to start.
	 */
	@Override
	public final void openExternalIntent(Intent intent) {
		try {
			dismissOpenWithDialogs();
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			SyncDialog.showMessage(this, "FullscreenActivityOpenWithError",
					getString(R.string.ERROR_NO_SUITABLE_PICKER));
		}
	}

	/**
	 * Shows an error dialog when the selected file cannot be opened.
	 *
	 * @param errorString Error message to display.
	 */
	@Override
	public final void showOpenWithError(String errorString) {
		dismissOpenWithDialogs();
		SyncDialog.showMessage(this, "FullscreenActivityOpenWithError", errorString);
	}

	/**
	 * Updates the download progress when an external file is downloaded to be opened.
	 * 
	 * @param fileName File name to display.
	 * @param bytesFetched Amount of bytes downloaded.
	 * @param bytesTotal Total amount of bytes to be downloaded.
	 */
	@Override
	public final void showProgress(String fileName, long bytesFetched, long bytesTotal) {
		if (progressDialog == null) {
			// Created only on the first progress call. Later calls just update the values until
			// dismissOpenWithDialogs clears it.
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DIALOG_THEME));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(fileName);
			progressDialog.show();
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// A null format hides the count text while the size is still unknown.
				progressDialog.setProgressNumberFormat(null);
			}
		}
		// A fetched value of -1 or less keeps the dialog indeterminate. Example: 1536000 of
		// 3072000 bytes shows 1500/3000kB.
		if (-1L < bytesFetched) {
			progressDialog.setIndeterminate(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				progressDialog.setProgressNumberFormat("%d/%dkB");
			}
			// Values are in whole kilobytes and truncated, so files under 1024 bytes show 0/0kB.
			progressDialog.setMax((int) (bytesTotal / 1024));
			progressDialog.setProgress((int) (bytesFetched / 1024));
		}
	}

	/**
	 * Sets the correct state for the Cast button if active media file changes.
	 */
	@Override
	public final void onCastRequested() {
		// Update Cast button state
		updateView();
	}

	// CastHost
	/**
	 * @return Media item (image) associated with this full screen activity.
	 * @see com.telteno.mobile.sync.cast.CastHost#getCastMedia()
	 */
	@Override
	public final ContentMedia getCastMedia() {
		// If there is still a provider, return the active/last displayed media item.
		return provider != null ? provider.getActiveMedia() : null;
	}

	/**
	 * @return Whether host activity can host Cast fragment.
	 */
	@Override
	public final boolean isCastAllowed() {
		// we currently cast on full screen as well
		return true;
	}

	// GroupListener interface
	@Override
	public final void setGroupCount(int count) {
		// Any single media change goes through the same full reload path as a complete load.
		onLoaded();
	}

	/**
	 * Provider is loaded/changed
	 */
	@Override
	public final void onLoaded() {
		if (!finishIfNothingToShow()) {
			// While a swipe is in progress the reload is deferred, so the adapter is not rebuilt
			// under a moving pager.
			if (pageSettled) {
				refreshAdapter();
			}
			else {
				// refresh once pager has settled (see onPageActivated)
				refreshPending = true;
			}
		}
	}

}
