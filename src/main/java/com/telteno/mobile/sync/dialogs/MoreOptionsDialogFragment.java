/*
 * Offers the further actions for the current selection. show passes the current folder as a
 * parcelable argument; onCreate reads it and copies the selected media from the main database into
 * a set. onCreateDialog turns the list from createActions into padded text rows, each wired to a
 * MoreOptionsActionClickListener for its action. runOnActivity posts work to the UI thread and
 * skips it when no activity is given.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.addto.AddToMode;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists the further actions offered for the current selection.
 */
public class MoreOptionsDialogFragment extends DialogFragment {
    /**
     * Fragment manager tag that show uses.
     */
    static final String TAG = "MoreOptionsDialogFragment";

    private static final String ARG_CURRENT_FOLDER = "MoreOptionsDialogFragment.currentFolder";

    /**
     * A snapshot taken in onCreate; selection changes while the dialog is open are not reflected.
     */
    Set selectedItems = new HashSet();
    ContentMedia currentFolder;

    public static void show(FragmentActivity activity, ContentMedia currentFolder) {
        MoreOptionsDialogFragment fragment = new MoreOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CURRENT_FOLDER, currentFolder);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    static void runOnActivity(FragmentActivity activity, Runnable action) {
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFolder = (ContentMedia) getArguments().getParcelable(ARG_CURRENT_FOLDER);
        SyncApplication application = (SyncApplication) getActivity().getApplication();
        // Copying into a HashSet drops duplicate entries.
        selectedItems = new HashSet(SyncApplication.getSyncHelper()
                .getSelectedMedia(application.getMainDatabase()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        Iterator iterator = createActions().iterator();
        while (iterator.hasNext()) {
            MoreOptionsAction action = (MoreOptionsAction) iterator.next();
            TextView row = new TextView(context);
            row.setText(action.toString());
            // 16 dp in pixels; at density 2.0 that is 32, and the cast drops any fraction.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new MoreOptionsActionClickListener(this, action));
            list.addView(row);
        }
        return new AlertDialog.Builder(context).setView(list).create();
    }

    private List createActions() {
        List actions = new ArrayList();
        // Folders and containers count as neither files nor collections; for example, two files
        // and a folder give files 2, collections 0 and size 3.
        int files = 0;
        int collections = 0;
        Iterator iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ContentMedia media = (ContentMedia) iterator.next();
            if (media.isCollection()) {
                collections++;
            } else if (!media.isFolder() && !media.isContainer()) {
                files++;
            }
        }
        // MainActivity.isCollectionItemsView() tells of a group space's items; this asks for a
        // collection's.
        boolean collectionItemsView = getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getMainFragment() instanceof GroupedGridFragment
                && ((GroupedGridFragment) ((MainActivity) getActivity()).getMainFragment()).isCollectionItems();

        // Open-with needs exactly one selected item, and it must be a file.
        if (files == 1 && selectedItems.size() == 1) {
            actions.add(new MoreOptionsAction(this, getString(R.string.ACTION_OPEN_WITH_TITLE),
                    new OpenWithRunnable(this)));
        }
        // Download is offered whenever at least one file is selected, even alongside folders.
        if (files > 0) {
            actions.add(new MoreOptionsAction(this, getString(R.string.ACTION_DOWNLOAD_TITLE),
                    new DownloadSelectedRunnable(this)));
        }
        AddToMode mode = getAddToMode();
        // Add-to needs a mode and a selection made only of files; two files plus a folder get no
        // add-to action.
        if (mode != null && files == selectedItems.size() && files > 0) {
            int label;
            switch (mode) {
            case ADD_TO_COLLECTIONS:
                label = R.string.ACTION_ADD_TO_COLLECTION_TITLE;
                break;
            case ADD_TO_COLLABORATIONS:
                label = R.string.ACTION_ADD_TO_GROUP_SPACE_TITLE;
                break;
            default:
                label = R.string.ACTION_ADD_TO_TITLE;
                break;
            }
            actions.add(new MoreOptionsAction(this, getString(label), new AddToRunnable(this, mode)));
        }
        // Checked in order: only collections gives remove, otherwise a collection's item view
        // gives remove-from-collection, otherwise delete needs no collections and a non-empty
        // selection; a collection mixed with files outside that view gets no removal action.
        if (collections > 0 && collections == selectedItems.size()) {
            actions.add(new MoreOptionsAction(this, getString(R.string.REMOVE_BUTTON_LABEL), true,
                    new RemoveCollectionRunnable(this)));
        } else if (collectionItemsView) {
            actions.add(new MoreOptionsAction(this,
                    getString(R.string.CONFIRM_REMOVE_FROM_COLLECTION_TITLE_ANDROID), true,
                    new RemoveFromCollectionRunnable(this)));
        } else if (collections == 0 && !selectedItems.isEmpty()) {
            actions.add(new MoreOptionsAction(this, getString(R.string.ACTION_DELETE_TITLE_ANDROID),
                    true, new DeleteConfirmRunnable(this)));
        }
        return actions;
    }

    /**
     * Both features on gives ADD_TO_BOTH, which createActions labels with the generic add-to text;
     * neither gives null and no add-to action.
     */
    private static AddToMode getAddToMode() {
        boolean collections = SyncApplication.isCollectionsFeatureOn();
        boolean groupSpaces = SyncApplication.isGroupSpacesAllowed();
        if (collections && groupSpaces) {
            return AddToMode.ADD_TO_BOTH;
        } else if (collections) {
            return AddToMode.ADD_TO_COLLECTIONS;
        } else if (groupSpaces) {
            return AddToMode.ADD_TO_COLLABORATIONS;
        }
        return null;
    }
}
