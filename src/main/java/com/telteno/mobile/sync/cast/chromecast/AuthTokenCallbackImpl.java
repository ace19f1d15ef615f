/*
 * Takes the derived auth token requested by a DelayedCastTask and starts the cast for that task's
 * media. Images are sent straight to castCompanion with an authorized URL. Audio and video are
 * handed to a ContentLoader whose MediaLoadCallbackImpl schedules the next step. Every call also
 * moves ChromecastManager.lastCastTime, which scheduleCast uses to space casts at least 2.5
 * seconds apart.
 */
package com.telteno.mobile.sync.cast.chromecast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;
import com.google.android.gms.cast.s;
import com.google.android.gms.cast.t;
import com.google.android.gms.cast.u;
import com.google.android.gms.common.images.WebImage;

import java.util.Date;

import org.json.JSONObject;

/** Callback for handling cast auth token callbacks. */
final class AuthTokenCallbackImpl implements AuthTokenCallback {
    final DelayedCastTask task;

    AuthTokenCallbackImpl(DelayedCastTask task) {
        this.task = task;
    }

    @Override
    public final void onAuthToken(String token) {

        if (token != null) {

            // The switch runs only with a non-null token; task.media.mediaType chooses the branch.
            switch(task.media.mediaType) {
                case MEDIA_IMAGE:
                    // The dialog factory is set again on the activity's route button before the
                    // image is sent.
                    View mediaRouteButton = task.activity.findViewById(R.id.media_route_button);
                    ChromecastManager.setupDialogFactory(mediaRouteButton);

                    u metadata = new u(4);
                    metadata.a("com.google.android.gms.cast.metadata.TITLE", task.media.name);
                    Context context = SyncApplication.getAppContext();
                    String format = context.getString(R.string.CAST_SENDER_APPICATION_LABEL);
                    String senderApp = String.format(format, context.getString(R.string.APP_NAME));
                    metadata.a("com.google.android.gms.cast.metadata.STUDIO", senderApp);
                    metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", ChromecastManager.dateFormat.format(task.media.date).toString());

                    String url;

                    // A preview, when present, is resolved against the content URL and used in
                    // place of the full content. buildAuthorizedUrl escapes "(", ")" and "'" and
                    // appends the token, so a name like photo(1) becomes photo%281%29 followed by
                    // "&authorization=FsioToken%3A" and the token.
                    if (task.media.getPreview() != null) {
                        url = ChromecastManager.buildAuthorizedUrl(task.media.getPreview().getUrl(task.media.getContentUrl()), token);
                    } else {
                        url = ChromecastManager.buildAuthorizedUrl(task.media.getContentUrl(), token);
                    }

                    // The same authorized URL serves both as the metadata image and as the content
                    // URL of the media info.
                    metadata.a(new WebImage(Uri.parse(url)));

                    // The key and version in this identifier let tryResumeCast later recognise the
                    // same media on the receiver.
                    JSONObject mediaInfoIdentifier = ChromecastManager.buildMediaIdentifier(task.media);
                    s mediaInfo = new t(url).a(0).a("image/jpg").a(metadata).a(mediaInfoIdentifier).a();
                    if (mediaInfo != null) {
                        try {
                            // localPlaying is set before the send, so a status reported while
                            // it runs is not marked as remote playback.
                            ChromecastManager.localPlaying = true;
                            ChromecastManager.castCompanion.a(mediaInfo);
                        } catch (Exception e) {
                            // localPlaying is cleared again on failure so that a later "Now
                            // Casting" status can be marked as remote playback.
                            AppLog.warn(ChromecastManager.TAG, "Failed to cast image to Chromecast device: ", e);
                            ChromecastManager.localPlaying = false;
                        }
                    }
                    break;

                case MEDIA_AUDIO:
                case MEDIA_VIDEO:
                    ChromecastManager manager = task.manager;
                    Activity activity = task.activity;

                    if (activity == null) {
                        AppLog.error(ChromecastManager.TAG, "Null activity, cannot cast.");
                    } else {

                        // The ContentLoader is created once and reused; DelayedCastTask cancels it
                        // before each new cast.
                        if (manager.contentLoader == null) {
                            manager.contentLoader = new ContentLoader();
                        }
                        manager.contentLoader.load(
                                task.media,
                                new MediaLoadCallbackImpl(manager, token, activity));
                    }

                    break;

                default:
                    // Other media types are only logged, yet lastCastTime is still set below.
                    AppLog.debug(ChromecastManager.TAG, "Casting " + task.media.mediaType.name() + " not supported.");
            }

            // Setting lastCastTime to now makes the next scheduleCast wait up to 2.5 seconds.
            ChromecastManager.lastCastTime = new Date();
        } else {
            AppLog.error(ChromecastManager.TAG, "Could not retrieve derived auth token.");
            // Placing lastCastTime 2.5 seconds in the future after a failed token makes
            // scheduleCast wait up to 5 seconds: remaining = (now + 2500) - now + 2500.
            ChromecastManager.lastCastTime = new Date(new Date().getTime() + 2500L);
        }
    }
}
