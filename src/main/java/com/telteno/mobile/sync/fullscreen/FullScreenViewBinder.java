/*
 * Fills the overlay of the full screen activity for one media item. It sets status icons for
 * shared, starred, offline and cloud state, a title and two info rows chosen by media type, and a
 * message line for offline or unsupported files. updateViews redoes all of this on each call and
 * reaches the activity through a weak reference, so the binder does not keep a finished activity
 * alive. The constructor and saveState restore and store the four icons through StatusIcon, so a
 * recreated activity gets their images and enabled states back.
 */
package com.telteno.mobile.sync.fullscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.CloudModels;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaMetadata;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StarredState;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.CloudUtils;
import com.telteno.mobile.sync.util.NetworkUtils;
import com.telteno.mobile.sync.util.StringUtils;
import com.telteno.mobile.sync.util.ViewAnimator;

import java.lang.ref.WeakReference;

/**
 * Work on bindings of various UI elements in the Fullscreen View.
 */
public class FullScreenViewBinder {
    private static final String TAG = FullScreenViewBinder.class.getSimpleName();

    /**
     * Last media passed to updateViews; it is stored even when no activity is left to draw on.
     */
    private ContentMedia media;
    private final WeakReference<FullScreenActivity> activityRef;

    public FullScreenViewBinder(final Bundle state, final FullScreenActivity activity) {
        activityRef = new WeakReference<FullScreenActivity>(activity);
        // Restoring needs both a saved bundle and a live activity; if either is missing, the icons
        // are left untouched.
        if (state != null) {
            final FullScreenActivity anActivity = activityRef.get();
            if (anActivity != null) {
                StatusIcon.Shared.restoreFromBundle((ImageView) anActivity.findViewById(R.id.fullscreenShared), state);
                StatusIcon.Starred.restoreFromBundle((ImageView) anActivity.findViewById(R.id.fullscreenStarred), state);
                StatusIcon.Offline.restoreFromBundle((ImageView) anActivity.findViewById(R.id.fullscreenOffline), state);
                StatusIcon.CloudIcon.restoreFromBundle((ImageView) anActivity.findViewById(R.id.fullscreenCloud), state);
            }
        }
    }

