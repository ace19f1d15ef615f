package com.telteno.mobile.sync.cast.chromecast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.telteno.mobile.backend.fsio.AudioInfo;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cast.CastCallback;
import com.telteno.mobile.sync.cast.CastManager;
import com.telteno.mobile.sync.dialogs.cast.CastDialogFactory;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.TextUtil;
import com.google.android.gms.cast.r;
import com.google.android.gms.cast.s;
import com.google.android.gms.cast.t;
import com.google.android.gms.cast.u;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.l;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chromecast implementation of the CastManager.
 * <p/>
 * Media is cast through the cast companion library. Images are sent to the receiver once a
 * derived auth token has been received; audio and video are loaded first and then sent.
 */
public class ChromecastManager extends CastManager {

    static final String TAG = ChromecastManager.class.getSimpleName();

    /**
     * Callback of the most recently initialized cast control.
     */
    static CastCallback castCallback;

    /**
     * Global instance of the companion lib.
     */
    static com.google.sample.castcompanionlibrary.cast.l castCompanion;

    /** Remote status callback. */
    private static com.google.sample.castcompanionlibrary.cast.a.d routerCallback;

    /**
     * Chromecast receiver application identifier.
     */
    private static String appId = null;

    /**
     * Activity class passed to the cast companion library.
     */
    private static final Class receiverActivityClass = FullScreenActivity.class;

    /**
     * Custom namespace passed to the cast companion library; none is used.
     */
    private static final String customNamespace = null;

    private static MediaRouter mediaRouter = null;

    private static int playServicesStatus = -1;

    /**
     * Date (day precision) formatter.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * True when media has been cast from this device.
     */
    static boolean localPlaying = false;

    /**
     * True when the receiver is playing media that was not cast from this device.
     */
    static boolean remotePlaying = false;

    /**
     * Timestamp for the last cast.
     * Allows later determination of time elapsed since last cast.
     */
    static Date lastCastTime = new Date();

    /** The timestamp of the last time when we received derived auth token. */
    static Date lastAuthTime = new Date();

    /** Base delay (as ms) to wait while trying to resume playback after new auth token has been
     * acquired. */
    static long authRetryDelay = Math.max(0, lastAuthTime.getTime()
            - new Date().getTime() + 500);

    /** Number of retries for resuming after new auth token was acquired. */
    static int maxRetries = 3;

    private RouteTracker routeTracker = null;

    private MediaRouteSelector routeSelector = null;

    private final Handler delayHandler = new Handler();

    final Handler resumeHandler = new Handler();

    MediaLoader castLoader;

    ContentLoader contentLoader;

    /**
     * Creates a new Chromecast manager for managing cast operations of a parent activity.
     */
    public ChromecastManager() {
        // Register the cast event listener.
        com.google.sample.castcompanionlibrary.a.b.a(new CastEventListener(this));
    }

    /**
     * The companion is created once per process with the receiver app id. It is then fetched again
     * for the given context, and routerCallback is registered on every call. The context must not
     * be null.
     */
    public static l getCastCompanion(Context context) throws com.google.sample.castcompanionlibrary.cast.b.a
    {
        Assert.assertNotNull("Context can not be null.", context);

        // Read from resources once and cached in a static for the process.
        if (appId == null) {
            appId = context.getResources().getString(R.string.CHROMECAST_RECEIVER_APP_ID);
        }

        if (castCompanion == null) {
            castCompanion = com.google.sample.castcompanionlibrary.cast.l.a(
                    context,
                    appId,
                    receiverActivityClass,
                    customNamespace);

            int level = AppLog.isDebug() ? 5 : 4;
            castCompanion.c(level);
            castCompanion.m();
            // Created only together with the companion, so it exists whenever this method has
            // created castCompanion.
            routerCallback = new RemoteStatusCallback();
        }

        // Fetch the instance again for the given context.
        castCompanion = l.d(context);
        // Registered again on each call because uninitializeCastControl removes it on every pause.
        castCompanion.a(routerCallback);

        if (!castCompanion.j()) {
            castCompanion.c(context);
        }

        return castCompanion;
    }

    /**
     * Sets up the media router and the route selector.
     */
    private void initializeRouter() {
        // Loads appId as well, because this can run through setCastDiscoveryEnabled before
        // getCastCompanion has ever been called.
        AppLog.debug(TAG, "initialize");

        Context context = SyncApplication.getAppContext();

        if (appId == null) {
            appId = context.getResources().getString(R.string.CHROMECAST_RECEIVER_APP_ID);
        }

        mediaRouter = MediaRouter.getInstance(context);
        routeTracker = new RouteTracker();
        routeSelector = new MediaRouteSelector.Builder().addControlCategory(
                r.a(appId)).build();
    }

