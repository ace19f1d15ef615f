/*
 * Builds a dialog for choosing how a grid is sorted: a radio group picks the field and two image
 * buttons pick the direction. The grid arguments Bundle passed by show() yields a settings key
 * through getSortKey, and getSortOption reads the saved CollectionFilter for that key.
 * onCreateDialog reflects that filter in the radio group, buttons and title. Each radio change or
 * direction click then runs onSortSelectionChanged, which maps the checked option and the
 * ascending button's selected state to a filter, saves it under the same key and asks MainActivity
 * to reload the current fragment. onCreateDialog must run before any listener fires, because it
 * sets the views and drawables they use.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.groupedgrid.GridType;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.DrawableTinter;

import junit.framework.Assert;

public class SortOptionsDialogFragment extends DialogFragment {
    private static final String TAG = "SortOptionsActivity";
    
    /**
     * Set in onCreateDialog; setTitleForSort writes the current sort label here.
     */
    private TextView titleView;
    private ImageButton descendingButton;
    /**
     * Package-private so onSortSelectionChanged can read its selected flag, which is the only
     * record of the chosen direction.
     */
    ImageButton ascendingButton;
    
    /**
     * The selected variants are tinted with the view background color, and the plain ones are
     * shown on the unselected button.
     */
    private Drawable descendingSelectedDrawable, descendingDrawable, ascendingDrawable, ascendingSelectedDrawable;
    
    /**
     * Package-private so the direction click listeners can read the checked option id.
     */
    RadioGroup sortByRadioGroup;

    /**
     * Saves the sort order given by the checked option and the direction buttons,
     * then reloads the current view.
     */
    static void onSortSelectionChanged(SortOptionsDialogFragment fragment, int checkedId) {
        // A null key (no arguments or no grid type) skips the title update, the save and the
        // reload.
        String sortKey = getSortKey(fragment.getArguments());
        if(sortKey!=null) {
            CollectionFilter filter = null;
            
            // Direction comes only from the ascending button's selected flag, so anything other
            // than ascending gives the descending filter. Example: the date created option with
            // ascending selected gives DATE_CREATED_ASC.
            switch(checkedId) {
            case R.id.sortByFileNameOption: 
                if(fragment.ascendingButton.isSelected())
                    filter = CollectionFilter.FILE_NAME_ASC;
                else
                    filter = CollectionFilter.FILE_NAME_DESC;
                break;
            case R.id.sortByDateCreatedOption: 
                if(fragment.ascendingButton.isSelected())
                    filter = CollectionFilter.DATE_CREATED_ASC;
                else
                    filter = CollectionFilter.DATE_CREATED_DESC;
                break;
            case R.id.sortByDateModifiedOption:
                if(fragment.ascendingButton.isSelected())
                    filter = CollectionFilter.DATE_MODIFIED_ASC;
                else
                    filter = CollectionFilter.DATE_MODIFIED_DESC;
                break;
            case R.id.sortByFileSizeOption:
                if(fragment.ascendingButton.isSelected())
                    filter = CollectionFilter.FILE_SIZE_ASC;
                else
                    filter = CollectionFilter.FILE_SIZE_DESC;
                break;
            case R.id.sortByCollectionOrderOption:
                if(fragment.ascendingButton.isSelected())
                    filter = CollectionFilter.COLLECTION_ORDER_ASC;
                else
                    filter = CollectionFilter.COLLECTION_ORDER_DESC;
                break;
            // Assert.fail throws, so filter is never null past this switch.
            default: 
                Assert.fail("Unknown button id");
                break;
            
            }
                               
            // The dialog stays open after a change, so its title is refreshed to the new filter
            // here.
            fragment.setTitleForSort(filter);
            
            // Saved under the same key that getSortOption reads, so the next dialog and any label
            // lookup see this choice.
            AppSettings.saveCollectionFilter(SyncApplication.getInstance(),sortKey,filter);
            AppLog.i(TAG, "Sorting changed to " + filter.name() + " for "+ sortKey);
            // The activity can be null once the fragment is detached; the cast assumes the host is
            // MainActivity.
            if(fragment.getActivity()!=null){
                ((MainActivity) fragment.getActivity()).reloadCurrentFragment();
            }
        }   
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The themed wrapper gives the inflated layout the dialog theme, and the same wrapper
        // builds the AlertDialog at the end.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(ctw);
        View view = inflater.inflate(R.layout.sort_options, null);

        // The generic title is replaced by setTitleForSort once the current filter is known.
        TextView titleView = (TextView) view.findViewById(R.id.sortOptionsTitle);
        titleView.setText(R.string.SORTING_SORT_BY_TITLE);
        
        
        this.titleView = titleView;
        
        descendingButton = (ImageButton) view.findViewById(R.id.sortDescendingButton);
        ascendingButton = (ImageButton) view.findViewById(R.id.sortAscendingButton);
        sortByRadioGroup = (RadioGroup)view.findViewById(R.id.sortByRadioGroup);
        
        // Each icon is loaded twice: one copy is tinted for the selected state, the other is left
        // plain.
        ascendingSelectedDrawable = getResources().getDrawable(R.drawable.sort_up);
        DrawableTinter.tint(ascendingSelectedDrawable, getResources().getColor(
                R.color.CONFIG_COLOR_VIEW_BACKGROUND));
        
        
        ascendingDrawable = getResources().getDrawable(R.drawable.sort_up);
        
        descendingSelectedDrawable = getResources().getDrawable(R.drawable.sort_down);
        DrawableTinter.tint(descendingSelectedDrawable, getResources().getColor(
                R.color.CONFIG_COLOR_VIEW_BACKGROUND));
        
        descendingDrawable = getResources().getDrawable(R.drawable.sort_down);

        // The saved filter for these arguments, or FILE_NAME_DESC when nothing is saved or there
        // is no key.
        CollectionFilter currentFilter = getSortOption(getArguments());

        
        // The radio option is checked before the change listener is attached below, so restoring
        // the saved state does not save or reload anything.
        switch (currentFilter) {
        case FILE_NAME_DESC:
            sortByRadioGroup.check(R.id.sortByFileNameOption);
            selectDescending();
            break;
        case FILE_NAME_ASC:        
            sortByRadioGroup.check(R.id.sortByFileNameOption);
            selectAscending();
            break;
        case DATE_CREATED_DESC:
            sortByRadioGroup.check(R.id.sortByDateCreatedOption);
            selectDescending();
            break;
        case DATE_CREATED_ASC:
            sortByRadioGroup.check(R.id.sortByDateCreatedOption);
            selectAscending();
            break;
        case DATE_MODIFIED_DESC:
            sortByRadioGroup.check(R.id.sortByDateModifiedOption);
            selectDescending();
            break;
        case DATE_MODIFIED_ASC:
            sortByRadioGroup.check(R.id.sortByDateModifiedOption);
            selectAscending();
            break;
        case FILE_SIZE_DESC:
            sortByRadioGroup.check(R.id.sortByFileSizeOption);
            selectDescending();
            break;
        case FILE_SIZE_ASC:
            sortByRadioGroup.check(R.id.sortByFileSizeOption);
            selectAscending();
            break;
        case COLLECTION_ORDER_DESC:
            sortByRadioGroup.check(R.id.sortByCollectionOrderOption);
            selectDescending();
            break;
        case COLLECTION_ORDER_ASC:
            sortByRadioGroup.check(R.id.sortByCollectionOrderOption);
            selectAscending();
            break;
        default:
            Assert.fail("Unknown sort option");
        }
        
        setTitleForSort(currentFilter);
        
        // Listeners are attached only after the initial state has been restored.
        ascendingButton.setOnClickListener(new AscendingClickListener(this));
        descendingButton.setOnClickListener(new DescendingClickListener(this));
        
        sortByRadioGroup.setOnCheckedChangeListener(new SortCheckedChangeListener(this));
        

        Button sortDoneButton = (Button)view.findViewById(R.id.sortDoneButton);
        sortDoneButton.setOnClickListener(new SortDoneClickListener(this));
        
        // Show or hide the options that apply to the current grid
        if(getArguments() != null && getArguments().containsKey("extra_grid_type")) {
            // Only this branch makes the collection order option visible, and only for media that
            // is ordered.
            if(getArguments().getSerializable("extra_grid_type").equals(GridType.COLLECTION_ITEMS_VIEW)) {
                if(getArguments().containsKey("extra_contentmedia")) {
                    ContentMedia cm = (ContentMedia)getArguments().getSerializable("extra_contentmedia");
                    if(!cm.isUnordered())
                        view.findViewById(R.id.sortByCollectionOrderOption).setVisibility(View.VISIBLE);
                }
            } else if(getArguments().getSerializable("extra_grid_type").equals(GridType.FOLDER_NAVIGATION_VIEW)) {
                
                // In this branch the media may be absent, so it is null-checked; for the devices
                // path the date modified and file size options are hidden.
                ContentMedia cm = (ContentMedia)getArguments().getSerializable("extra_contentmedia");
                if(cm!=null && cm.path.equals("/me/files/devices")) {
                    view.findViewById(R.id.sortByDateModifiedOption).setVisibility(View.GONE);
                    view.findViewById(R.id.sortByFileSizeOption).setVisibility(View.GONE);
                }
                    
            } else if(getArguments().getSerializable("extra_grid_type").equals(GridType.COLLABORATIONS_ROOT_VIEW) 
                || getArguments().getSerializable("extra_grid_type").equals(GridType.COLLECTIONS_ROOT_VIEW)) {
                // The collections and collaborations root views hide the date modified and file
                // size options.
                view.findViewById(R.id.sortByDateModifiedOption).setVisibility(View.GONE);
                view.findViewById(R.id.sortByFileSizeOption).setVisibility(View.GONE);
            }
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw).setView(view);
        return builder.create();

    }
    
    
    /**
     * Builds the title as the SORTING_SORT_BY text, then ": ", then the filter's label. Example:
     * FILE_SIZE_ASC gives SORTING_SORT_BY text + ": " + SORTING_SORT_FILE_SIZE_ASCENDING text.
     * Needs titleView from onCreateDialog.
     */
    private void setTitleForSort(CollectionFilter sort) {
        Resources r = getResources();
        
        String start = r.getString(R.string.SORTING_SORT_BY);
        String sortDisplayVersion = r.getString(getSortLabelRes(sort));
        
        titleView.setText(start+": "+sortDisplayVersion);
        
        
    }

    /**
     * Maps each filter to its label resource. It is static so getSortLabelResForArgs can use it
     * without a dialog. The return after Assert.fail is never reached at run time, since fail
     * throws.
     */
    private static int getSortLabelRes(CollectionFilter filter) {
        switch (filter) {
        case FILE_NAME_DESC:
            return R.string.SORTING_SORT_ALPHABETICAL_SORTING_DESCENDING;
        case FILE_NAME_ASC:
            return R.string.SORTING_SORT_ALPHABETICAL_SORTING_ASCENDING;
        case DATE_CREATED_DESC:
            return R.string.SORTING_SORT_CREATED_DATE_DESCENDING;
        case DATE_CREATED_ASC:
            return R.string.SORTING_SORT_CREATED_DATE_ASCENDING;
        case DATE_MODIFIED_DESC:
            return R.string.SORTING_SORT_MODIFIED_DATE_DESCENDING;
        case DATE_MODIFIED_ASC:
            return R.string.SORTING_SORT_MODIFIED_DATE_ASCENDING;
        case FILE_SIZE_DESC:
            return R.string.SORTING_SOT_FILE_SIZE_DESCENDING;
        case FILE_SIZE_ASC:
            return R.string.SORTING_SORT_FILE_SIZE_ASCENDING;
        case COLLECTION_ORDER_DESC:
            return R.string.SORTING_SORT_COLLECTION_RANK_DESCENDING;
        case COLLECTION_ORDER_ASC:
            return R.string.SORTING_SORT_COLLECTION_RANK_ASCENDING;
        default:
            Assert.fail("Unknown sort option");
            return 0;
        }
    }
    
    
    /**
     * Shows the sort options in a dialog.
     */
    public static void show(FragmentActivity activity) {
        // A new fragment is made on each call. If the grid has no arguments, it gets none,
        // getSortKey then returns null, and changes are neither saved nor applied.
        DialogFragment dialog = new SortOptionsDialogFragment();
        try {
            // Use the current grid's arguments, if any, as the dialog's arguments.
            Bundle args = ((MainActivity) activity).getGroupedGridArguments();
            if (args != null)
                dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            // Ignore the ISE from displaying this dialog after onSaveInstanceState().
            AppLog.i(TAG, "Tried to display more actions past onSaveInstanceState, ignoring.");
        }
    }

    /**
     * Builds the settings key from the grid type. A file type option appends "_filetype:" and its
     * name; otherwise folder media appends "_list:" and its id; otherwise the grid name stands
     * alone. Example: FOLDER_NAVIGATION_VIEW with a folder whose id is 42 gives
     * "FOLDER_NAVIGATION_VIEW_list:42". The file type option takes precedence over media.
     */
    static String getSortKey(Bundle args) {
        if (args == null || !args.containsKey("extra_grid_type"))
            return null;

        GridType grid = (GridType) args.get("extra_grid_type");
        String key = null;
        if(args.containsKey("extra_grid_file_option")) {
            FileType fileType = (FileType)args.get("extra_grid_file_option");
            key = grid.name() + "_filetype:"+fileType.name();
        } else {
            if(args.containsKey("extra_contentmedia") && ((ContentMedia)args.getSerializable("extra_contentmedia")).isFolder())
                key = grid.name() + "_list:"+((ContentMedia)args.getSerializable("extra_contentmedia")).id;
            else 
                key = grid.name();
        }
        return key;

    }

    /**
     * Return the CollectionFilter selected for the given arguments.
     */
    static public CollectionFilter getSortOption(Bundle args) {
        // Both a missing key and a key with nothing saved fall back to FILE_NAME_DESC, so the
        // result is never null.
        String key = getSortKey(args);
        if (key == null) {
            final CollectionFilter orderIfNonePreviouslyChosen = CollectionFilter.FILE_NAME_DESC;
            return orderIfNonePreviouslyChosen;
        }

        CollectionFilter filter = AppSettings.getCollectionFilter(SyncApplication.getInstance(), key);
        if (filter == null)
            return CollectionFilter.FILE_NAME_DESC;

        return filter;

    }

    /**
     * Returns the string resource ID for the given Bundle arguments'
     * CollectionFilter.
     */
    public static int getSortLabelResForArgs(Bundle args) {
        // Gives callers the label for a grid's current sort without opening the dialog.
        CollectionFilter filter = getSortOption(args);
        return getSortLabelRes(filter);
    }

    /**
     * The selected flag is what onSortSelectionChanged reads, and the image swap displays it; the
     * buttons and drawables come from onCreateDialog.
     */
    final void selectAscending(){
        ascendingButton.setSelected(true);
        descendingButton.setSelected(false);
        
        ascendingButton.setImageDrawable(ascendingSelectedDrawable);
        descendingButton.setImageDrawable(descendingDrawable);
    }
    
    final void selectDescending(){
        ascendingButton.setSelected(false);
        descendingButton.setSelected(true);
        
        ascendingButton.setImageDrawable(ascendingDrawable);
        descendingButton.setImageDrawable(descendingSelectedDrawable);
    }
    
    
    
}
