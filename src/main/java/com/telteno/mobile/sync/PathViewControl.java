package com.telteno.mobile.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar of the main screen: one crumb per folder from the shown root to the current folder.
 * Tapping a crumb reports its folder. A title set with setTitle replaces the crumbs.
 */
public class PathViewControl extends LinearLayout {
	private final List<ContentMedia> crumbs = new ArrayList<ContentMedia>();
	private PathSelectionCallback listener;
	private String title = "";

	public PathViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public final void setListener(PathSelectionCallback listener) {
		this.listener = listener;
	}

	/**
	 * Starts the crumbs again: the cached folders above the given one, down to it.
	 */
	public final void showMedia(ContentMedia media) {
		crumbs.clear();
		SQLiteDatabase db = ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
		for (ContentMedia folder = media; folder != null; folder = parentOf(folder, db)) {
			crumbs.add(0, folder);
		}
		title = "";
		update();
	}

	/**
	 * Adds a folder below the current one. A folder already shown cuts the crumbs back to it.
	 */
	public final void pushMedia(ContentMedia media) {
		int index = indexOf(media);
		if (index >= 0) {
			while (crumbs.size() > index + 1) {
				crumbs.remove(crumbs.size() - 1);
			}
		} else {
			crumbs.add(media);
		}
		title = "";
		update();
	}

	public final String getRootPath() {
		return crumbs.isEmpty() ? null : crumbs.get(0).getFullPath();
	}

	public final void setTitle(String title) {
		this.title = title == null ? "" : title;
		crumbs.clear();
		update();
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Draws the bar again; the title or crumbs stay until the shown screen sets its own.
	 */
	public final void reset() {
		update();
	}

	private static ContentMedia parentOf(ContentMedia media, SQLiteDatabase db) {
		String parent = media.path != null ? CloudStatusRegistry.getParentPath(media.path, db) : null;
		return parent != null && !parent.isEmpty() ? CloudStatusRegistry.findMedia(parent, db) : null;
	}

	private int indexOf(ContentMedia media) {
		for (int i = 0; i < crumbs.size(); i++) {
			String path = crumbs.get(i).getFullPath();
			if (path != null && path.equals(media.getFullPath())) {
				return i;
			}
		}
		return -1;
	}

	private void update() {
		removeAllViews();
		if (title.length() > 0) {
			addText(title, null);
		} else {
			for (int i = 0; i < crumbs.size(); i++) {
				if (i > 0) {
					addText(" > ", null);
				}
				ContentMedia media = crumbs.get(i);
				addText(ContentMedia.getTitle(getContext(), media), media);
			}
		}
	}

	private void addText(String text, final ContentMedia media) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setSingleLine(true);
		if (media != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPathSelected(media);
					}
				}
			});
		}
		addView(view);
	}
}
