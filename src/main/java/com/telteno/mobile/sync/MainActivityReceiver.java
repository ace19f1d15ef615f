/*
 * Reacts to the app's broadcasts on behalf of MainActivity, dispatching on the intent action
 * through one if/else chain. Account, metadata and write-access broadcasts refresh the cloud
 * status, the fragment or the action buttons. Error broadcasts show a dialog or hand off to
 * ConnectionLostActivity, and offline changes refresh views and toggle the actions menu's offline
 * mode. Cache changes schedule a refresh and rebuild only the sidebar sections named by extras,
 * and two further actions show or hide the actions menu.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.errors.ErrorMessage;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppLog;

final class MainActivityReceiver extends BroadcastReceiver {
    final MainActivity activity;
    MainActivityReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("received broadcast: ").append(intent.toString()).toString());
        if(action.equals("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION"))
            activity.refreshStatusCloud();
        else if(action.equals("com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS"))
            activity.refreshFragment();
        else if(action.equals("com.telteno.mobile.sync.METADATA_UPDATE_ERROR")) {
	        // A missing error code reads as 0; only 10001 shows the not-enough-space dialog with a
	        // ReceiverRetryListener, and every other code dismisses the notifier.
	        switch(intent.getIntExtra("com.telteno.mobile.sync.METADATA_UPDATE_ERROR_CODE", 0))
	        {
	        case 10001:
	            SyncDialog.showMessageWithReceiver(activity, "com.telteno.sync.Dialog.metadata_error", activity.getString(R.string.ERROR_UNABLE_TO_LOAD_NOT_ENOUGH_SPACE), new ReceiverRetryListener(this));
	            break;

	        default:
	            SyncApplication.getNotifier().dismiss();
	            break;
	        }
        } else if(action.equals("com.telteno.mobile.sync.ERROR_BROADCAST"))
            ConnectionLostActivity.handleError(new ErrorMessage(intent), activity);
        else if(action.equals("sync.broadcast.servicestate.backup"))
            activity.statusCloudView.updateQuota(((SyncApplication)activity.getApplication()).getFsioClient());
        else if(action.equals("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED"))
        {
            activity.updateActionButtons();
            activity.refreshFragment();
            activity.statusCloudView.refresh();
            // On going offline, the settings store is refreshed and the cache and local data are
            // cleared before offline mode is set to the current write-access state.
            if(!NetworkState.isOnline())
            {
                ((SyncApplication)activity.getApplication()).getSettingsStore().refresh();
                ((SyncApplication)activity.getApplication()).clearCache();
                ((SyncApplication)activity.getApplication()).resetLocalData();
                MainActivity.actionsMenuController.setOfflineMode(WriteAccessState.isWriteAccess());
            } else
            {
                MainActivity.actionsMenuController.setOfflineMode(false);
            }
        } else
        if(action.equals("sync.action.cache.changed"))
        {
            long rows[];
            // rows is null when the extra is absent, and scheduleRefresh is called either way.
            if(intent.hasExtra("sync.extra.cache.changed.rows"))
                rows = intent.getLongArrayExtra("sync.extra.cache.changed.rows");
            else
                rows = null;
            activity.scheduleRefresh(rows);
            // The three sidebar extras are checked independently; each one present refreshes its
            // section and notifies the adapter, so one broadcast may notify up to three times.
            if(intent.hasExtra("sync.extra.cache.changed.devices"))
            {
                activity.sidebarAdapter.refreshDevices();
                activity.sidebarAdapter.notifyDataSetChanged();
            }
            if(intent.hasExtra("sync.extra.cache.changed.fsiolists"))
            {
                activity.sidebarAdapter.refreshFileLists();
                activity.sidebarAdapter.notifyDataSetChanged();
            }
            if(intent.hasExtra("sync.extra.cache.changed.fsiocollaborations"))
            {
                activity.sidebarAdapter.refreshCollaborations();
                activity.sidebarAdapter.notifyDataSetChanged();
                // Only in the collection items view: the current media is reloaded by id from the
                // main database. If it is found and is a collaboration it is reopened, if it is
                // gone the collaborations root opens, and a found non-collaboration is left as it
                // is.
                if(activity.isCollectionItemsView())
                {
                    ContentMedia media = CloudStatusRegistry.findMedia(activity.getCurrentMedia().id, ((SyncApplication)SyncApplication.getAppContext()).getMainDatabase());
                    if(media != null)
                    {
                        if(activity.getCurrentMedia().isCollaboration())
                            activity.openCollaborationItems(media);
                    } else
                    {
                        activity.openCollaborationsRoot();
                    }
                }
            }
        } else
        if(action.equals("com.telteno.sync.ActionMenu.close"))
            MainActivity.getActionsMenuController().hideActionsMenu(true);
        else
        if(action.equals("com.telteno.sync.ActionMenu.open"))
            MainActivity.getActionsMenuController().showActionsMenu();
        else
        if(action.equals(WriteAccessState.writeAccessAction)) {
	        activity.refreshStatusCloud();
	        activity.updateActionButtons();
	        // Offline mode is on only when offline with write access, the same result as the
	        // offline branch of OFFLINE_STATE_CHANGED gives.
	        if(!NetworkState.isOnline() && WriteAccessState.isWriteAccess())
	            MainActivity.actionsMenuController.setOfflineMode(true);
	        else
	            MainActivity.actionsMenuController.setOfflineMode(false);
        }
    }

}
