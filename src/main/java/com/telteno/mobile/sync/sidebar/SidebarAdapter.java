/*
 * Expandable list adapter for the main screen's drawer. Groups are string resource ids whose set
 * depends on feature flags; Home and Help have fixed children from arrays, Sources lists the
 * devices and then the contacts and messages entries, and Collections and Group spaces list items
 * read from CloudStatusRegistry. The refresh methods replace these snapshots, and the select
 * methods record the highlighted row as a resource id or, for collection and group-space rows, a
 * full path.
 */
package com.telteno.mobile.sync.sidebar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of the main screen. Groups and fixed children are keyed by the string id of their
 * title; devices, collections and group spaces are children with id 0, found by position.
 */
public class SidebarAdapter extends BaseExpandableListAdapter {
	/**
	 * Folder of the web device: it is left out of the device rows and returned on its own by
	 * getSyncSource().
	 */
	private static final String WEB_FOLDER = "/me/files/devices/Web";
	private static final int[] FILE_TYPE_ITEMS = { R.string.FILTERS_SELECT_PHOTOS_TITLE,
			R.string.FILTERS_SELECT_VIDEOS_TITLE, R.string.FILTERS_SELECT_MUSIC_TITLE,
			R.string.FILTERS_SELECT_DOCUMENTS_TITLE, R.string.FILTERS_SELECT_OTHER_TITLE };
	private static final int[] HELP_ITEMS = { R.string.SIDEBAR_HELP_SHOW_TIPS,
			R.string.SIDEBAR_HELP_ONLINE_HELP };

	private final Context context;
	private final List<Integer> groups = new ArrayList<Integer>();
	/**
	 * Fixed Sources children shown after the devices; each is added only when its backup feature
	 * is on.
	 */
	private final List<Integer> sourceItems = new ArrayList<Integer>();
	private List<CloudSource> sources = new ArrayList<CloudSource>();
	private List<ContentMedia> collections = new ArrayList<ContentMedia>();
	private List<ContentMedia> collaborations = new ArrayList<ContentMedia>();
	/**
	 * Resource id of the highlighted row, or for a device row the hash of its title; 0 when
	 * nothing is selected.
	 */
	private int selectedId;
	/**
	 * Set only by a collection or group-space selection; while it is non-null no group row is
	 * highlighted.
	 */
	private String selectedPath;

	public SidebarAdapter(MainActivity activity) {
		context = activity;
		groups.add(R.string.SIDEBAR_HOME_TITLE);
		groups.add(R.string.SIDEBAR_SOURCES_TITLE);
		groups.add(R.string.SIDEBAR_SYNC_TITLE);
		if (SyncApplication.isCollectionsFeatureOn()) {
			groups.add(R.string.COLLECTIONS);
		}
		if (activity.getResources().getBoolean(R.bool.BOOL_GROUP_SPACES_FEATURE_ON)) {
			groups.add(R.string.GROUP_SPACES_TITLE_ANDROID);
		}
		groups.add(R.string.SIDEBAR_ACCOUNT_TITLE);
		groups.add(R.string.SIDEBAR_SETTINGS_TITLE);
		groups.add(R.string.SIDEBAR_HELP_TITLE);
		groups.add(R.string.SIDEBAR_ABOUT_TITLE);
		if (SyncApplication.isContactsBackupFeatureOn()) {
			sourceItems.add(R.string.SIDEBAR_CONTACTS_TITLE);
		}
		if (SyncApplication.isSmsBackupFeatureOn()) {
			sourceItems.add(R.string.SIDEBAR_MESSAGES_TITLE);
		}
		// Loads the three lists at once so the child counts are valid before the first draw.
		refreshDevices();
		refreshFileLists();
		refreshCollaborations();
	}

	private static SQLiteDatabase database() {
		return ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
	}

	/**
	 * Builds a new list and swaps it in whole; notifyDataSetChanged() is not called here, so the
	 * drawer shows the new rows on its next notify.
	 */
	public final void refreshDevices() {
		List<CloudSource> devices = new ArrayList<CloudSource>();
		for (CloudSource source : CloudStatusRegistry.getDevices(database())) {
			if (!WEB_FOLDER.equals(source.getFolder())) {
				devices.add(source);
			}
		}
		sources = devices;
	}

	public final void refreshFileLists() {
		collections = new ArrayList<ContentMedia>(CloudStatusRegistry.getCollections(database()));
	}

	public final void refreshCollaborations() {
		collaborations = new ArrayList<ContentMedia>(CloudStatusRegistry.getCollaborations(database()));
	}

	public final CloudSource getSyncSource() {
		return CloudStatusRegistry.getDevice(WEB_FOLDER);
	}

	/**
	 * Out-of-range positions, negatives included, give null instead of an exception, as in
	 * getCollection() and getCollaboration(); a Sources child position equals the device index
	 * because devices come first.
	 */
	public final CloudSource getSource(int position) {
		return position >= 0 && position < sources.size() ? sources.get(position) : null;
	}

	public final ContentMedia getCollection(int position) {
		return position >= 0 && position < collections.size() ? collections.get(position) : null;
	}

	public final ContentMedia getCollaboration(int position) {
		return position >= 0 && position < collaborations.size() ? collaborations.get(position) : null;
	}

	public final int getGroupPosition(int id) {
		// Gives -1 for a group left out by a feature flag, since List.indexOf reports a missing
		// value that way.
		return groups.indexOf(id);
	}

	public final boolean isGroupExpandable(int groupPosition) {
		return getChildrenCount(groupPosition) > 0;
	}

