/*
 * Shows cloud media for one view (home, a folder, a collection, a collaboration space, a file type
 * or search results) as an expandable grid of groups, with a sticky header and a seek bar.
 * onAttach builds a GroupProvider from the fragment arguments and wraps it in a GroupedGridAdapter
 * once. onStart looks up the views in the activity and connects the adapter and the touch,
 * selection and scroll listeners to them. Scroll state turns thumbnail fetching on and off, and
 * the scroll position is kept across pause, resume and saved state. The static helpers take the
 * fragment as a parameter and act on its provider, adapter and grid view.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.CloudModels;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.GridSeekBar;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.ActionsMenuController;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.dialogs.OperationSelectionDialogFragment;
import com.telteno.mobile.sync.dialogs.SortOptionsDialogFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is the grid's own scroll listener, so onScroll and onScrollStateChanged run for the
 * grid view that onStart connects.
 */
public class GroupedGridFragment extends MainFragment implements AbsListView.OnScrollListener
{

    /**
     * Set in onStart from the activity's view tree, as are gridView, notificationText, seekBar and
     * seekBarLayout; each is null before the first onStart.
     */
    StickyHeaderGridView stickyGrid;
    GroupedGridView gridView;
    GroupedGridAdapter groupAdapter;
    /**
     * First visible adapter position. onPause stores it and onCreate reads it back from saved
     * state; onResume restores it only when it is above 0.
     */
    int lastScrollPosition;
    /**
     * Pixel top of the first grid child, stored in onPause; it is 0 when the grid has no children.
     */
    int lastScrollOffset;
    /**
     * True between onResume and onPause; refresh does nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Time in milliseconds of the last fling start or the last onScroll sample; onScroll samples
     * against it at most once every 200 ms.
     */
    private long lastScrollTime;
    /**
     * First visible item at the previous sample; onScroll compares it with the current one to tell
     * whether the grid has stopped moving.
     */
    private int previousFirstVisible;
    /**
     * Null tag used when the expand/collapse dialog is shown.
     */
    static final String NO_TAG = null;
    private GridSeekBar seekBar;
    GroupProvider groupProvider;
    TextView notificationText;
    private FrameLayout seekBarLayout;
    /**
     * updateTitle passes this to setProgressVisible for every view type except HOME; it starts at
     * -2.
     */
    int groupCount = -2;


    /**
     * The notice appears only when itemCount is 0, with a message chosen by grid type; any other
     * count hides it.
     */
    static void showEmptyText(GroupedGridFragment fragment, int itemCount)
    {
        GridType type = fragment.getGridType();
        if (itemCount == 0) {
            fragment.notificationText.setVisibility(View.VISIBLE);
            if (type.equals(GridType.SEARCH_RESULTS)) {
                fragment.notificationText.setText(R.string.FILTER_NO_FILES_MATCH_FILTERS_LABEL);
            } else if (type.equals(GridType.COLLABORATION_ITEMS_VIEW)) {
                // The collaboration message is a format string, filled here with the label of the
                // add-to action.
                fragment.notificationText.setText(String.format(fragment.getString(R.string.EMPTY_GROUP_SPACE_TEXT),
                        fragment.getString(R.string.ACTION_ADD_TO_TITLE)));
            } else if (type.equals(GridType.COLLABORATIONS_ROOT_VIEW)) {
                fragment.notificationText.setText(R.string.EMPTY_GROUP_SPACES_ROOT_TEXT);
            } else {
                fragment.notificationText.setText(R.string.NO_ITEMS_TO_SHOW_TITLE_ANDROID);
            }
        } else {
            fragment.notificationText.setVisibility(View.GONE);
        }
    }

