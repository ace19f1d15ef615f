/*
 * Handles taps on child rows of the sidebar's expandable list. The child's adapter id, which is a
 * string resource id, picks the action: a file-type filter, the contacts or messages screen, the
 * help overlay or online help. Other ids fall back to the row's group to open a source, collection
 * or collaboration. After any non-zero id it clears the activity's expandedGroup and posts a
 * DrawerChildResetRunnable to close the drawer.
 */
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

final class DrawerChildClickListener
    implements android.widget.ExpandableListView.OnChildClickListener
{

    final MainActivity activity;

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, 
            long id)
    {
        // The long id is narrowed to int so it can be matched against the R.string constants; a
        // child id of 0 does nothing at all.
        int childId = (int)activity.sidebarAdapter.getChildId(groupPosition, childPosition);
        if(childId != 0)
        {
            switch(childId)
            {
            // The five filter items differ only in the FileType passed to openSingleFileType.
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
                    // The path title is cleared before navigating, and prepareContacts runs before
                    // the fragment is shown.
                    MainActivity.actionsMenuController.setPathTitle(null);
                    ContactsFragment.prepareContacts();
                    activity.fragmentNavigator.navigateTo(ContactsFragment.class.getName(), activity);
                }
                catch(NavigationException e)
                {
                    // A failed navigation is only logged at debug level; the drawer still closes
                    // below.
                    AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("Could not open ContactsFragment: ").append(e.getMessage()).toString());
                }
                break;

            case R.string.SIDEBAR_MESSAGES_TITLE:
                try
                {
                    MainActivity.actionsMenuController.setPathTitle(null);
                    // For messages, any device list load is cancelled before navigating rather
                    // than any data being prepared.
                    MessagesFragment.cancelDeviceListLoad();
                    activity.fragmentNavigator.navigateTo(MessagesFragment.class.getName(), activity);
                }
                catch(NavigationException e)
                {
                    AppLog.debug(MainActivity.TAG, (new StringBuilder()).append("Could not open MessagesFragment: ").append(e.getMessage()).toString());
                }
                break;

            case R.string.SIDEBAR_HELP_SHOW_TIPS:
                // Showing the tips turns the help-tips setting off; DismissClickListener sets it
                // back to true when the overlay is dismissed.
                AppSettings.setHelpTipsEnabled(false);
                activity.showHelpOverlay();
                break;

            case R.string.SIDEBAR_HELP_ONLINE_HELP:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.URL_HELP)));
                // The analytics event is tracked before the start attempt, so it is recorded even
                // when no app can handle the help URL.
                Analytics.track(AnalyticsEvent.ACCOUNT_HELP);
                try
                {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    // Without a handling activity, the failure is logged as a warning and the user
                    // sees ERROR_NO_SUITABLE_PICKER.
                    AppLog.warn(MainActivity.TAG, "", e);
                    SyncDialog.showMessage(activity, "", activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
                }
                break;

            default:
                // Items without a fixed id are resolved by the group they belong to
                int groupId = (int)activity.sidebarAdapter.getGroupId(groupPosition);
                if(groupId == R.string.SIDEBAR_SOURCES_TITLE)
                {
                    // For sources, the child position indexes the adapter's source list. A null
                    // result is skipped without a log.
                    CloudModels.CloudSource source = activity.sidebarAdapter.getSource(childPosition);
                    if(source != null)
                        activity.setGridFilteredByDevice(source);
                } else
                if(groupId == R.string.COLLECTIONS)
                {
                    // Collections and collaborations are looked up by child position; unlike
                    // sources, a null lookup is logged as an error.
                    ContentMedia collection = activity.sidebarAdapter.getCollection(childPosition);
                    if(collection != null)
                        activity.openCollectionItems(collection);
                    else
                        AppLog.error(MainActivity.TAG, "Did not find selected collection");
                } else
                if(groupId == R.string.GROUP_SPACES_TITLE_ANDROID)
                {
                    ContentMedia collaboration = activity.sidebarAdapter.getCollaboration(childPosition);
                    if(collaboration != null)
                        activity.openCollaborationItems(collaboration);
                    else
                        AppLog.error(MainActivity.TAG, "Did not find selected collaboration");
                } else
                {
                    AppLog.debug(MainActivity.TAG, "Unknown child type");
                }
                break;
            }
            // Setting expandedGroup to -1 means the next group tap never matches it, since group
            // positions start at 0, so DrawerGroupClickListener treats that tap as a fresh
            // selection; the drawer is then closed through a posted runnable so it shuts after
            // this handler returns.
            activity.expandedGroup = -1;
            (new Handler()).post(new DrawerChildResetRunnable(this));
        }
        // Returning false leaves the click unconsumed for the ExpandableListView, whether or not
        // an action ran.
        return false;
    }

    DrawerChildClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