	public final void select(int id) {
		selectedId = id;
		selectedPath = null;
		notifyDataSetChanged();
	}

	public final void selectCollection(ContentMedia media) {
		selectedId = R.string.COLLECTIONS;
		selectedPath = media.getFullPath();
		notifyDataSetChanged();
	}

	public final void selectCollaboration(ContentMedia media) {
		selectedId = R.string.GROUP_SPACES_TITLE_ANDROID;
		selectedPath = media.getFullPath();
		notifyDataSetChanged();
	}

	public final void resetSelection() {
		selectedId = 0;
		selectedPath = null;
		notifyDataSetChanged();
	}

	/**
	 * The group whose title is the given text, or SOURCES for a device folder; 0 when none.
	 */
	public final int findItem(String text) {
		// Group titles are compared as shown in the current locale; the device check compares the
		// folder, not the title, and a null text matches nothing and gives 0.
		for (int id : groups) {
			if (context.getString(id).equals(text)) {
				return id;
			}
		}
		for (CloudSource source : sources) {
			if (text != null && text.equals(source.getFolder())) {
				return R.string.SIDEBAR_SOURCES_TITLE;
			}
		}
		return 0;
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// The switch is on the group's resource id, so a group's children follow its id wherever
		// the flags place it.
		switch (groups.get(groupPosition)) {
		case R.string.SIDEBAR_HOME_TITLE:
			return FILE_TYPE_ITEMS.length;
		case R.string.SIDEBAR_SOURCES_TITLE:
			// Devices come first, then the fixed entries: with 3 devices and both backup features
			// on, Sources has 5 children and positions 3 and 4 are contacts and messages.
			return sources.size() + sourceItems.size();
		case R.string.COLLECTIONS:
			return collections.size();
		case R.string.GROUP_SPACES_TITLE_ANDROID:
			return collaborations.size();
		case R.string.SIDEBAR_HELP_TITLE:
			return HELP_ITEMS.length;
		default:
			return 0;
		}
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return context.getString(groups.get(groupPosition));
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		int id = fixedChildId(groupPosition, childPosition);
		if (id != 0) {
			return context.getString(id);
		}
		// Only device, collection and group-space rows reach here, since Home and Help children
		// always have fixed resource ids; the default branch therefore means group spaces.
		switch (groups.get(groupPosition)) {
		case R.string.SIDEBAR_SOURCES_TITLE:
			return sources.get(childPosition).getTitle();
		case R.string.COLLECTIONS:
			return ContentMedia.getTitle(context, collections.get(childPosition));
		default:
			return ContentMedia.getTitle(context, collaborations.get(childPosition));
		}
	}

	@Override
	public final long getGroupId(int groupPosition) {
		// The resource id itself is the group id, widened to long.
		return groups.get(groupPosition);
	}

	/**
	 * Rows for a device, collection or group space have no fixed id; their id is the hash of the
	 * device title or the list path.
	 */
	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		int id = fixedChildId(groupPosition, childPosition);
		if (id != 0) {
			return id;
		}
		switch (groups.get(groupPosition)) {
		case R.string.SIDEBAR_SOURCES_TITLE:
			return sources.get(childPosition).getTitle().hashCode();
		case R.string.COLLECTIONS:
			return collections.get(childPosition).getFullPath().hashCode();
		default:
			return collaborations.get(childPosition).getFullPath().hashCode();
		}
	}

	private int fixedChildId(int groupPosition, int childPosition) {
		switch (groups.get(groupPosition)) {
		case R.string.SIDEBAR_HOME_TITLE:
			return FILE_TYPE_ITEMS[childPosition];
		case R.string.SIDEBAR_HELP_TITLE:
			return HELP_ITEMS[childPosition];
		case R.string.SIDEBAR_SOURCES_TITLE:
			// Device positions give 0 so callers use the position lists; later positions index
			// sourceItems, so with 2 devices position 2 maps to sourceItems[0].
			return childPosition < sources.size() ? 0 : sourceItems.get(childPosition - sources.size());
		default:
			return 0;
		}
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = row(convertView, parent, android.R.layout.simple_expandable_list_item_1);
		view.setText((String) getGroup(groupPosition));
		// A group is highlighted only for a plain id selection equal to its id, never while a list
		// path is selected.
		view.setActivated(selectedPath == null && selectedId == groups.get(groupPosition));
		return view;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView view = row(convertView, parent, android.R.layout.simple_list_item_1);
		view.setText((String) getChild(groupPosition, childPosition));
		int id = fixedChildId(groupPosition, childPosition);
		boolean selected;
		// Fixed rows match on the resource id, list rows on their full path and device rows on the
		// hash of their title.
		if (id != 0) {
			selected = id == selectedId;
		} else if (groups.get(groupPosition) == R.string.COLLECTIONS) {
			selected = selectedPath != null && selectedPath.equals(collections.get(childPosition).getFullPath());
		} else if (groups.get(groupPosition) == R.string.GROUP_SPACES_TITLE_ANDROID) {
			selected = selectedPath != null && selectedPath.equals(collaborations.get(childPosition).getFullPath());
		} else {
			selected = selectedId == sources.get(childPosition).getTitle().hashCode();
		}
		view.setActivated(selected);
		return view;
	}

	private TextView row(View convertView, ViewGroup parent, int layout) {
		// A recycled row is reused only if it is a TextView; otherwise the given layout is
		// inflated without attaching it, as the list attaches the returned view itself.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		return (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be clicked, device and list rows included.
		return true;
	}
}
