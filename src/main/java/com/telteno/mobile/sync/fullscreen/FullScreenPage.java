/*
 * Shows one media item of a group as a pager page. bindPage ties the page to a position of the
 * GroupProvider, and setActive switches the page between a low-quality preview and a high-quality
 * image. loadThumbnail asks the shared CoverArtLoader for bitmaps, and ThumbnailCallback later
 * puts them on screen. The static lastBitmapPair lets a newly built page for the same media
 * revision show a cached bitmap at once. setListener must be called before setActive(true),
 * because activation reports the page to the listener.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaMetadata;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.MediaIcons;

/**
 * A page of the full screen pager showing one media item.
 */
public final class FullScreenPage extends FrameLayout {
    /**
     * Shared by all pages: it pairs a getMediaKey key with the low-quality bitmap that
     * ThumbnailCallback stored while its page was active. bindPage reuses it only on an exact key
     * match, so a new revision never gets an old bitmap.
     */
    static Pair<String, Bitmap> lastBitmapPair;

    protected CoverArtLoader bitmapLoader;

    protected View progressBar;
    protected TextView progressText;
    protected ZoomableImage image;
    protected View imageIconLayout;
    private final ImageView imageIcon;
    protected ImageView playIcon;
    protected ContentMedia media;

    int pageIndex;
    final GroupProvider groupProvider;
    FullScreenListener listener;
    boolean active;
    /**
     * Low-quality bitmap from a non-HQ callback, shown again when the page turns inactive; null
     * until one arrives.
     */
    Bitmap lowQualityBitmap;

    public FullScreenPage(final Context context, final GroupProvider provider) {
        super(context);
        groupProvider = provider;

        bitmapLoader = ((SyncApplication) SyncApplication.getInstance()).getCoverArtLoader();

        inflate(context, R.layout.fullscreen_fragment, this);
        
        progressBar = findViewById(R.id.fullscreenProgressBar);
        imageIconLayout = findViewById(R.id.fullscreenImageIconLayout);
        imageIcon = (ImageView)imageIconLayout.findViewById(R.id.fullscreenImageIcon);
        progressText = (TextView) findViewById(R.id.fullscreenProgressText);
        image = (ZoomableImage) findViewById(R.id.fullscreenImage);
        playIcon = (ImageView) findViewById(R.id.fullscreenPlayIcon);

        AppLog.debug("FullScreenPage", "new page");
    }

    public final void bindPage(final int position) {
        pageIndex = position;
        media = groupProvider.getMediaAt(position);
        // The provider decides which page is active: a page is active when its media equals the
        // provider's active media.
        active = media.equals(groupProvider.getActiveMedia());
        imageIcon.setImageResource(MediaIcons.getIconResource(media));

        updateControls();

        AppLog.debug("FullScreenPage", "update page " + position + " active: " + active);

        // An active page with no preview first tries the shared cache; on a hit it shows the
        // cached bitmap at once and fetches only the high-quality one.
        if (active && lowQualityBitmap == null) {
            if (lastBitmapPair != null && lastBitmapPair.first.equals(getMediaKey())) {
                lowQualityBitmap = lastBitmapPair.second;
                image.setImageBitmap(lowQualityBitmap);
                progressBar.setVisibility(View.GONE);
                imageIconLayout.setVisibility(View.GONE);

                loadThumbnail(media, active, true);
                return;
            } else {
                // On a miss the cache entry is dropped and a low-quality bitmap is fetched without
                // being shown, so it is ready for when the page turns inactive; control then falls
                // through to the shown request below.
                lastBitmapPair = null;
                lowQualityBitmap = null;
                imageIconLayout.setVisibility(View.VISIBLE);
                
                loadThumbnail(media, false, false);
            }
        }
        // An inactive page gets a low-quality bitmap that is shown, since hq is false; an active
        // page that already has its preview gets the high-quality one.
        loadThumbnail(media, active, true);
    }

    public final boolean isActive() {
        return active;
    }

    public final void setPageIndex(final int position) {
        pageIndex = position;
    }

    public final int getPageIndex() {
        return pageIndex;
     }

