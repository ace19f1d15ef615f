/*
 * Lets the user send the currently selected media to an existing collection or group space, or to
 * a new collection. The intent's mode decides which targets are listed, and their names are shown
 * in a list. Tapping a target sends the add or copy through AddToManager and finishes at once with
 * that target. The add button opens a naming dialog whose callback later calls
 * onCollectionSelected. The activity then waits until the new collection shows up in the cache: it
 * checks right away, and if the collection is not there yet it listens for cache-changed
 * broadcasts and asks the journal for an update.
 */
package com.telteno.mobile.sync.addto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.CreateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a collection or group space for the selected items, or name a new
 * collection. The chosen target comes back with result code 3 as "selectedItem".
 */
public class AddToActivity extends FragmentActivity implements CollectionSelectListener {
	static final String EXTRA_MODE = "com.telteno.sync.extra.addto.addtoactivitymode";
	public static final int RESULT_OPEN_TARGET = 3;

	private final List targets = new ArrayList();
	private List items;
	String createdCollectionId;
	private boolean cacheReceiverRegistered;
	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the lookup once an earlier broadcast has already finished the activity.
			if (!isFinishing()) {
				finishIfCreatedKnown();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to);
		String modeName = getIntent().getStringExtra(EXTRA_MODE);
		// A missing extra falls back to collections only; a name that matches no constant makes
		// valueOf throw IllegalArgumentException.
		AddToMode mode = modeName != null ? AddToMode.valueOf(modeName) : AddToMode.ADD_TO_COLLECTIONS;
		SyncApplication application = (SyncApplication) getApplication();
		items = new ArrayList(SyncApplication.getSyncHelper()
				.getSelectedMedia(application.getMainDatabase()));

		// ADD_TO_BOTH passes both checks, so collections come first and group spaces follow them;
		// click positions index into this same order.
		if (mode != AddToMode.ADD_TO_COLLABORATIONS) {
			targets.addAll(CloudStatusRegistry.getCollections(application.getMainDatabase()));
		}
		if (mode != AddToMode.ADD_TO_COLLECTIONS) {
			targets.addAll(CloudStatusRegistry.getCollaborations(application.getMainDatabase()));
		}
		((TextView) findViewById(R.id.addToTitle)).setText(R.string.ACTION_ADD_TO_TITLE);
		// Built in the same order as targets, so list position N shows targets.get(N).
		List names = new ArrayList();
		for (Object target : targets) {
			names.add(((ContentMedia) target).name);
		}
		ListView list = (ListView) findViewById(R.id.addToGrid);
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				onTargetSelected((ContentMedia) targets.get(position));
			}
		});
		View addButton = findViewById(R.id.addToAddButton);
		// Hidden in group-space-only mode, because the button only creates collections.
		addButton.setVisibility(mode == AddToMode.ADD_TO_COLLABORATIONS ? View.GONE : View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CreateFsioContentDialogFragment dialog = new CreateFsioContentDialogFragment(CreateType.COLLECTION);
				CreateFsioContentDialogFragment.setListener(
						new AddToNameCallback(dialog, items, AddToActivity.this, AddToActivity.this));
				dialog.show(getSupportFragmentManager(), "collection_name_dlg");
			}
		});
		findViewById(R.id.addToUpButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Finishes without waiting for the request; group spaces get a copy, and collections get an
	 * add by id.
	 */
	void onTargetSelected(ContentMedia target) {
		if (target.isCollaboration()) {
			AddToManager.copyItems(items, target.id, getApplicationContext());
		} else {
			AddToManager.addItems(items, target.name, target.id);
		}
		finishWithTarget(target);
	}

	/**
	 * A new collection was created at the server; the items are added by the caller. The activity
	 * finishes with the collection once the journal has brought it into the cache.
	 */
	@Override
	public void onCollectionSelected(String collectionId, FragmentActivity activity) {
		// Stored before the check so that later broadcasts can look up the same id in
		// finishIfCreatedKnown.
		createdCollectionId = collectionId;
		if (!finishIfCreatedKnown()) {
			IntentFilter filter = new IntentFilter(CloudStatusRegistry.ACTION_CACHE_CHANGED);
			// On API 33 and above the receiver is registered as not exported, so only broadcasts
			// from inside the app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(cacheReceiver, filter);
			}
			// Lets onDestroy unregister exactly once, and only when registration happened.
			cacheReceiverRegistered = true;
			((SyncApplication) getApplication()).getJournal().requestUpdate();
		}
	}

	/**
	 * Returns true after it has started finishing with the cached collection, and false while the
	 * collection is still unknown.
	 */
	boolean finishIfCreatedKnown() {
		ContentMedia created = CloudStatusRegistry.findCollection(createdCollectionId,
				((SyncApplication) getApplication()).getMainDatabase());
		if (created != null) {
			finishWithTarget(created);
		}
		return created != null;
	}

	@Override
	protected void onDestroy() {
		if (cacheReceiverRegistered) {
			unregisterReceiver(cacheReceiver);
			cacheReceiverRegistered = false;
		}
		super.onDestroy();
	}

	private void finishWithTarget(ContentMedia target) {
		Intent result = new Intent();
		// The cast needs ContentMedia to be Parcelable, otherwise it throws ClassCastException.
		result.putExtra("selectedItem", (android.os.Parcelable) target);
		setResult(RESULT_OPEN_TARGET, result);
		finish();
	}
}
