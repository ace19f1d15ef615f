/*
 * Keeps the main screen's header and menus in step. Callers record the visibility each view should
 * have in an insertion-ordered map keyed by view ID, and updateViews copies onto the screen only
 * the entries that differ from the views, animating the grid menu when asked. onMenuItemClicked
 * handles both header buttons and grid menu items, reached directly or through
 * ActionsMenuClickListener, and stores the folder path that FolderCreateListener reads later.
 * Offline toggling and starring act on SyncHelper's selection, then clear it and toggle the
 * actions menu. saveState and the constructor's bundle branch carry the first six recorded
 * visibilities and the path title across activity recreation.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.CreateType;
import com.telteno.mobile.sync.dialogs.MoreOptionsDialogFragment;
import com.telteno.mobile.sync.dialogs.SortOptionsDialogFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.share.Share;
import com.telteno.mobile.sync.share.ShareCallback;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.ColorShade;
import com.telteno.mobile.sync.util.ColorUtil;
import com.telteno.mobile.sync.util.IndeterminateProgressBar;
import com.telteno.mobile.sync.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

public final class ActionsMenuController implements ShareCallback {
     /**
      * Maps a view ID to the visibility that view should have, both as Integer. LinkedHashMap
      * keeps a key's first insertion position even when it is put again, which keeps saveState's
      * array positions stable.
      */
     private final Map visibilityMap = new LinkedHashMap();
     private final SyncHelper syncHelper = SyncApplication.getSyncHelper(); 

     private final ImageView actionsButton;
     private final ImageButton sideBarButton;
     private final ViewGroup actionsButtonLayout;
     private final AnimatedLinearLayout actionsMenuLayout;
     private final MediaRouteButton chromecastButton;
     private final SearchBarView searchBarView;
     private final View productNameImage;
     private final FrameLayout gridMenu;
     private final ImageView searchButton;
     private final PathViewControl pathViewControl;
     /**
      * Weak reference, so the controller does not keep the activity alive. The uses below check
      * get() before touching the activity.
      */
     private final WeakReference activityRef;
     /**
      * Path of the folder that was current at the last onMenuItemClicked call, or null when no
      * folder was given. The add-file case passes it as the upload target, and
      * FolderCreateListener reads it.
      */
     String selectedMediaPath;

     // shows a message dialog; falls back to the product name when no title is given
     static void showMessageDialog(String title, String message) {
         // A null message makes this a no-op. The dialog is started from the application context,
         // not from an activity.
         if (message != null) {
             Context context = SyncApplication.getContext();
             context.startActivity(DialogActivity.createIntent(context,
                     title == null ? context.getString(R.string.PRODUCT_NAME_LONG) : title, message,
                     context.getString(R.string.OK)));
         }
     }

     /**
      * Looks up the header views in the activity's layout. The grid menu's select and add items
      * get accessibility labels only when the grid menu exists.
      */
     public ActionsMenuController(Bundle bundle, FragmentActivity activity) {
         sideBarButton = (ImageButton)activity.findViewById(R.id.mainSideBarButton);
         if(sideBarButton != null) {
             String menuLabel = activity.getString(R.string.ACCESSIBILITY_LABEL_MENU);
             sideBarButton.setContentDescription(StringUtils.toAccessibilityLabel(menuLabel, 1, activity, true));
         }
         actionsMenuLayout = (AnimatedLinearLayout)activity.findViewById(R.id.actionsMenuLayoutMain);
         searchBarView = (SearchBarView)activity.findViewById(R.id.view_search_bar);
         gridMenu = (FrameLayout)activity.findViewById(R.id.grid_menu);
         searchButton = (ImageView)activity.findViewById(R.id.searchButtonMain);
         chromecastButton = (MediaRouteButton)activity.findViewById(R.id.media_route_button);
         pathViewControl = (PathViewControl)activity.findViewById(R.id.mainViewPathControl);
         productNameImage = activity.findViewById(R.id.mainProductNameImage);
         if(gridMenu != null) {
             LinearLayout selectItem = (LinearLayout)gridMenu.findViewById(R.id.gridMenuSelectItem);
             String selectLabel = activity.getString(R.string.ACCESSIBILITY_LABEL_SELECT);
             selectItem.setContentDescription(StringUtils.toAccessibilityLabel(selectLabel, 1, activity, false));
             LinearLayout addFile = (LinearLayout)gridMenu.findViewById(R.id.gridMenuAddFile);
             String addLabel = activity.getString(R.string.ACCESSIBILITY_LABEL_ADD);
             addFile.setContentDescription(StringUtils.toAccessibilityLabel(addLabel, 1, activity, false));
         }
         activityRef = new WeakReference(activity);
         // Full-screen mode has no actions button. Returning here also skips updateViews, whose
         // assertions require actionsButton and actionsMenuLayout to be non-null.
         if(activity instanceof FullScreenActivity) {
             actionsButton = null;
             actionsButtonLayout = null;
             return;
         }
         actionsButton = (ImageView)activity.findViewById(R.id.actionsButtonMain);
         actionsButtonLayout = (ViewGroup)activity.findViewById(R.id.actionsButtonLayoutMain);
         // On recreation, the six saved values are read by position in the same order as the
         // default puts below, so the map is rebuilt with identical ordering. The grid item click
         // listeners and the touch-to-close listener are attached here, as in the actions-button
         // case of onMenuItemClicked.
         if(bundle != null) {

             pathViewControl.setTitle(bundle.getString("ActionsMenuConfig.TITLE_TEXT"));
             int[] visibilities = bundle.getIntArray("ActionsMenuConfig.CONFIG");
             setViewVisibility(actionsButton, visibilities[0]);
             setViewVisibility(actionsMenuLayout, visibilities[1]);
             setViewVisibility(searchBarView, visibilities[2]);
             setViewVisibility(sideBarButton, visibilities[3]);
             setViewVisibility(searchButton, visibilities[4]);
             setViewVisibility(gridMenu, visibilities[5]);
             View.OnClickListener clickListener = createGridClickListener(activity);

             gridMenu.findViewById(R.id.gridMenuAddFile).setOnClickListener(clickListener);
             gridMenu.findViewById(R.id.gridMenuSelectItem).setOnClickListener(clickListener);
             gridMenu.findViewById(R.id.gridMenuCreateCollectionOrCollaboration).setOnClickListener(clickListener);
             gridMenu.findViewById(R.id.gridMenuCreateFolder).setOnClickListener(clickListener);
             gridMenu.findViewById(R.id.gridMenuSortOptions).setOnClickListener(clickListener);
             setupGridMenuTouch();
         } else {

             // This put order also fixes the array layout saveState writes.
             setViewVisibility(actionsButton, View.VISIBLE);
             setViewVisibility(actionsMenuLayout, View.GONE);
             setViewVisibility(searchBarView, View.GONE);
             setViewVisibility(sideBarButton, View.VISIBLE);
             setViewVisibility(searchButton, View.VISIBLE);
             setViewVisibility(gridMenu, View.GONE);
         }
         // Applies whichever recorded visibilities differ from the views as inflated.
         updateViews(false);
         return;
     }

     /**
      * Only records the desired value; nothing on screen changes until updateViews runs. Because
      * the key is the view's ID, two views sharing an ID would share one entry.
      */
     private void setViewVisibility(View view, int visibility) {
         visibilityMap.put(Integer.valueOf(view.getId()), Integer.valueOf(visibility));
     }
    private Integer getViewVisibility(View view) {
        return (Integer)visibilityMap.get(Integer.valueOf(view.getId()));
    }

    /**
     * Writes the recorded visibilities in map order, then the path title while the activity is
     * still alive. Once later puts add entries for other views, the array grows past six values,
     * but the constructor reads only indexes 0 to 5.
     */
    public final void saveState(Bundle bundle) {
        int[] visibilities = new int[visibilityMap.size()];
        Iterator iterator = visibilityMap.values().iterator();
        int i = 0;
        do {
            if(!iterator.hasNext()) {
                bundle.putIntArray("ActionsMenuConfig.CONFIG", visibilities);
                break;
            }
            visibilities[i] = ((Integer)iterator.next()).intValue();
            i++;
        } while(true);
        if(activityRef != null) {
            FragmentActivity activity = (FragmentActivity)activityRef.get();
            PathViewControl pathView;
            if(activity != null) {
                pathView = (PathViewControl)activity.findViewById(R.id.mainViewPathControl);
                bundle.putString("ActionsMenuConfig.TITLE_TEXT", pathView.getTitle());
            }
        }
    }
	
    /**
     * Opening the bar also hides the search and chromecast buttons. Closing brings back only
     * the search button; chromecast stays recorded as gone until showChromecastButton.
     */
    public final void setSearchBarVisible(int visibility) {
        setViewVisibility(searchBarView, visibility);
        if(visibility == View.VISIBLE) {
            setViewVisibility(searchButton, View.GONE);
            setViewVisibility(chromecastButton, View.GONE);
        } else {
            setViewVisibility(searchButton, View.VISIBLE);
        }
        updateViews(false);
    }

    /**
     * Records only. The button appears on the next updateViews, and then only when the chromecast
     * feature flag is on.
     */
    public final void showChromecastButton() {
        setViewVisibility(chromecastButton, View.VISIBLE);
    }

    /**
     * Opening the grid menu records the actions menu as gone, so the two are never recorded open
     * together. Closing it leaves the actions menu as recorded.
     */
    public final void showGridMenu(int visibility, boolean animate) {
        setViewVisibility(gridMenu, visibility);
        if(visibility == View.VISIBLE) {
            setViewVisibility(actionsMenuLayout, View.GONE);
        }
        updateViews(animate);
    }
    
    /**
     * Hides everything except the side bar button. The grid menu and the path view keep whatever
     * was recorded.
     */
    public final void resetToDefault() {
        setViewVisibility(searchBarView, View.GONE);
        setViewVisibility(actionsButton, View.GONE);
        setViewVisibility(actionsMenuLayout, View.GONE);
        setViewVisibility(searchButton, View.GONE);
        setViewVisibility(chromecastButton, View.GONE);
        setViewVisibility(sideBarButton, View.VISIBLE);
        updateViews(false);
    }

    /**
     * Records the path view as visible but does not call updateViews, so that change shows on the
     * next updateViews. showMedia itself runs at once.
     */
    public final void openMedia(ContentMedia media) {
        if(activityRef != null) {
        	if(media != null) {
        		FragmentActivity activity = (FragmentActivity)activityRef.get();
        		if(activity != null) {
        			setPathViewVisible(true);
        			((PathViewControl)activity.findViewById(R.id.mainViewPathControl)).showMedia(media);
        		}
        	}
        }
    }
    
    /**
     * Works like openMedia, except the media is pushed onto the path view instead of shown.
     */
    public final void pushMedia(ContentMedia media) {
        if(activityRef != null) {
        	if(media != null) {
        		setPathViewVisible(true);
                FragmentActivity activity = (FragmentActivity)activityRef.get();
                if(activity != null) {
                    PathViewControl pathView = (PathViewControl)activity.findViewById(R.id.mainViewPathControl);
                    pathView.pushMedia(media);
                }
        	}
        }
    }

    /**
     * A null title switches back to the product name image and clears the path title. updateViews
     * runs even when the activity is gone.
     */
    public final void setPathTitle(String title) {
    	if (activityRef != null) {
			FragmentActivity activity = (FragmentActivity) activityRef
					.get();
			if (activity != null) {
    			if (title != null) {
                    setPathViewVisible(true);
        			pathViewControl.setTitle(title);
    			} else {
        			setPathViewVisible(false);
    			}
    		}
    	}
    	
    	updateViews(false);
    }
    
    /**
     * Records only. Hiding uses INVISIBLE for the path view, which keeps its layout space, while
     * showing the path records the product image as GONE.
     */
    private void setPathViewVisible(boolean visible) {
    	if (activityRef != null) {
			FragmentActivity activity = (FragmentActivity) activityRef
					.get();
			if (activity != null) {
				if (!visible) {
					setViewVisibility(pathViewControl, View.INVISIBLE);
					setViewVisibility(productNameImage, View.VISIBLE);
					pathViewControl.setTitle("");
				} else {
					setViewVisibility(pathViewControl, View.VISIBLE);
					setViewVisibility(productNameImage, View.GONE);
				}
			}
		}
    }

    /**
     * The bar is shown only for a groupCount of exactly -2; every other value hides it.
     */
    public final void setProgressVisible(int groupCount) {
        if(activityRef != null) {
            FragmentActivity activity = (FragmentActivity)activityRef.get();
            if(activity != null) {
                IndeterminateProgressBar progressBar = (IndeterminateProgressBar)activity.findViewById(R.id.main_progress);
                if(groupCount < 0 && groupCount == -2) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void showActionsButton() {
        setViewVisibility(actionsButton, View.VISIBLE);
        updateViews(false);
    }

    /**
     * Does nothing in full-screen mode, where both action views are null. Otherwise it re-enables
     * the select item and colors its text like the enabled branch of setAddFileEnabled.
     */
    public final void enableSelectItem() {
        if(actionsButtonLayout == null || actionsButton == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup)gridMenu.findViewById(R.id.gridMenuSelectItem);
        ImageView imageView = (ImageView)gridMenu.findViewById(R.id.gridMenuSelectFileImage);
        TextView textView = (TextView)gridMenu.findViewById(R.id.gridMenuSelectFileText);
        int color = ColorUtil.adjustColor(gridMenu.getResources().getColor(R.color.CONFIG_COLOR_C1));
        viewGroup.setEnabled(true);
        imageView.setEnabled(true);
        textView.setEnabled(true);
        textView.setTextColor(color);
    }
    
    /**
     * Returns true for the handled IDs and false for any other. The path is set before the switch
     * because the add-file case and FolderCreateListener both read selectedMediaPath.
     */
    public final boolean onMenuItemClicked(int menuItemId,
			FragmentActivity activity, ContentMedia currentFolder,
			boolean isGroupSpacesViewShown,
			boolean isCollectionsFolderVisible) {

		if (currentFolder != null) {
			// In the collection items view, the collection path is used instead of the folder's
			// own path.
			if (isCollectionsFolderVisible) {
				selectedMediaPath = currentFolder.getCollectionPath();
			} else {
				selectedMediaPath = currentFolder.path;
			}
		} else {
			selectedMediaPath = null;
		}

		switch (menuItemId) {

		// actionbar menu items
		case R.id.mainOfflineButton: { // main menu offline button
			final OfflineFilter offlineFilter = new OfflineFilter(this);
			final NonSyncedFilter nonSyncedFilter = new NonSyncedFilter(this);
			// Starts from SyncHelper's selection in the main database and drops folders. The
			// offline subset is then the part that matches OfflineFilter.
			final Set nonSyncedMedia = filterMedia(syncHelper
					.getSelectedMedia(((SyncApplication) activity.getApplication())
							.getMainDatabase()), nonSyncedFilter);
			final Set offlineMedia = filterMedia(nonSyncedMedia, offlineFilter);

			if (!AppSettings.getBoolean("offline.do_not_show_offline_info")) {
				// n counts non-folder items outside OfflineFilter. Example: 5 selected files of
				// which 2 match give an offline count of 2 and n of 3, so the message is the
				// stop-offline text, a newline, then the info text. With none matching, only the
				// info text is shown.
				int n = nonSyncedMedia.size() - offlineMedia.size();
				String offlineInfo = String.format(
						activity
								.getString(R.string.OFFLINE_INFO_ALERT_ITEMS_TITLE),
						n);
				String stopOfflineInfo = String
						.format(
								activity
										.getString(R.string.OFFLINE_STOP_OFFLINE_USE_TITLE),
								offlineMedia.size());
				String msg = null;
				if (offlineMedia.size() > 0) {
					msg = stopOfflineInfo;
					if (n > 0)
						msg = msg + "\n" + offlineInfo;
				} else {
					msg = offlineInfo;
				}
				String msgCheckbox = activity
						.getString(R.string.OFFLINE_GUIDE_DESCRIPTION);
				String checkboxLabel = activity
						.getString(R.string.DO_NOT_SHOW_AGAIN_LABEL);

				// The dialog gets the same settings key that the check above reads. toggleOffline
				// runs only from onConfirmed.
				SyncDialog
						.showCheckboxDialog(
								activity,
								"ActionsMenuConfig.OFFLINE_QUERY",
								msg,
								msgCheckbox,
								checkboxLabel,
								"offline.do_not_show_offline_info",
								new OfflineCallback() {

									@Override
									public void onConfirmed() {
										toggleOffline(nonSyncedMedia);
									}

								});
			} else {
				toggleOffline(nonSyncedMedia);
			}
			return true;
		}

		case R.id.mainShareButton: { // main menu share button
			new Share(activity, this).start();
			return true;
		}

		case R.id.mainStarButton: { // main menu star button
			starAll(activity);
			return true;
		}

		case R.id.mainMoreActionsButton: { // main menu more button
			MoreOptionsDialogFragment.show(activity, currentFolder);
			return true;
		}

			// grid menu items
		case R.id.gridMenuSelectItem: {

			// Closes the grid menu and toggles the actions menu, which opens it if it was closed.
			showGridMenu(View.GONE, true);
			toggleActionsMenu();
			return true;
		}

		case R.id.gridMenuAddFile: {
			// The target is the path stored above, which is null when no current folder was given.
			Intent intent = new Intent(activity, UploadActivity.class);
			intent.setAction(UploadActivity.ACTION_UPLOAD);
			intent.putExtra(UploadActivity.EXTRA_TARGET_PATH, selectedMediaPath);
			activity.startActivity(intent);

			showGridMenu(View.GONE, true);
			return true;
		}

		case R.id.gridMenuCreateFolder: {
			CreateFsioContentDialogFragment dialog = new CreateFsioContentDialogFragment(
					CreateType.FOLDER);
			// The listener is set through a static method of the fragment class, not on this
			// dialog instance.
			CreateFsioContentDialogFragment.setListener(new FolderCreateListener(this));
			dialog.show(activity
					.getSupportFragmentManager(), "folder_name_dlg");

			showGridMenu(View.GONE, true);
			return true;
		}

		case R.id.gridMenuCreateCollectionOrCollaboration: {
			// The same grid item creates a collection, or a group space in the group spaces view,
			// each with its own listener and fragment tag.
			if (!isGroupSpacesViewShown) {
				CreateFsioContentDialogFragment dialog = new CreateFsioContentDialogFragment(
						CreateType.COLLECTION);
				CreateFsioContentDialogFragment.setListener(new CollectionCreateListener(this));
				dialog.show(activity
						.getSupportFragmentManager(), "collection_name_dlg");
			} else {
				CreateFsioContentDialogFragment dialog = new CreateFsioContentDialogFragment(
						CreateType.GROUPSPACE);
				CreateFsioContentDialogFragment
						.setListener(new GroupSpaceCreateListener(this));
				dialog.show(activity
						.getSupportFragmentManager(), "groupspace_name_dlg");
			}

			showGridMenu(View.GONE, true);
			return true;
		}

		case R.id.gridMenuSortOptions: { // sort options

			SortOptionsDialogFragment.show(activity);
			// Closes without animation, unlike the other grid items.
			showGridMenu(View.GONE, false);
			return true;
		}

			// other menu items
		case R.id.actionsButtonLayoutMain: { // main actions button
			// The selection is cleared only while the actions button is enabled.
			if (actionsButton.isEnabled()) {
				syncHelper.clearSelection();
			}

			if (gridMenu != null) {
				final View.OnClickListener onClickListener = createGridClickListener(activity);

				// There are three cases. An open grid menu closes. An open actions menu closes
				// together with the grid. Otherwise the click and touch listeners are attached
				// again and the grid opens.
				if (isGridMenuOpen()) {
					showGridMenu(View.GONE, true);
				} else if (isActionsMenuOpen()) {
					// hide current menu
					showGridMenu(View.GONE, true);
					toggleActionsMenu();
				} else {
					setupGridMenuTouch();
					gridMenu.findViewById(R.id.gridMenuAddFile)
							.setOnClickListener(onClickListener);
					gridMenu.findViewById(R.id.gridMenuSelectItem)
							.setOnClickListener(onClickListener);
					gridMenu.findViewById(
							R.id.gridMenuCreateCollectionOrCollaboration)
							.setOnClickListener(onClickListener);
					gridMenu.findViewById(R.id.gridMenuCreateFolder)
							.setOnClickListener(onClickListener);
					gridMenu.findViewById(R.id.gridMenuSortOptions)
							.setOnClickListener(onClickListener);

					showGridMenu(View.VISIBLE, true);
				}

				// showGridMenu has already run updateViews. This second call reapplies any
				// recorded values that still differ, such as views set directly while the actions
				// menu was open.
				updateViews(true);
			}
			return true;
		}

		case R.id.searchButtonMain: { // search button
			setSearchBarVisible(View.VISIBLE);
			return true;
		}
		}

		return false;
	}

	/**
	 * NonSyncedFilter drops folders but not containers, so containers are skipped and logged here.
	 * The offline service starts once after the loop, even when no item was toggled.
	 */
	private void toggleOffline(Set nonSyncedMedia) {
		final Iterator nonSyncedMediaIterator = nonSyncedMedia.iterator();

		while (nonSyncedMediaIterator.hasNext()) {
			ContentMedia selectedMedia = (ContentMedia) nonSyncedMediaIterator
					.next();

			// toggle offline if a file, not a folder
			if (!selectedMedia.isFolder() && !selectedMedia.isContainer()) {
				((SyncApplication) SyncApplication.getContext())
						.setMediaOffline(selectedMedia);
			} else {
				AppLog.debug("ActionsMenuConfig",
						"skipping offline toggling for selected folder "
								+ selectedMedia.name);
			}

		}
		((SyncApplication) SyncApplication.getAppContext()).startOfflineService();
		refreshAfterChange();

	}

	/**
	 * Returns a new HashSet and leaves the input unchanged. An empty input gives an empty result.
	 */
	private static Set filterMedia(Set mediaSet, MediaFilter mediaFilter) {
		HashSet matching = new HashSet();
		Iterator iterator = mediaSet.iterator();
		do {
			if (!iterator.hasNext())
				break;
			ContentMedia media = (ContentMedia) iterator.next();
			if (mediaFilter.matches(media))
				matching.add(media);
		} while (true);
		return matching;
	}

	/**
	 * Items go to toggleStarred in sets of at most 100. Example: 250 selected items make calls
	 * with 100, 100 and 50, and a fresh set after each call keeps a handed-over set from changing.
	 * With no selection, toggleStarred is never called, but refreshAfterChange still runs.
	 */
	private void starAll(FragmentActivity activity) {
		Set mediaSet = syncHelper.getSelectedMedia(((SyncApplication) activity
				.getApplication()).getMainDatabase());

		Set starBatch = new HashSet();
		final Iterator mediaIterator = mediaSet.iterator();

		while (true) {
			if (!mediaIterator.hasNext())
				break;
			ContentMedia mediaItem = (ContentMedia) mediaIterator.next();
			starBatch.add(mediaItem);

			// hand the items over in batches of 100
			if (starBatch.size() == 100) {
				((SyncApplication) activity.getApplication())
						.toggleStarred(starBatch);
				starBatch = new HashSet();
			}
		}

		if (!starBatch.isEmpty()) {
			((SyncApplication) activity.getApplication())
					.toggleStarred(starBatch);
		}

		refreshAfterChange();
	}

	/**
	 * Reads the recorded value, not the view's actual visibility; no record counts as closed.
	 */
	public final boolean isGridMenuOpen() {
		return getViewVisibility(gridMenu) != null
				&& getViewVisibility(gridMenu).intValue() == View.VISIBLE;
	}

	private void setupGridMenuTouch() {
		GridMenuTouchListener onTouchListener = new GridMenuTouchListener(this);
		gridMenu.setOnTouchListener(onTouchListener);
	}

	private View.OnClickListener createGridClickListener(
			final FragmentActivity activity) {
		return new ActionsMenuClickListener(this, activity);
	}

	/**
	 * Assumes the grid menu exists. A disabled item keeps its text but uses a dimmed form of the
	 * same color.
	 */
	public final void setAddFileEnabled(boolean enabled) {
		ViewGroup viewGroup = (ViewGroup) gridMenu
				.findViewById(R.id.gridMenuAddFile);
		ImageView imageView = (ImageView) gridMenu
				.findViewById(R.id.gridMenuAddFileImage);
		TextView textView = (TextView) gridMenu
				.findViewById(R.id.gridMenuAddFileText);

		int color = ColorUtil.adjustColor(gridMenu.getResources().getColor(
				R.color.CONFIG_COLOR_C1));

		if (enabled) {
			viewGroup.setEnabled(true);
			imageView.setEnabled(true);
			textView.setEnabled(true);
			textView.setTextColor(color);
		} else {
			viewGroup.setEnabled(false);
			imageView.setEnabled(false);
			textView.setEnabled(false);
			textView.setTextColor(ColorShade.dim(color));
		}
	}
	
	/**
	 * Adding files needs the network and write access. Callers pass opposite senses, so the state
	 * is read here and the argument is not used.
	 */
	public final void setOfflineMode(boolean offline) {
		if (gridMenu != null) {
			setAddFileEnabled(!NetworkState.isOffline() && WriteAccessState.isWriteAccess());
		}
	}

	/**
	 * Sets the sort row and its divider directly, outside the visibility map, so updateViews never
	 * overrides them. The label is chosen from the sort arguments.
	 */
	public final void setSortOptions(boolean visible, Bundle args) {
		View sortDividerView = gridMenu.findViewById(R.id.gridMenuSortOptionsDivider);
		ViewGroup sortLayout = (ViewGroup) gridMenu
				.findViewById(R.id.gridMenuSortOptions);
		if (visible) {
			sortDividerView.setVisibility(View.VISIBLE);
			sortLayout.setVisibility(View.VISIBLE);

			TextView textView = (TextView) gridMenu
					.findViewById(R.id.gridMenuSortOptionsText);

			int color = ColorUtil.adjustColor(gridMenu.getResources().getColor(
					R.color.CONFIG_COLOR_C1));
			
			textView.setText(SortOptionsDialogFragment.getSortLabelResForArgs(args));
			textView.setTextColor(color);
		} else {
			sortDividerView.setVisibility(View.GONE);
			sortLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires a MainActivity host and the grid menu. The folder and collection rows start hidden
	 * and the select row and add-file divider start shown. The first matching branch, checked in
	 * order (collections view, group spaces view, collection items view, folder-capable category,
	 * devices root), then adjusts them.
	 */
	public final void updateGridMenuLabels(ContentMedia media,
			FragmentActivity activity) {
		MainActivity mainActivity = (MainActivity) activity;
		Resources resources = mainActivity.getResources();

		int color = ColorUtil.adjustColor(gridMenu.getResources().getColor(
				R.color.CONFIG_COLOR_C1));

		// add file
		TextView textviewAddFile = (TextView) gridMenu
				.findViewById(R.id.gridMenuAddFileText);
		String addFileLabel = resources.getString(R.string.ACTION_ADD_TO_YOUNITED);
		// The add-file label template is filled with the device folder title. Later branches may
		// replace it with the plain add-file title.
		addFileLabel = String.format(addFileLabel, resources
				.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE));
		textviewAddFile.setText(addFileLabel);
		textviewAddFile.setTextColor(color);

		ViewGroup viewGroup = (ViewGroup) gridMenu
				.findViewById(R.id.gridMenuSelectItem);
		ViewGroup viewgroupFolder = (ViewGroup) gridMenu
				.findViewById(R.id.gridMenuCreateFolder);
		ViewGroup viewgroupCollection = (ViewGroup) gridMenu
				.findViewById(R.id.gridMenuCreateCollectionOrCollaboration);

		View folderseparator = gridMenu
				.findViewById(R.id.gridMenuCreateFolderDivider);
		View collectionseparator = gridMenu
				.findViewById(R.id.gridMenuCreateCollectionOrCollaborationDivider);
		View
				addFileSeparator = gridMenu
						.findViewById(R.id.gridMenuAddFileDivider);

		TextView textviewFolder = (TextView) gridMenu
				.findViewById(R.id.gridMenuCreateFolderText);
		textviewFolder.setTextColor(color);

		TextView textviewCollection = (TextView) gridMenu
				.findViewById(R.id.gridMenuCreateCollectionOrCollaborationText);
		textviewCollection.setText(R.string.ACTION_CREATE_COLLECTION);
		textviewCollection.setTextColor(color);

		// Defaults
		viewgroupFolder.setVisibility(View.GONE);
		viewgroupCollection.setVisibility(View.GONE);
		folderseparator.setVisibility(View.GONE);
		collectionseparator.setVisibility(View.GONE);

		viewGroup.setVisibility(View.VISIBLE);
		addFileSeparator.setVisibility(View.VISIBLE);

		if (mainActivity.isCollectionsView() && SyncApplication.isCollectionsEnabled()) {
			SyncApplication.onCollectionsMenuShown();
			viewgroupCollection.setVisibility(View.VISIBLE);
			collectionseparator.setVisibility(View.VISIBLE);
		} else if (mainActivity.isGroupSpacesView()) {
			viewGroup.setVisibility(View.GONE);
			addFileSeparator.setVisibility(View.GONE);

			if (SyncApplication.isGroupSpacesAllowed() && activity.getResources().getBoolean(R.bool.BOOL_GROUP_SPACES_FEATURE_ON)) {
				textviewCollection.setText(R.string.ACTION_CREATE_GROUP_SPACE);
				viewgroupCollection.setVisibility(View.VISIBLE);
				collectionseparator.setVisibility(View.VISIBLE);
			}
		} else if (mainActivity.isCollectionItemsView()) {
			viewgroupFolder.setVisibility(View.VISIBLE);
			folderseparator.setVisibility(View.VISIBLE);

			textviewAddFile.setText(mainActivity.getResources().getString(
					R.string.ACTION_ADD_FILE_TITLE_ANDROID));

		} else if (media != null && AppSettings.allowsFolders(media.getCategory())) {
			viewgroupFolder.setVisibility(View.VISIBLE);
			folderseparator.setVisibility(View.VISIBLE);

			textviewAddFile.setText(mainActivity.getResources().getString(
					R.string.ACTION_ADD_FILE_TITLE_ANDROID));

		} else if (media != null
				&& media.equals(MainActivity.DEVICES_ROOT_MEDIA)) {
			viewGroup.setVisibility(View.GONE);
			addFileSeparator.setVisibility(View.GONE);
		}
	}

	public final boolean isActionsMenuOpen() {
		return getViewVisibility(actionsMenuLayout) != null
				&& getViewVisibility(actionsMenuLayout).intValue() == View.VISIBLE;
	}
	
	/**
	 * Flips the recorded actions menu state and applies it with animation. When this closes the
	 * menu, updateViews clears the selection.
	 */
	public final void toggleActionsMenu() {
		if (isActionsMenuOpen()) {
			setViewVisibility(actionsMenuLayout, View.GONE);
		} else {
			setViewVisibility(actionsMenuLayout, View.VISIBLE);
		}

		updateViews(true);
	}

	public final void hideActionsMenu(boolean animate) {
		setViewVisibility(actionsMenuLayout, View.GONE);
		updateViews(animate);
	}

	public final void showActionsMenu() {
		setViewVisibility(actionsMenuLayout, View.VISIBLE);
		updateViews(true);
	}
	
	/**
	 * Applies recorded visibilities only where they differ from the views. The actions menu goes
	 * first: changing it refreshes MainActivity, relayouts the fragment, and clears the selection
	 * on close. While that menu is open, the search views, the chromecast button and the product
	 * image are hidden and the path view shown directly, bypassing the map, and the button shows
	 * the close icon.
	 */
	private void updateViews(boolean animate) {

		Assert.assertNotNull(actionsButton);
		Assert.assertNotNull(actionsMenuLayout);

		if (needsVisibilityChange(actionsMenuLayout)) {
			applyVisibility(actionsMenuLayout);

			if (activityRef != null) {
				FragmentActivity activity = (FragmentActivity) activityRef
						.get();
				if (activity != null) {
					// Assumes the host is a MainActivity.
					MainActivity mainActivity = (MainActivity) activity;

					mainActivity.refreshAll();
					updateFragmentLayout();
				}
			}
			if (isActionsMenuOpen() == false) {
				syncHelper.clearSelection();
			}
		}
		if (needsVisibilityChange(searchBarView)) {
			applyVisibility(searchBarView);
			updateFragmentLayout();
		}

		// grid menu
		if (needsVisibilityChange(gridMenu)) {

			// animate the grid menu open or closed
			if (animate) {
				if (getViewVisibility(gridMenu).intValue() == View.VISIBLE) {
					gridMenu.startAnimation(AnimationUtils.loadAnimation(
							gridMenu.getContext(),
							R.anim.grid_menu_open_anim));
				} else {
					gridMenu.startAnimation(AnimationUtils.loadAnimation(
							gridMenu.getContext(),
							R.anim.grid_menu_close_anim));
				}
			}
			applyVisibility(gridMenu);

		}

		if (needsVisibilityChange(productNameImage)) {
			applyVisibility(productNameImage);
		}
		if (needsVisibilityChange(pathViewControl)) {
			applyVisibility(pathViewControl);
		}
		if (needsVisibilityChange(sideBarButton)) {
			applyVisibility(sideBarButton);
		}
		if (needsVisibilityChange(searchButton)) {
			applyVisibility(searchButton);
		}

		// Recorded chromecast changes are applied only when the chromecast feature flag is on.
		if (SyncApplication.getContext().getResources().getBoolean(
				R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
			if (needsVisibilityChange(chromecastButton)) {
				applyVisibility(chromecastButton);
			}
		}
		
		if (isActionsMenuOpen()) {
			searchBarView.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			chromecastButton.setVisibility(View.GONE);
			pathViewControl.setVisibility(View.VISIBLE);
			productNameImage.setVisibility(View.GONE);
			refreshPathTitle();

			actionsButton.setImageResource(R.drawable.ic_actionmenu_close);
		} else {
			actionsButton.setImageResource(R.drawable.ic_header_more);
			// Each updateViews call with the actions menu closed resets the path view.
			pathViewControl.reset();
		}

		if (needsVisibilityChange(actionsButton)) {
			applyVisibility(actionsButton);
		}
	}

	/**
	 * Shows SyncHelper's selection title only while the actions menu is open.
	 */
	public final void refreshPathTitle() {
		if (isActionsMenuOpen()) {
			pathViewControl.setTitle(syncHelper.getSelectionTitle());
		}
	}

    /**
     * False for a null view, a view with no record, or a view that already matches.
     * applyVisibility is called only after this returns true, since it needs a record.
     */
    private boolean needsVisibilityChange(View view) {
        return view != null && getViewVisibility(view) != null && view.getVisibility() != getViewVisibility(view).intValue();
    }

    /**
     * The shown fragment makes room for the bars above it.
     */
    private void updateFragmentLayout() {
        if (activityRef != null && activityRef.get() instanceof MainActivity
                && ((MainActivity) activityRef.get()).getMainFragment() != null) {
            ((MainActivity) activityRef.get()).getMainFragment().updateLayout();
        }
    }

    private void applyVisibility(View view) {
        view.setVisibility(getViewVisibility(view).intValue());
    }
    
    /**
     * Clears the selection, then toggles the actions menu only when the activity is alive and is a
     * MainActivity.
     */
    private void refreshAfterChange() {
        if(activityRef != null) {
            syncHelper.clearSelection();
            FragmentActivity activity = (FragmentActivity)activityRef.get();
            if(activity instanceof MainActivity) {
                toggleActionsMenu();
            }
        }
    }
    
    /**
     * Reloads the current fragment only while a MainActivity host is still alive.
     */
    final void reloadGrid() {
        if(activityRef != null && activityRef.get() instanceof MainActivity) {
            ((MainActivity)activityRef.get()).reloadCurrentFragment();
        }
    }

    /**
     * Share callback: after a share action, the selection is cleared and the actions menu toggled.
     */
    @Override
    public final void onActionsChanged() {
        refreshAfterChange();
    }
}