    /**
     * mediaRouteMenuItem must be a MediaRouteButton, or the cast throws. A new factory is set on
     * each call.
     */
    static void setupDialogFactory(View mediaRouteMenuItem) {
        CastDialogFactory factory = new CastDialogFactory();
        MediaRouteButton mediaRouteButton = (MediaRouteButton) mediaRouteMenuItem;
        mediaRouteButton.setDialogFactory(factory);
    }

    /**
     * Returns true if Google Play Services are available on this device, false otherwise.
     */
    public static boolean isPlayServicesAvailable(Activity context) {

        boolean available;
        // Devices whose manufacturer matches these names are always reported unavailable, and Play
        // Services is never queried.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("amazon") || manufacturer.contains("jolla")) {
            AppLog.debug(TAG, "Google Play Services is disabled for this device: " + Build.MANUFACTURER + " Model: " + Build.MODEL);
            available = false;
        } else {
            // -1 means not checked yet. Any status, including an error, is cached, so the check
            // and the recovery dialog run at most once per process.
            if (playServicesStatus == -1) {
                AppLog.debug(TAG, "Google play not verified yet, about to do it now");

                int status = com.google.android.gms.common.f.a(context);
                switch (status) {
                    case 0:
                        AppLog.debug(TAG, "Google Play service is ok");
                        break;

                    case 1:
                        AppLog.error(TAG, "Google Play service is missing");
                        break;

                    case 3:
                        AppLog.error(TAG, "Google Play service is disabled");
                        break;

                    default:
                        AppLog.error(TAG, "Error code from Google Play Services check: " + status);
                        if (com.google.android.gms.common.f.b(status)) {
                            Dialog dialog =
                                    com.google.android.gms.common.f.a(status, context);
                            dialog.setOnCancelListener(
                                    new PlayServicesCancelListener());
                            dialog.show();
                        } else
                            AppLog.error(TAG, "error is not user recoverable: " + status);
                        break;
                }
                playServicesStatus = status;
            }

            // Only status 0, the branch logged as OK, counts as available.
            available = (playServicesStatus == 0);
        }