    static void onMediaSelected(GroupedGridFragment fragment, ContentMedia media)
    {
        // A null media leaves all three flags false, so it falls through to the file branch.
        final boolean isFolder = media != null && media.mediaType.equals(MediaType.FOLDER);
        final boolean isCollection = media != null && media.mediaType.equals(MediaType.FSIO_LIST);
        final boolean isCollaboration = media != null && media.mediaType.equals(MediaType.FSIO_COLLABORATION);
        if (isFolder) {
            AppLog.debug("GridFragment", "folder selected");
            // Search results and ordinary folders both open through openFolder; inside
            // collaboration items, a folder opens as collaboration items instead.
            if (fragment.isSearchView()) {
                ((MainActivity) fragment.getActivity()).openFolder(media);
            } else if (fragment.isCollaborationItems()) {
                ((MainActivity) fragment.getActivity()).openCollaborationItems(media);
            } else {
                ((MainActivity) fragment.getActivity()).openFolder(media);
            }
        } else if (isCollection) {
            AppLog.debug("GridFragment", "collection selected");
            ((MainActivity) fragment.getActivity()).openCollectionItems(media);
        } else if (isCollaboration) {
            ((MainActivity) fragment.getActivity()).openCollaborationItems(media);
        } else {
            AppLog.debug("GridFragment", "file selected");
            // Media with an empty uri is only logged, and no full-screen activity starts.
            if (media.uri.equals("")) {
                AppLog.debug("GridFragment", "No contentMedia found");
            } else {
                // The full-screen activity reads its items from the static group provider, so the
                // active file must be set before the activity starts. Its result arrives in
                // onActivityResult.
                fragment.groupAdapter.getProvider().setActiveFullscreenFile(media);
                FullScreenActivity.setProvider(fragment.groupAdapter.getProvider());
                // Request code 1; onActivityResult does not check it.
                fragment.startActivityForResult(new Intent(fragment.getActivity(), FullScreenActivity.class), 1);
            }
        }
    }

    // Toggles the items from the start cell to the end cell, in reading order, within the first
    // selected group.
    static void selectRowRange(GroupedGridFragment fragment, List groups, List columns, int startColumn, int endColumn,
            int columnCount, int startRow, int endRow, int rangeStart, int rangeEnd, boolean selected)
    {
        // Only the first listed group is touched, so the caller must pass a list whose first entry
        // holds both cells.
        final int group = (Integer) groups.get(0);
        // Row times columns plus column; a finger on the header gives row -1, so the range starts
        // at the group's first item.
        int first = startRow * columnCount + startColumn;
        // Example with 3 columns: a drag from row 2, column 1 back to row 0, column 1 gives first
        // 7 and last 1. The swap below turns that into positions 1 through 7.
        int last = endRow * columnCount + endColumn;
        if (first > last) {
            final int swap = first;
            first = last;
            last = swap;
        }
        final int itemCount = fragment.groupProvider.getItemCount(group);
        // The range is clipped to 0 and to the group's item count, so a cell past the last item of
        // a short row selects nothing extra.
        for (int position = Math.max(first, 0); position <= last && position < itemCount; position++) {
            fragment.toggleSelection(selected, group, position);
        }
    }

    // Toggles the items of a range spanning several groups: the first group from the start cell
    // to its end, the last group from its start to the end cell, whole groups between.
    static void selectGroupRange(GroupedGridFragment fragment, List groups, List items, int columnCount, boolean selected,
            int startRow, int endRow, int startColumn, int endColumn)
    {
        // First and last groups are taken from list order, so the caller must pass the groups in
        // grid order. A single group counts as the first and runs from the start cell to the
        // group's end.
        for (Integer group : (List<Integer>) groups) {
            final int firstGroup = (Integer) groups.get(0);
            final int lastGroup = (Integer) groups.get(groups.size() - 1);
            final boolean isMiddleGroup = group.intValue() != firstGroup && group.intValue() != lastGroup;
            final int groupItemCount = fragment.groupProvider.getItemCount(group.intValue());
            if (!isMiddleGroup) {
                if (group.intValue() == firstGroup) {
                    // A finger on the header gives row -1, which takes the whole group.
                    for (int position = Math.max(startRow * columnCount + startColumn, 0); position < groupItemCount; position++) {
                        fragment.toggleSelection(selected, group, position);
                    }
                    continue;
                }
                // The last group is covered from position 0 to its end cell; with endRow 2,
                // endColumn 1 and 4 columns that is positions 0 to 9.
                for (int position = 0; position <= endRow * columnCount + endColumn && position < groupItemCount; position++) {
                    fragment.toggleSelection(selected, group, position);
                }
                continue;
            }
            // Groups between the first and the last are toggled in full.
            final int groupSize = fragment.groupProvider.getItemCount(group.intValue());
            for (int position = 0; position < groupSize; position++) {
                fragment.toggleSelection(selected, group, position);
            }
        }
    }