    public final void updateViews(final ContentMedia newmedia) {
        media = newmedia;
        if (activityRef.get() == null) {
            AppLog.debug(TAG, "No activity to update views on.");
            return;
        }
        FullScreenActivity anActivity = activityRef.get();
        if (anActivity == null) {
            return;
        }
        // Handle a couple of StarredStates; display and hide, and set animation on and off
        setVisibleOrGone(anActivity.findViewById(R.id.fullscreenShared), media.isShared());
        // The starred icon shows for Starred and both pending states, and only the pending states
        // animate it; for example StarringPending shows animated, Starred shows still, and any
        // other state hides it.
        final StarredState favState = ((SyncApplication)anActivity.getApplication()).getStarredState(media);
        setVisibleOrGone(anActivity.findViewById(R.id.fullscreenStarred), 
                favState.equals(StarredState.StarringPending) ||
                favState.equals(StarredState.Starred) ||
                favState.equals(StarredState.UnStarringPending)
                );
        final ImageView starredView = (ImageView) anActivity.findViewById(R.id.fullscreenStarred);
        if (favState.equals(StarredState.StarringPending) ||
                favState.equals(StarredState.UnStarringPending)) {
            ViewAnimator.startAnimation(starredView);
        } else {
            starredView.clearAnimation();
        }

        // Handle the various states of Offline Available
        final ImageView offlineView =  (ImageView) anActivity.findViewById(R.id.fullscreenOffline);
        // Offline state 1 shows the icon animated, 2 shows it still, and any other value hides it
        // with its animation cleared.
        if (media.getOfflineState() == 1) {
            setVisibleOrGone(offlineView, true);
            ViewAnimator.startAnimation(offlineView);
        } else if (media.getOfflineState() == 2) {
            offlineView.clearAnimation();
            setVisibleOrGone(offlineView, true);
        } else {
            offlineView.setVisibility(View.GONE);
            offlineView.clearAnimation();
            setVisibleOrGone(offlineView, false);
        }

        // Display Cloud source and state icon if applicable
        final ImageView cloudView = (ImageView) anActivity.findViewById(R.id.fullscreenCloud);
        if (CloudUtils.isCloudMedia(media)) {
            // A cloud item whose source is missing from CloudStatusRegistry gets no cloud icon.
            final CloudModels.CloudSource source = CloudStatusRegistry.getSource(media.cloudSourceId);
            if (source == null) {
                cloudView.setVisibility(View.GONE);
            } else {
                cloudView.setVisibility(View.VISIBLE);
                // Dropbox, Facebook and Picasa sources have their own icons; any other source type
                // keeps the generic cloud icon.
                int res = R.drawable.filestatus_fullscreen_cloud;
                switch (source.getType() ) {
                    case dropbox:
                        res = R.drawable.filestatus_fullscreen_dropbox;
                        break;
                    case facebook:
                        res = R.drawable.filestatus_fullscreen_facebook;
                        break;
                    case google_picasa:
                        res = R.drawable.filestatus_fullscreen_picasa;
                        break;
                }
                // Update the cloud source icon only if there is new to show
                final Object lastResObject = cloudView.getTag();
                // The tag keeps the last resource id. A second update for the same Dropbox file
                // finds the Dropbox id and skips reloading the image. This tag is also what
                // saveState writes to the bundle.
                if (lastResObject == null || !(lastResObject instanceof Integer) ||
                        res != ((Integer) lastResObject).intValue()) {
                    cloudView.setImageResource(res);
                    cloudView.setTag(res);
                }
            }
        } else {
            cloudView.setVisibility(View.GONE);
        }

        String row1Text = "";
        String row2Text  = "";
        // The title defaults to the file name; only audio with a non-empty metadata title replaces
        // it.
        String titleText = media.name;
        final MediaMetadata metadata = media.getMetadata();
        //Fill the texts depending on media type
        switch (media.mediaType) {
            case MEDIA_AUDIO:
                if (metadata != null) {
                    if (!StringUtils.isEmpty(metadata.getTitle())) {
                        titleText = metadata.getTitle();
                    }

                    // Artist and album come straight from metadata; if either is null or empty,
                    // its row is hidden.
                    row1Text = metadata.getArtist();
                    row2Text = metadata.getAlbum();
                }
                break;
            case MEDIA_IMAGE:
                titleText = media.name;
                // Images show the resolution string and videos the formatted duration; any other
                // type leaves both rows empty.
                if (metadata !=null && metadata.getResolution() != null) {
                    row1Text = metadata.getResolution();
                }
                break;
            case MEDIA_VIDEO:
                if (metadata !=null && metadata.getDuration() != null) {
                    row1Text = StringUtils.formatDuration(anActivity, metadata.getDuration());
                }
                break;
        }

        // Fill the texts
        setTextOrHide((TextView) anActivity.findViewById(R.id.fullscreenInfoTitle), titleText);
        setTextOrHide((TextView) anActivity.findViewById(R.id.fullscreenInfoRow1), row1Text);
        setTextOrHide((TextView) anActivity.findViewById(R.id.fullscreenInfoRow2), row2Text);

        final TextView messageView = (TextView) anActivity.findViewById(R.id.fullscreenMessageText);
        String messageText = null;
        // Handle offline state
        if (NetworkState.isOffline()) {
            if (media.isOfflineAvailable()) {
                if (!NetworkUtils.isReachable()) {
                    messageText = anActivity.getString(R.string.ERROR_MEDIA_NOT_AVAILABLE);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_lost, 0, 0, 0);
                }
            } else {
                messageText = anActivity.getString(R.string.ERROR_OFFLINE_FILE_NOT_AVAILABLE_LABEL);
                messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_lost, 0, 0, 0);
            }
        }

        // The unsupported-type message replaces any offline message unless the file is offline and
        // not kept offline. For example, an unsupported offline-available file on an unreachable
        // network shows the unsupported text. The preview wording is used when a preview exists,
        // and both variants remove the connection icon.
        if (media.isViewUnsupported()
                && !(NetworkState.isOffline() && !media.isOfflineAvailable())) {
            if (media.hasPreview()) {
                messageText = String.format(anActivity.getString(R.string.ERROR_FILETYPE_VIEW_NOT_SUPPORTED_PREVIEW), anActivity.getString(R.string.OPEN_WITH));
                messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                messageText = String.format(anActivity.getString(R.string.ERROR_FILETYPE_VIEW_NOT_SUPPORTED), anActivity.getString(R.string.OPEN_WITH));
                messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // A null message hides the line, so text from the previous item does not linger.
        setTextOrHide(messageView, messageText);
    }

    /**
     * Returns the same bundle, so a null bundle in gives null out; nothing is written once the
     * activity is gone.
     */
    public final Bundle saveState(final Bundle bundle) {
        if (bundle != null) {
            FullScreenActivity anActivity = activityRef.get();
            if (anActivity != null) {
                StatusIcon.Shared.saveToBundle(bundle,            anActivity.findViewById(R.id.fullscreenShared));
                StatusIcon.Starred.saveToBundle(bundle,           anActivity.findViewById(R.id.fullscreenStarred));
                StatusIcon.Offline.saveToBundle(bundle,           anActivity.findViewById(R.id.fullscreenOffline));
                StatusIcon.CloudIcon.saveToBundle(bundle,           anActivity.findViewById(R.id.fullscreenCloud));
            }
        }
        return bundle;
    }

    private static void setVisibleOrGone(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE, so an empty row still keeps its space in the layout.
     */
    private static void setTextOrHide(final TextView textView, final String newText) {
        if (newText == null|| newText.isEmpty()) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(newText);
        }
    }
}