    public final void setActive(final boolean nowActive) {
        // Returns if we have not yet properly initialized the page data
        if (media == null) {
            return;
        }

        final boolean wasActive = active;
        boolean refreshThumbnails = false;

        if (nowActive) {
            // Activate the media data
            final ContentMedia updatedMedia = groupProvider.getActiveMedia();
            // Checking the revision too catches an edited file with the same identity; the page
            // then takes the provider's media and position and reloads from scratch.
            if (!media.equals(updatedMedia) || media.revision != updatedMedia.revision) {
                media = updatedMedia;
                pageIndex = groupProvider.getActiveGroupPosition();
                updateControls();
                lowQualityBitmap = null;
                image.setImageDrawable(null);
                imageIcon.setImageResource(MediaIcons.getIconResource(media));
                imageIconLayout.setVisibility(View.VISIBLE);
                refreshThumbnails = true;
                loadThumbnail(media, false, false);
                loadThumbnail(media, true, true);
                AppLog.debug("FullScreenPage", "File has changed in page " + pageIndex);
            }
        }

        // Turning active requests both qualities and reports the page index to the listener.
        // Turning inactive puts the stored low-quality bitmap back, or clears the image if no
        // bitmap has arrived.
        if (nowActive && (!wasActive || refreshThumbnails)) {
            loadThumbnail(media, false, false);
            loadThumbnail(media, true, true);
            listener.onPageActivated(pageIndex);
            AppLog.debug("FullScreenPage", "Page " + pageIndex + " set as ACTIVE");
        } else if (wasActive && !nowActive) {
            AppLog.debug("FullScreenPage", "Show LQ drawable: " + lowQualityBitmap);
            image.setImageBitmap(lowQualityBitmap);
            AppLog.debug("FullScreenPage", "Page " + pageIndex + " set as INACTIVE");
        }

        active = nowActive;
    }

    private void updateControls() {
        // Audio and video get a play button wired to PageClickListener; only images can be zoomed.
        if (media.mediaType.equals(MediaType.MEDIA_AUDIO) ||
                media.mediaType.equals(MediaType.MEDIA_VIDEO)) {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setOnClickListener(new PageClickListener(this));
        } else {
            playIcon.setVisibility(View.GONE);
        }

        if(media.mediaType.equals(MediaType.MEDIA_IMAGE)) {
            image.setZoomEnabled(true);
        } else {
            image.setZoomEnabled(false);
        }

    }

    public final void setListener(final FullScreenListener listener) {
        this.listener = listener;
    }

    private void loadThumbnail(final ContentMedia media, final boolean hq, final boolean show) {
        if (media != null) {
            // Longest side of a widthxheight resolution, e.g. 1920x1080 gives 1920. Both parts
            // must parse as integers; the value stays 0 without metadata or an 'x'.
            int maxSize = 0;

            final MediaMetadata metadata = media.getMetadata();
            if (metadata != null) {
                final String dimensions = metadata.getResolution();
                if (null != dimensions && dimensions.contains("x")) {
                    final String[] dims = dimensions.split("x");
                    maxSize = Math.max(Integer.valueOf(dims[0]), Integer.valueOf(dims[1]));
                }
            }
            final ThumbnailCallback callback = new ThumbnailCallback(this, hq, show);
            // Media under 2048 pixels on its longest side, like the 1920 case, is fetched at full
            // size via Integer.MAX_VALUE; larger or unknown sizes, like 4000 or 0, are capped at
            // 2048.
            if (maxSize > 0 && maxSize < 2048) {
                AppLog.debug("FullScreenPage", "Get fullsize image for page " + pageIndex + " HQ: " + hq + " show: " + show);
                bitmapLoader.requestThumbnail(media, Integer.MAX_VALUE, callback);
            } else {
                
                bitmapLoader.requestThumbnail(media, 2048, callback);
                AppLog.debug("FullScreenPage", "Get large thumbnail page " + pageIndex + " HQ: " + hq + " show: " + show);
            }
        }
    }

    public final boolean isZoomed() {
        return image != null && image.getScale() > 1.0f;
    }

    /**
     * Joins id and revision with '#', so every new revision of the same file gets a different
     * cache key.
     */
    final String getMediaKey() {
        return media.id + "#" + media.revision;
    }
}