    /**
     * Offers expand all and collapse all as string resource ids. The ActionMenuHandler set as the
     * dialog's static callback handles the choice, so the callback is set before show.
     */
    static void showExpandCollapseDialog(GroupedGridFragment fragment)
    {
        ArrayList<Integer> operations = new ArrayList<>();
        operations.add(Integer.valueOf(R.string.ACTION_EXPAND_ALL_TITLE));
        operations.add(Integer.valueOf(R.string.ACTION_COLLAPSE_ALL_TITLE));
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(OperationSelectionDialogFragment.ARG_OPERATIONS, operations);
        OperationSelectionDialogFragment dialog = new OperationSelectionDialogFragment();
        OperationSelectionDialogFragment.setCallback(new ActionMenuHandler(fragment));
        dialog.setArguments(bundle);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), NO_TAG);
    }

    /**
     * Stores the expanded flag on each group before expanding its row, so restoreExpandedGroups
     * can replay it later; null group items are skipped.
     */
    static void expandAllGroups(GroupedGridFragment fragment)
    {
        final int groupCount = fragment.groupAdapter.getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            ExpandableGroup group = fragment.groupAdapter.getGroupItem(groupPosition);
            if (group != null) {
                group.setExpanded(true);
                fragment.gridView.expandGroup(groupPosition);
            }
        }
    }

    /**
     * Mirrors expandAllGroups: clears each stored flag and collapses the row.
     */
    static void collapseAllGroups(GroupedGridFragment fragment)
    {
        final int groupCount = fragment.groupAdapter.getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            ExpandableGroup group = fragment.groupAdapter.getGroupItem(groupPosition);
            if (group != null) {
                group.setExpanded(false);
                fragment.gridView.collapseGroup(groupPosition);
            }
        }
    }

    /**
     * Reapplies the stored expanded flags to the grid view. Groups without the flag are left as
     * they are rather than collapsed.
     */
    static void restoreExpandedGroups(GroupedGridFragment fragment)
    {
        final int groupCount = fragment.groupAdapter.getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            ExpandableGroup group = fragment.groupAdapter.getGroupItem(groupPosition);
            if (group != null && group.isExpanded()) {
                fragment.gridView.expandGroup(groupPosition);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the position that onSaveInstanceState wrote under the same key.
            lastScrollPosition = savedInstanceState.getInt("GridFragment.lastScrollPosition");
        }
        // The instance is kept across activity recreation, so a later onAttach finds groupAdapter
        // already set and keeps the provider and adapter built the first time.
        setRetainInstance(true);
    }

    @Override
    public final boolean isSearchView() {
        // A search view is decided by the presence of the search string key alone, whatever its
        // value; no arguments means not a search.
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.containsKey("extra_search_string");

        }
        return false;
    }

    /**
     * selected is the item's current state, and the call stores the opposite: true deselects,
     * false selects. The cells show the change when the grid redraws them.
     */
    final void toggleSelection(boolean selected, Integer selectedGroup, int position) {
        // The item is looked up in the provider by group and position within the group.
        ContentMedia currentSelectedMedia = groupProvider.getMedia(selectedGroup, position);
        if (selected) {
            groupProvider.setSelected(currentSelectedMedia, false);
        } else {
            groupProvider.setSelected(currentSelectedMedia, true);

        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a MainActivity; the cast throws for any other activity.
        MainActivity currentActivity = (MainActivity)activity;
        if (groupAdapter == null) {
            GridType type = getGridType();
            Bundle args = getArguments();
            Context appContext = activity.getApplicationContext();
            SyncApplication application = (SyncApplication)SyncApplication.getInstance();
            SQLiteDatabase database = application.getDatabase();

            GroupProvider provider = null;

            // Home and the two root views use their own providers. The other types use the
            // sort-based provider from createGroupProvider, scoped to a folder, a source, a
            // collection or the search text.
            switch (type) {
                case HOME:
                    provider = new HomeGroupProvider(appContext, database);
                    break;
                case SINGLE_FILETYPE_VIEW:
                    provider = createGroupProvider(appContext);

                    break;
                case FOLDER_NAVIGATION_VIEW:
                    if (args.containsKey("extra_contentmedia")) {
                        final ContentMedia folder = (ContentMedia) args.getSerializable("extra_contentmedia");
                        // Only the devices root gets a FolderGroupProvider; any other folder uses
                        // the sort-based provider with the folder set as its media.
                        if (folder.equals(MainActivity.DEVICES_ROOT_MEDIA)) {
                            final CollectionFilter collectionFilter = SortOptionsDialogFragment.getSortOption(getArguments());
                            provider = new FolderGroupProvider(collectionFilter, folder, appContext, database);
                        } else {
                            provider = createGroupProvider(appContext);
                            provider.setMedia(folder);
                        }
                    } else if (args.containsKey("extra_device")) {
                        final CloudModels.CloudSource device = (CloudModels.CloudSource)args.getSerializable("extra_device");
                        provider = createGroupProvider(appContext);
                        provider.setMediaFromSource(device);
                    } else {
                        // With neither a folder nor a device in the arguments, this throws junit's
                        // AssertionFailedError.
                        junit.framework.Assert.fail("No folder or device given for folder navigation view");
                    }
                    break;
                case COLLECTIONS_ROOT_VIEW:
                    final CollectionFilter collectionFilter = SortOptionsDialogFragment.getSortOption(getArguments());
                    provider = new CollectionsRootGroupProvider(collectionFilter, appContext, database);
                    break;
                case COLLECTION_ITEMS_VIEW:
                    final ContentMedia collection = (ContentMedia) args.getSerializable("extra_contentmedia");
                    provider = createGroupProvider(appContext);
                    provider.setMedia(collection);
                    break;
                case COLLABORATIONS_ROOT_VIEW:
                    final CollectionFilter collaborationsFilter = SortOptionsDialogFragment.getSortOption(getArguments());
                    provider = new CollaborationsRootGroupProvider(collaborationsFilter, appContext, database);
                    break;
                case COLLABORATION_ITEMS_VIEW:
                    final ContentMedia collaboration = (ContentMedia)args.getSerializable("extra_contentmedia");
                    provider = createGroupProvider(appContext);
                    provider.setMedia(collaboration);
                    break;
                case SEARCH_RESULTS:
                    provider = createGroupProvider(appContext);
                    provider.setFilterText(args.getString("extra_search_string"));
                    break;
                default:
                    // An unknown type leaves provider null, and the assertion below turns that
                    // into an AssertionFailedError.
                    AppLog.error("GridFragment", "Could not resolve group provider.");
            }

            groupProvider = provider;


            junit.framework.Assert.assertNotNull("Could not get groups for grid.", groupProvider);

            // The adapter gets a SelectionModeCallback bound to this fragment and its activity.
            groupAdapter = new GroupedGridAdapter(groupProvider, currentActivity, new SelectionModeCallback(this, currentActivity));
        }
    }

    private GroupProvider createGroupProvider(Context context)
    {
        // The sort option picks the provider class. Date sorts give date groups, size sorts give
        // size groups, and name sorts or any other option give name groups. Collection-order sorts
        // keep the collection's order.
        final CollectionFilter collectionFilter = SortOptionsDialogFragment.getSortOption(getArguments());
        final FileType filterType = (FileType)getArguments().getSerializable("extra_grid_file_option");
        // The type list holds the single extra_grid_file_option type, or stays empty when none is
        // given.
        final List<FileType> filterTypes = new ArrayList<FileType>();
        if (filterType != null) {
            filterTypes.add(filterType);
        }

        GroupProvider result;
        SyncApplication application = (SyncApplication)SyncApplication.getInstance();
        SQLiteDatabase database = application.getDatabase();

        switch (collectionFilter) {
            case DATE_CREATED_ASC:
            case DATE_CREATED_DESC:
            case DATE_MODIFIED_ASC:
            case DATE_MODIFIED_DESC:
                result = new DateGroupProvider(filterTypes, collectionFilter, context, database);
                break;
            case FILE_SIZE_ASC:
            case FILE_SIZE_DESC:
                result = new FileSizeGroupProvider(filterTypes, collectionFilter, context, database);
                break;
            case FILE_NAME_ASC:
            case FILE_NAME_DESC:
                result = new FileNameGroupProvider(filterTypes, collectionFilter, context, database);
                break;
            case COLLECTION_ORDER_ASC:
            case COLLECTION_ORDER_DESC:
                // This provider takes no file-type filter, so a type argument has no effect here.
                result = new CollectionOrderGroupProvider(collectionFilter, context, database);
                break;
            default:
                result = new FileNameGroupProvider(filterTypes, collectionFilter, context, database);
        }
        return result;
    }

    public final GridType getGridType()
    {
        // Falls back to HOME when there are no arguments or no grid type key.
        final Bundle args = getArguments();
        if (args != null && args.containsKey("extra_grid_type")) {
            return (GridType)args.getSerializable("extra_grid_type");
        }

        return GridType.HOME;
    }


    @Override
    public final float getScrollOffset()
    {
        // gridView is set in onStart, so calling this before then throws.
        return gridView.getScrollOffset();
    }

    @Override
    public final void invalidateMedia(long[] ids)
    {
        AppLog.debug("GridFragment", "invalidate CacheWindow for grid: " + Arrays.toString(ids));
        // The adapter refreshes the changed ids first; checkMediaChanged then leaves the view if
        // the media it shows is gone.
        groupAdapter.onMediaChanged(ids);
        checkMediaChanged();
    }

    // Leaves the view when the shown folder or collection was removed or changed.
    private void checkMediaChanged()
    {
        final ContentMedia gridMedia = getContentMedia();
        if(gridMedia != null){
            final SQLiteDatabase database = ((SyncApplication) SyncApplication.getInstance()).getDatabase();
            // Special folders are looked up only as media. Collection items need the collection to
            // still exist under the same name.
            if (isSpecialMedia()) {
                final ContentMedia folder = CloudStatusRegistry.findMedia(gridMedia.id, database);
                if (folder == null) {
                    ((MainActivity)getActivity()).navigateUp();
                }
            } else if (isCollectionItems()) {
                final ContentMedia collection = CloudStatusRegistry.findCollection(gridMedia.id, database);
                if (collection == null) {
                    ((MainActivity)getActivity()).navigateUp();
                } else if (!gridMedia.name.equals(collection.name)) {
                    ((MainActivity) getActivity()).navigateUp();
                }
            } else if(StringUtils.isValidId(gridMedia.id)) {
                final ContentMedia folder = CloudStatusRegistry.findFolder(database, gridMedia.id);
                if (folder == null) {
                    final ContentMedia localFolder = CloudStatusRegistry.findMedia(gridMedia.id, database);
                    if (localFolder == null) {
                        ((MainActivity) getActivity()).navigateUp();
                    }
                } else if (!gridMedia.name.equals(folder.name)) {
                    ((MainActivity) getActivity()).navigateUp();
                }
            }
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		 // Idle turns thumbnails back on and rebinds the visible cells at once. A fling records
		 // the time and stops fetching until onScroll or idle turns it back on. Touch scrolling
		 // changes neither.
		 switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            groupAdapter.setThumbnailFetchEnabled(true);
            updateVisibleChildren();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            lastScrollTime = System.currentTimeMillis();
            groupAdapter.setThumbnailFetchEnabled(false);
            break;
        }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (gridView != null) {
            // Only the first visible position is saved; onCreate reads it back under the same key.
            outState.putInt("GridFragment.lastScrollPosition", gridView.getFirstVisiblePosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

        final long currentTime = System.currentTimeMillis();
        // While fetching is off, the first visible item is sampled at most every 200 ms. If it has
        // not moved since the last sample, the fling has settled and fetching resumes. Example:
        // samples at 0 ms and 250 ms, both at item 40, give difference 0.
        if (currentTime - lastScrollTime > 200 && !groupAdapter.isThumbnailFetchEnabled()) {
            final int difference = Math.abs(previousFirstVisible - firstVisibleItem);
            previousFirstVisible = firstVisibleItem;
            lastScrollTime = currentTime;
            if (difference == 0) {
                AppLog.debug("GridFragment", "enable fetch");
                groupAdapter.setThumbnailFetchEnabled(true);
                updateVisibleChildren();
            }
        }
        // Example: 120 items with 20 visible give a seek bar maximum of 100 and a progress equal
        // to the first visible item. When all items fit, the bar is hidden and its values are left
        // alone.
        final int overflow = totalItemCount - visibleItemCount;
        MainActivity thisActivity =  (MainActivity)getActivity();
        if (thisActivity != null && seekBar != null) {
            if (visibleItemCount == totalItemCount) {
                seekBarLayout.setVisibility(View.GONE);
            } else {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
            if (overflow > 0) {
                seekBar.setMax(overflow);
                seekBar.setProgress(firstVisibleItem);
            }
        }
        // The sticky header is updated on every scroll event.
        stickyGrid.updateStickyHeader();

    }

    // Rebinds the visible item rows so that their thumbnails get loaded.
    final void updateVisibleChildren()
    {
        // viewIndex also advances for header rows, so it stays the child index that matches the
        // current position.
        int viewIndex = 0;
        for (int position = gridView.getFirstVisiblePosition(); position <= gridView.getLastVisiblePosition(); ++position) {

            // The flat position is unpacked into group and child indexes. Header rows are skipped,
            // since only item rows are rebound.
            final long packedTagPosition = gridView.getExpandableListPosition(position);
            if (!gridView.isGroupHeader(position)) {
                final View gridChild = gridView.getChildAt(viewIndex);
                groupAdapter.getChildView(ExpandableListView.getPackedPositionGroup(packedTagPosition),
                        ExpandableListView.getPackedPositionChild(packedTagPosition),
                        position == gridView.getChildCount() - 1, gridChild, gridView);
            }
            viewIndex++;
        }
    }

    final void updateTitle()
    {
        // Does nothing before onAttach has built the adapter, or when no activity or controller is
        // present.
        if(groupAdapter == null) return;
        final MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            final ActionsMenuController controller = MainActivity.getActionsMenuController();
            if (controller != null) {
                final ContentMedia media = getContentMedia();
                final Bundle args = getArguments();


                // Root, search and file type views set a fixed title. Folder and collection items
                // pass their media to openMedia, and collaboration items pass it to pushMedia.
                switch (getGridType()) {
                    case HOME:
                        // Home shows no title and passes -1 instead of groupCount.
                        controller.setPathTitle(null);
                        controller.setProgressVisible(-1);
                        break;
                    case COLLECTIONS_ROOT_VIEW:
                        controller.setPathTitle(getString(R.string.COLLECTIONS));
                        controller.setProgressVisible(groupCount);
                        break;
                    case COLLABORATIONS_ROOT_VIEW:
                        controller.setPathTitle(getString(R.string.GROUP_SPACES_TITLE_ANDROID));
                        controller.setProgressVisible(groupCount);
                        break;
                    case FOLDER_NAVIGATION_VIEW:
                    case COLLECTION_ITEMS_VIEW:
                        controller.openMedia(media);
                        controller.setProgressVisible(groupCount);
                        break;
                    case COLLABORATION_ITEMS_VIEW:
                        controller.pushMedia(media);
                        controller.setProgressVisible(groupCount);
                        break;
                    case SEARCH_RESULTS:
                        controller.setPathTitle(getString(R.string.FILTER_SEARCH_SEARCH_RESULTS_TITLE_ANDROID));
                        controller.setProgressVisible(groupCount);
                        break;
                    case SINGLE_FILETYPE_VIEW:
                        if (args != null && args.containsKey("extra_grid_file_option")) {
                            // The title is the file type's display name; it is left unchanged when
                            // the argument is missing.
                            controller.setPathTitle(((FileType)args.getSerializable("extra_grid_file_option")).getDisplayName(activity));
                        }
                        controller.setProgressVisible(groupCount);
                        break;
                    default:
                        AppLog.error("GridFragment", "Failed to update title. Unknown grid type");

                }
                // Runs after every branch, including an unknown type.
                controller.showActionsButton();
            }
        }
    }

    private void applyTopPadding()
    {
        MainActivity activity = (MainActivity)getActivity();
        if (seekBarLayout != null) {
            activity.setTopPadding(seekBarLayout, getResources().getDimensionPixelSize(R.dimen.PADDING_SEEK_BAR_TOP_EXTRA));
        }
        if (gridView != null) {
            activity.setTopPadding(gridView, 0);
        }
    }

    public final int getFirstVisiblePosition() {
        return gridView.getFirstVisiblePosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching to the container; onStart later finds the views through the
        // activity.
        return inflater.inflate(R.layout.grouped_grid_fragment, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final MainActivity mainActivity = (MainActivity)getActivity();
        // Views come from the activity, not from this fragment's own view, so the inflated layout
        // must be in the activity's view tree by onStart.
        stickyGrid = (StickyHeaderGridView)mainActivity.findViewById(R.id.stickyGrid);
        gridView = stickyGrid.getGridView();
        notificationText = (TextView)getActivity().findViewById(R.id.text_view_notification_text);
        seekBar = (GridSeekBar)getActivity().findViewById(R.id.grid_seekbar);
        seekBarLayout = (FrameLayout)getActivity().findViewById(R.id.seekbar_layout);
        seekBar.setSeekListener(new SeekBarChangeListener(this));
        // Needs groupAdapter, which onAttach has already set.
        stickyGrid.setGroupedAdapter(groupAdapter);
        stickyGrid.setGridListener(new GroupedGridFragmentListener(this));

        gridView.setRangeSelectListener(new RangeSelectTouchListener(this));
        gridView.setSelectionHandler(new MediaSelectionHandler(this, mainActivity));

        // Registers this fragment as the scroll listener, which drives thumbnail fetching, the
        // seek bar and the sticky header.
        gridView.setOnScrollListener(this);




    }

    @Override
    public void onResume()
    {
        super.onResume();
        final MainActivity activity = (MainActivity)getActivity();
        activity.updateActionButtons();
        activity.updateSidebarSelection();
        MainActivity.getActionsMenuController().isActionsMenuOpen();
        updateLayout();
        // From here on, refresh notifies the adapter.
        resumed = true;
        groupAdapter.clearThumbnails();
        updateTitle();
        MainActivity.getActionsMenuController().enableSelectItem();
        MainActivity.getActionsMenuController().setSortOptions(!isHome(), getArguments());
        MainActivity.getActionsMenuController().updateGridMenuLabels(getContentMedia(), activity);
        applyTopPadding();
        // Position 0 needs no restore. Otherwise focus is cleared and the restore is posted to the
        // grid's message queue instead of running now.
        if (lastScrollPosition > 0) {
            gridView.clearFocus();
            gridView.post(new ScrollRestoreTask(this));
        }
        // Leaves the view if the shown media was deleted or renamed while the fragment was not
        // resumed.
        checkMediaChanged();
    }

    public final ContentMedia getContentMedia()
    {
        // Only folder, collection and collaboration views carry media; every other type returns
        // null. With a device argument, the media is the source's root looked up in the registry,
        // which can be null.
        final Bundle args = getArguments();
        if (args != null && args.containsKey("extra_grid_type")
                && (((GridType)args.getSerializable("extra_grid_type")).equals(GridType.FOLDER_NAVIGATION_VIEW)
                || ((GridType)args.getSerializable("extra_grid_type")).equals(GridType.COLLABORATION_ITEMS_VIEW)
                || ((GridType)args.getSerializable("extra_grid_type")).equals(GridType.COLLABORATIONS_ROOT_VIEW)
                || ((GridType)args.getSerializable("extra_grid_type")).equals(GridType.COLLECTIONS_ROOT_VIEW)
                || ((GridType)args.getSerializable("extra_grid_type")).equals(GridType.COLLECTION_ITEMS_VIEW))) {

            if(!args.containsKey("extra_device")) {
                return (ContentMedia)args.getSerializable("extra_contentmedia");
            }

            SyncApplication application = (SyncApplication) SyncApplication.getInstance();
            SQLiteDatabase database = application.getDatabase();

            final CloudModels.CloudSource source = (CloudModels.CloudSource)args.getSerializable("extra_device");
            return CloudStatusRegistry.findMedia(source.getRootId(), database);
        }
        return null;
    }

    public final FileType getFileOption()
    {
        Bundle args = getArguments();
        if (args != null && args.containsKey("extra_grid_file_option")) {
            // Returns null when there are no arguments or the key is absent.
            return (FileType)args.get("extra_grid_file_option");
        }
        return null;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
        // The group cache is dropped on every pause.
        groupAdapter.clearGroupCache();
        // Stores the first visible position and the top of its view (0 when the grid is empty) for
        // the return in onResume.
        lastScrollPosition = gridView.getFirstVisiblePosition();
        View firstView = gridView.getChildAt(0);
        if (firstView != null) {
            lastScrollOffset = firstView.getTop();
        } else {
            lastScrollOffset = 0;
        }

    }

    /**
     * Builds the groups again from the cache.
     */
    @Override
    public final void reload()
    {
        // Does nothing before onAttach has set the provider.
        if (groupProvider != null) {
            groupProvider.startLoading();
        }
    }

    @Override
    public final void refresh()
    {
        // Skipped while paused; onResume rebinds the visible cells itself.
        if (resumed && groupAdapter != null) {
            AppLog.debug("GridFragment", "refresh");
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only non-negative result codes from the full-screen activity are passed on to the
        // activity.
        if (resultCode >= 0) {
            MainActivity activity = (MainActivity)getActivity();
            activity.handleFullScreenResult(resultCode);
        }
    }


    @Override
    public final void updateLayout()
    {
        if (gridView != null) {
            // The padding is read before and after applyTopPadding. When it grew, a
            // ScrollOffsetRunnable with both values is posted through a Handler on the calling
            // thread's looper.
            final int paddingTop = gridView.getPaddingTop();
            applyTopPadding();
            final int newPadding = gridView.getPaddingTop();
            if (newPadding > paddingTop) {
                new Handler().post(new ScrollOffsetRunnable(this, paddingTop, newPadding));
            }
            // Visible cells are rebound and the sticky header updated even when the padding did
            // not change.
            updateVisibleChildren();
            stickyGrid.updateStickyHeader();
        }
    }

    public final boolean isCollaborationsRoot()
    {
        return getGridType().equals(GridType.COLLABORATIONS_ROOT_VIEW);
    }

    public final boolean isCollaborationItems()
    {
        return getGridType().equals(GridType.COLLABORATION_ITEMS_VIEW);
    }

    public final boolean isCollectionsRoot()
    {
        return getGridType().equals(GridType.COLLECTIONS_ROOT_VIEW);
    }

    public final boolean isCollectionItems()
    {
        return getGridType().equals(GridType.COLLECTION_ITEMS_VIEW);
    }

    public final boolean isHome()
    {
        return getGridType().equals(GridType.HOME);
    }

    public final boolean isSpecialMedia()
    {
        final ContentMedia media = getContentMedia();
        // True only when the view carries media whose id AppSettings reports as a special folder.
        return media != null && AppSettings.isSpecialFolder(media.id);
    }
}