        return available;
    }

    @Override
    public final void setCastDiscoveryEnabled(boolean isEnabled)
    {
        // The router and this manager's tracker are set up lazily. Enabling adds an active-scan callback, and disabling
        // removes it.
        if (routeTracker == null) {
            initializeRouter();
        }

        if (isEnabled) {
            mediaRouter.addCallback(routeSelector, routeTracker, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }
        else {
            mediaRouter.removeCallback(routeTracker);
        }
    }

    public final void initializeCastControl(
            FragmentActivity context, View mediaRouteMenuItem, CastCallback callback) {
        // Without Play Services no callback is registered, so the button gets no visibility
        // updates from the manager.
        if (!isPlayServicesAvailable(context)) {
            AppLog.warn(TAG, "initializeCastControl, play service not available for: "
                    + context.getClass().getSimpleName());
        } else {
            AppLog.debug(TAG, "initializeCastControl " + context.getClass().getSimpleName());

            // Cast related initialization only for those devices that
            // have Google Play Services available.
            if (playServicesStatus == 0) {
                try {
                    // Initialize/get the companion instance.
                    castCompanion = getCastCompanion(context);

                } catch (com.google.sample.castcompanionlibrary.cast.b.a ex) {
                    AppLog.error(TAG, "Cast Manager initialization failed: " + ex.getMessage());
                    Assert.fail("Cast Manager initialization failed.");
                }

                castCompanion.a(context);

                if (routeTracker == null) {
                    initializeRouter();
                }

                // Static and overwritten here, so only the most recently initialized control
                // receives events.
                castCallback = callback;

                // Pass the callback to the route tracker and apply the returned button visibility.
                callback.setButtonVisibility(routeTracker.attach(callback));

                MediaRouteButton mediaRouteButton = (MediaRouteButton) mediaRouteMenuItem;
                mediaRouteButton.setRouteSelector(routeSelector);
                setupDialogFactory(mediaRouteMenuItem);
            }
        }
    }

    @Override
    public final void uninitializeCastControl(FragmentActivity context) {
        AppLog.debug(TAG, "denitializeCastControl " + context.getClass().getSimpleName());

        // Clean up, but do not reset
        delayHandler.removeCallbacksAndMessages(null);
        resumeHandler.removeCallbacksAndMessages(null);

        // Failures while unregistering are logged and swallowed so that pause always completes.
        try {
            if (castCompanion != null) {
                castCompanion.b(routerCallback);
            }
        } catch (Exception ex) {
            AppLog.warn(TAG, "Error: uninitializeCastControl: ", ex);
        }
    }

    @Override
    public final boolean isConnected() {
        // False until a companion exists, even if a route was selected.
        return castCompanion != null && castCompanion.j();
    }

    public final boolean hasActiveRoutes() {
        return routeTracker != null && routeTracker.getRouteCount() != 0;
    }

    /**
     * Only the latest request survives, because earlier pending casts are removed first. If the
     * last cast was 1000 ms ago, remaining is 1500 ms; after 2500 ms or more it is 0. After a
     * token failure, lastCastTime is 2500 ms in the future, so the wait can reach 5000 ms.
     */
    @Override
    public final void scheduleCast(final FragmentActivity context, final ContentMedia cm) {
        // Clean up the delayed tasks so that the queue is not flooded by delayed tasks.
        delayHandler.removeCallbacksAndMessages(null);

        // Start casting no sooner than 2.5 seconds after the last cast.
        long remaining = Math.max(0, lastCastTime.getTime() - new Date().getTime() + 2500);

        DelayedCastTask cast = new DelayedCastTask(this, context, cm);
        AppLog.debug(TAG, "Delaying casting " + remaining);
        delayHandler.postDelayed(cast, remaining);
    }

    /**
     * castCompanion must already exist. Returns true only when the receiver's media matches this
     * key and version. Any exception gives false.
     */
    public static boolean tryResumeCast(Activity context, ContentMedia cm) {
        boolean resumed = false;
        castCompanion.a(context);

        try {
            if ((castCompanion.A() || castCompanion.B())) {
                AppLog.debug(TAG, "Content being casted, so attempting to resume.");

                boolean sameMedia = false;
                s mediaInfo = castCompanion.C();
                // Receiver media without custom data never counts as the same media.
                JSONObject remoteMedia = mediaInfo.f();

                // The receiver holds the requested media if key and version match.
                if (remoteMedia != null) {
                    JSONObject localMedia = buildMediaIdentifier(cm);
                    if (localMedia.optString("cm.key").compareTo(remoteMedia.optString("cm.key")) == 0
                            && localMedia.optLong("cm.version") == remoteMedia.optLong("cm.version")) {
                        sameMedia = true;
                    }
                }

                // Image media is not reloaded here.
                if (sameMedia && MediaType.MEDIA_IMAGE != cm.mediaType) {
                    // Only audio and video are reloaded here. Matching image media still returns
                    // true, so the caller skips sending it again.
                    l.a(context, mediaInfo, (int) castCompanion.E(), false);
                }

                resumed = sameMedia;
            } else {
                AppLog.debug(TAG, "Nothing being casted, so not attempting to resume.");
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Attempt to resume casting failed: " + ex);
        }

        return resumed;
    }

    /**
     * Builds the media info for casting a video.
     *
     * @param media the video to cast.
     * @param token derived auth token
     */
    static s buildVideoMediaInfo(ContentMedia media, String token) {
        // Thumbnail and preview URLs carry the token, but the stream URL is used as is. A missing
        // thumbnail falls back to a static file-type image.
        u metadata = new u(1);
        metadata.a("com.google.android.gms.cast.metadata.TITLE", media.name);
        Context context = SyncApplication.getAppContext();
        // The label resource is a format string that takes the app name.
        String format = context.getString(R.string.CAST_SENDER_APPICATION_LABEL);
        String senderApp = String.format(format, context.getString(R.string.APP_NAME));
        metadata.a("com.google.android.gms.cast.metadata.STUDIO", senderApp);
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", dateFormat.format(media.date).toString());

        String url = media.getStreamUrl();
        AppLog.debug(TAG, "Video URL: " + url);

        if (media.getThumbnail() != null) {
            String thumbnailUrl = media.getThumbnail().getUrl(media.getContentUrl());
            metadata.a(new WebImage(Uri.parse(buildAuthorizedUrl(thumbnailUrl, token))));
        } else {
            metadata.a(new WebImage(Uri.parse(context.getString(R.string.HOST_CP_SHARE)
                    + "/theme/img/chromecast/filetype_videos.png")));
        }

        if (media.getPreview() != null) {
            String previewUrl = media.getPreview().getUrl(media.getContentUrl());
            metadata.a(new WebImage(Uri.parse(buildAuthorizedUrl(previewUrl, token))));
        }

        JSONObject mediaInfoIdentifier = buildMediaIdentifier(media);
        return new t(url).a(1).a("video/mp4").a(metadata).a(mediaInfoIdentifier).a();
    }

    /**
     * Builds the media info for casting an audio file. The title is composed of the
     * audio info fields when available.
     *
     * @param media the audio file to cast.
     * @param token derived auth token
     */
    static s buildAudioMediaInfo(ContentMedia media, String token) {
        // Example: artist "A", title "T", album "B" gives "A - T, B". Only album "B" gives "B". If
        // all three are empty, media.name is used.
        u metadata = new u(3);

        AudioInfo audioInfo = media.getAudioInfo();
        String title;
        if (audioInfo == null) {
            title = media.name;
        } else {
            title = "";
            if (!TextUtil.isEmpty(audioInfo.getArtist())) {
                title = audioInfo.getArtist();
            }
            if (!TextUtil.isEmpty(audioInfo.getTitle())) {
                if (!TextUtil.isEmpty(title)) {
                    title = title + " - ";
                }
                title = title + audioInfo.getTitle();
            }
            if (!TextUtil.isEmpty(audioInfo.getAlbum())) {
                if (!TextUtil.isEmpty(title)) {
                    title = title + ", ";
                }
                title = title + audioInfo.getAlbum();
            }
            if (TextUtil.isEmpty(title)) {
                title = media.name;
            }
        }

        metadata.a("com.google.android.gms.cast.metadata.TITLE", title);
        Context context = SyncApplication.getAppContext();
        String format = context.getString(R.string.CAST_SENDER_APPICATION_LABEL);
        String senderApp = String.format(format, context.getString(R.string.APP_NAME));
        metadata.a("com.google.android.gms.cast.metadata.STUDIO", senderApp);
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", dateFormat.format(media.date).toString());

        String url = media.getStreamUrl();
        AppLog.debug(TAG, "Audio URL: " + url);

        if (media.getThumbnail() != null) {
            String thumbnailUrl = media.getThumbnail().getUrl(media.getContentUrl());
            metadata.a(new WebImage(Uri.parse(buildAuthorizedUrl(thumbnailUrl, token))));
        } else {
            metadata.a(new WebImage(Uri.parse(context.getString(R.string.HOST_CP_SHARE)
                    + "/theme/img/chromecast/filetype_music.png")));
        }

        if (media.getPreview() != null) {
            String previewUrl = media.getPreview().getUrl(media.getContentUrl());
            metadata.a(new WebImage(Uri.parse(buildAuthorizedUrl(previewUrl, token))));
        }

        JSONObject mediaInfoIdentifier = buildMediaIdentifier(media);
        return new t(url).a(1).a("audio/mp3").a(metadata).a(mediaInfoIdentifier).a();
    }

    /**
     * Provides full URL address for accessing remote media item.
     *
     * @param server the URL of the media content.
     *
     * @param token derived auth token
     */
    static String buildAuthorizedUrl(String server, String token) {
        // Escape the characters (, ) and ' and append the auth token.
        return server.replaceAll("\\(", "%28")
                .replaceAll("\\)","%29")
                .replaceAll("\\'", "%27")
                + "&authorization=FsioToken%3A" + token;
    }

    /**
     * Converts the given ContentMedia object to a JSONObject that contains
     * certain predefined identifying fields of the media object. These fields are
     * used for identifying the content being cast.
     *
     * @param media the media item to build an identifier for.
     */
    static JSONObject buildMediaIdentifier(ContentMedia media)
    {
        JSONObject identifier = null;

        try {
            // tryResumeCast compares cm.key and cm.version against the receiver's custom data.
            // Renaming these keys breaks resume. Returns null if building fails.
            identifier = new JSONObject();
            identifier.put("cm.key", media.key);
            identifier.put("cm.version", media.versionId);

            switch (media.mediaType) {
                case MEDIA_AUDIO:
                    identifier.put("mediainfo.type", 3);
                    break;
                case MEDIA_VIDEO:
                    identifier.put("mediainfo.type", 1);
                    break;
                case MEDIA_IMAGE:
                    identifier.put("mediainfo.type", 4);
                    break;
                // Media types not listed above are tagged 0.
                default:
                    identifier.put("mediainfo.type", 0);
                    break;
            }

        } catch (JSONException e) {
           AppLog.error(TAG, "Could not create identifier for casted media: " + media);
           identifier = null;
        }

        return identifier;
    }
}
