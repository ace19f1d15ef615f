package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.telteno.mobile.analytics.Analytics;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.backend.fsio.CloudModels;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.contacts.ContactsFragment;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Handles taps on drawer child rows. The child id is a string resource id, and the switch runs on
 * that id.
 */
final class DrawerChildClickListener
    implements android.widget.ExpandableListView.OnChildClickListener
{

    final MainActivity activity;

    @Override
    public final boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, 
            long l)
    {
        // Child ids are resource ids, which fit in an int. An id of 0 means the row has no action.
        int k = (int)activity.sidebarAdapter.getChildId(i, j);
        if(k != 0)
        {
            switch(k)
            {
            case R.string.FILTERS_SELECT_PHOTOS_TITLE:
                activity.openSingleFileType(FileType.FILTER_OPTION_IMAGES);
                break;

            case R.string.FILTERS_SELECT_VIDEOS_TITLE:
                activity.openSingleFileType(FileType.FILTER_OPTION_VIDEOS);
                break;

            case R.string.FILTERS_SELECT_MUSIC_TITLE:
                activity.openSingleFileType(FileType.FILTER_OPTION_AUDIOS);
                break;

            case R.string.FILTERS_SELECT_DOCUMENTS_TITLE:
                activity.openSingleFileType(FileType.FILTER_OPTION_DOCUMENTS);
                break;

            case R.string.FILTERS_SELECT_OTHER_TITLE:
                activity.openSingleFileType(FileType.FILTER_OPTION_OTHER);
                break;

            case R.string.SIDEBAR_CONTACTS_TITLE:
                try
                {
                    // The current media is cleared first, so the contacts screen does not inherit
                    // a folder path.
                    MainActivity.navigationState.setPathTitle(null);
                    ContactsFragment.prepareContacts();
                    activity.fragmentNavigator.navigateTo(ContactsFragment.class.getName(), activity);
                }
                catch(NavigationException navigationexception1)
                {
                    // A failed navigation is only logged. The drawer is still reset below.
                    AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("Could not open ContactsFragment: ").append(navigationexception1.getMessage()).toString());
                }
                break;

            case R.string.SIDEBAR_MESSAGES_TITLE:
                try
                {
                    // The current media is cleared here for the same reason as for contacts.
                    MainActivity.navigationState.setPathTitle(null);
                    MessagesFragment.cancelDeviceListLoad();
                    activity.fragmentNavigator.navigateTo(MessagesFragment.class.getName(), activity);
                }
                catch(NavigationException navigationexception2)
                {
                    AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("Could not open MessagesFragment: ").append(navigationexception2.getMessage()).toString());
                }
                break;

            case R.string.SIDEBAR_HELP_SHOW_TIPS:
                // Turned off while the overlay shows. DismissClickListener sets it back to true.
                AppSettings.setHelpTipsEnabled(false);
                activity.showHelpOverlay();
                break;

            case R.string.SIDEBAR_HELP_ONLINE_HELP:
                // The help URL comes from resources and is opened by any app that handles VIEW.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.URL_HELP)));
                // The event is tracked before the start attempt, so it is counted even when no app
                // can open the link.
                Analytics.track(AnalyticsEvent.ACCOUNT_HELP);
                try
                {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException activitynotfoundexception)
                {
                    // When no browser can handle the link, the user gets a message instead of a
                    // crash.
                    AppLog.warn(MainActivity.TAG, "", activitynotfoundexception);
                    SyncDialog.showMessage(activity, "", activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
                }
                break;

            default:
                // Items without a fixed id are resolved by the group they belong to
                int i1 = (int)activity.sidebarAdapter.getGroupId(i);
                if(i1 == R.string.SIDEBAR_SOURCES_TITLE)
                {
                    // For sources, the child position j indexes the adapter's source list. A null
                    // result is skipped without a log.
                    CloudModels.CloudSource cloudsource = activity.sidebarAdapter.getSource(j);
                    if(cloudsource != null)
                        activity.setGridFilteredByDevice(cloudsource);
                } else
                if(i1 == R.string.COLLECTIONS)
                {
                    ContentMedia contentmedia = activity.sidebarAdapter.getCollection(j);
                    if(contentmedia != null)
                        activity.openCollectionItems(contentmedia);
                    else
                        AppLog.error(MainActivity.TAG, "Did not find selected collection");
                } else
                if(i1 == R.string.GROUP_SPACES_TITLE_ANDROID)
                {
                    ContentMedia contentmedia1 = activity.sidebarAdapter.getCollaboration(j);
                    if(contentmedia1 != null)
                        activity.openCollaborationItems(contentmedia1);
                    else
                        AppLog.error(MainActivity.TAG, "Did not find selected collaboration");
                } else
                {
                    // Unknown groups are only logged. The reset still runs below.
                    AppLog.debug(MainActivity.TAG, "Unknown child type");
                }
                break;
            }
            // Clearing the expanded group means the next group tap counts as a new selection, not
            // a toggle.
            activity.expandedGroup = -1;
            (new Handler()).post(new DrawerChildResetRunnable(this));
        }
        // Returning false lets the list apply its own child-click handling as well.
        return false;
    }

    DrawerChildClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }
}
