/*
 * Sharing flow for the current selection: start() copies the selected media, refuses when a DRM
 * rule blocks any item, and otherwise shows the target list with this object as its callback. A
 * picked target makes onItemSelected() ask the server for one link covering all items, which
 * shareLink() copies, mails or opens on a social page. The callback's onActionsChanged() runs
 * after a refused share and after every server answer, but not for an empty selection.
 */
package com.telteno.mobile.sync.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.request.ShareLinkRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.dialogs.ShareListDialogFragment;
import com.telteno.mobile.sync.dialogs.ShareTargetCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Shares the selected items: the user picks a target, the server makes a link for the items and
 * the link goes to the target.
 */
public class Share implements ShareTargetCallback {
    static final String TAG = "Share";

    private final FragmentActivity activity;
    private final ShareCallback callback;
    /**
     * Set by start() and read by onItemSelected(), so start() must run before a target is picked.
     */
    private List items;

    public Share(FragmentActivity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        SyncApplication application = (SyncApplication) activity.getApplication();
        // Copied so later changes to the selection do not alter the items being shared.
        items = new ArrayList(SyncApplication.getSyncHelper().getSelectedMedia(application.getMainDatabase()));
        if (items.isEmpty()) {
            return;
        }
        if (isSharingPrevented(items)) {
            SyncDialog.showMessage(activity, TAG, activity.getString(R.string.ERROR_SHARING_NOT_ALLOWED));
            callback.onActionsChanged();
            return;
        }
        ShareListDialogFragment dialog = new ShareListDialogFragment();
        dialog.setCallback(this);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * With DRM sharing prevented, an item whose content type (or its major type) is in the
     * configured comma-separated list stops the whole share.
     */
    static boolean isSharingPrevented(List items) {
        if (!SyncApplication.isPreventDrmSharing()) {
            return false;
        }
        String configured = SyncApplication.getPreventSharingContentTypes();
        if (configured == null || configured.trim().length() == 0) {
            return false;
        }
        // Lowercased and split on commas; each entry is trimmed below and empty ones are skipped.
        String[] types = configured.toLowerCase(Locale.US).split(",");
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            String type = getContentType((ContentMedia) iterator.next());
            // An item whose type cannot be worked out never blocks the share.
            if (type == null) {
                continue;
            }
            for (String prevented : types) {
                prevented = prevented.trim();
                // An entry matches its exact type or any type below it: "image" and "image/" both
                // match "image/png", while "image/png" matches only itself.
                if (prevented.length() > 0 && (type.equals(prevented)
                        || type.startsWith(prevented.endsWith("/") ? prevented : prevented + "/"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getContentType(ContentMedia media) {
        String name = media.name != null ? media.name : "";
        int dot = name.lastIndexOf('.');
        // The item's own extension comes first; otherwise the text after the last dot of the name
        // is used, so "song.MP3" gives "MP3", and a name with no dot gives no type.
        String extension = media.extension != null ? media.extension
                : dot < 0 ? null : name.substring(dot + 1);
        if (extension == null) {
            return null;
        }
        // The extension is lowercased before the lookup and the found type lowercased after it, so
        // it compares with the lowercased configured list.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type != null ? type.toLowerCase(Locale.US) : null;
    }

    @Override
    public void onItemSelected(final String target) {
        // Kept final so the listener can read the link from it once the answer arrives.
        final ShareLinkRequest request = new ShareLinkRequest(items);
        ((SyncApplication) activity.getApplication()).getFsioClient().send(request, new TransferListener() {
            @Override
            public void handleResponse(BackendResponse response) {
                if (response.isSuccessful()) {
                    shareLink(target, request.getLink());
                } else {
                    SyncDialog.showMessage(activity, TAG, activity.getString(R.string.ERROR_SHARE_FAILED));
                }
                // Runs after success and failure alike so the caller can clear its selection.
                callback.onActionsChanged();
            }
        });
    }

    void shareLink(String target, String link) {
        // The link target copies the link to the clipboard and shows a short toast; no activity is
        // started.
        if (ShareListDialogFragment.TARGET_LINK.equals(target)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.SHARE_LINK_TITLE), link));
            Toast.makeText(activity, R.string.SHARE_LINK_COPIED, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (ShareListDialogFragment.TARGET_EMAIL.equals(target)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.SHARE_EMAIL_SUBJECT));
            intent.putExtra(Intent.EXTRA_TEXT, link);
        } else {
            // The encoded link is formatted into the Facebook page string for TARGET_FACEBOOK and
            // into the Twitter one for any other target.
            int page = ShareListDialogFragment.TARGET_FACEBOOK.equals(target)
                    ? R.string.SHARE_FACEBOOK_URL : R.string.SHARE_TWITTER_URL;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(page, Uri.encode(link))));
        }
        // resolveActivity gives null when no installed app handles the intent, so the user sees a
        // no-picker message instead of startActivity throwing ActivityNotFoundException.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            SyncDialog.showMessage(activity, TAG, activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
        } else {
            activity.startActivity(intent);
        }
    }
}
