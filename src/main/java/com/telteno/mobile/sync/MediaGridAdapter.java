/*
 * Binds ContentMedia items to recycled grid cells through a GridViewHolder stored as each view's
 * tag. getView inflates or reuses a cell and calls bindHolder. bindMedia rebinds only when the
 * view still shows the requested position. bindHolder sets the thumbnail, the name text, the
 * offline fade, the status icons, the selection overlay and the cell visibility. Thumbnails come
 * from CoverArtLoader's cache or from a request whose ThumbnailLoadCallback writes back into the
 * same holder. The holder fields mediaId, mediaRevision, thumbnailLoaded and thumbnailRequest are
 * the state both sides share.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaSource;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.thumbnail.CoverArtLoader;
import com.telteno.mobile.sync.util.AppSettings;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.MediaIcons;
import com.telteno.mobile.sync.util.StringUtils;

import junit.framework.Assert;

public final class MediaGridAdapter extends BaseMediaAdapter {

	/**
	 * Package-visible because ThumbnailLoadCallback uses it to load the fade animation.
	 */
	final Context context;
	private final Drawable placeholderDrawable;
	private final CoverArtLoader thumbnailCache;
	
	/**
	 * Whether text should be visible always. 
	 * By default text is not shown if a file has a thumbnail.
	 */
	boolean alwaysUpdateText = false;
	
	/**
	 * When false, loadThumbnail uses only thumbnails already in the cache and starts no request,
	 * so uncached items keep their type icon or placeholder.
	 */
	private boolean loadThumbnails = true;
	
	public MediaGridAdapter(CacheWindow cacheWindow, Context context, GridListener dataController, SyncHelper syncHelper) {
		super(cacheWindow, context, dataController, syncHelper);
		
		this.context = context;
		
		this.thumbnailCache = ((SyncApplication)SyncApplication.getInstance()).getCoverArtLoader();
		
		// mutate() gives this adapter its own drawable state, so the alpha set on the next line
		// does not change other drawables loaded from the same resource.
		placeholderDrawable = this.context.getResources().getDrawable(R.drawable.ic_grid_filetype_other).mutate();
		placeholderDrawable.setAlpha(this.context.getResources().getInteger(R.integer.Alpha20PercentOpaque));
	}
	
	public final void enableAlwaysUpdateText() {
		alwaysUpdateText = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		
		GridViewHolder holder;
		// A reused view must carry the holder that the inflate branch attached, and the assert
		// fails otherwise.
		if (view != null) {
			holder = ((GridViewHolder) view.getTag());
			Assert.assertNotNull(holder);
		}
		else {
			view = inflater.inflate(R.layout.grid_column, null);
			holder = new GridViewHolder(view);
			view.setTag(holder);
		}
		ContentMedia media = getMedia(position, view);

		bindHolder(holder, media, view, position);

		return view;
	}
	
	@Override
	protected final void bindMedia(ContentMedia media, View view, int position) {
		GridViewHolder holder = (GridViewHolder) view.getTag();
		// Rebinds only if the view still shows this position. A view that has since been reused
		// for another position, or one with no holder, is left alone.
		if (holder != null && holder.boundPosition == position) {
			bindHolder(holder, media, view, position);
		}
	}
	
	private void bindHolder(final GridViewHolder holder, final ContentMedia media, final View view, final int position) {
		
		media.refresh();
		
		// Recorded first so that later bindMedia calls can compare positions.
		holder.boundPosition = position;
		view.setContentDescription(StringUtils.toContentDescription(ContentMedia.getDisplayName(context, media), 1, context, false));
		
		// A different id or revision means the holder's content is stale, so the holder is reset
		// and any pending request is cancelled. For example, a holder showing id A at revision 3
		// reloads when bound to A at revision 4, while binding A at revision 3 again skips to the
		// else-if below.
		if (media.revision != holder.mediaRevision || !media.id.equals(holder.mediaId)) {
			holder.mediaId = media.id;
			holder.mediaRevision = media.revision;
			holder.thumbnailLoaded = false;
			if (holder.thumbnailRequest != null) {
				thumbnailCache.cancel(holder.thumbnailRequest);
				holder.thumbnailRequest = null;
			}
			ImageView imageView = holder.thumbnailImage;
			if (media.isTextFile()) {
				view.setContentDescription(StringUtils.toContentDescription(ContentMedia.getDisplayName(context, media), 1, context, false));
				// For text files we'll show one centered icon
				imageView.setScaleType(ScaleType.FIT_CENTER);
				
				// For text files we set extra text at the bottom, to add padding there too
				float tenDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, context.getResources().getDisplayMetrics());
				holder.fileNameView.setMinLines(2);
				int lineHeight = holder.fileNameView.getLineHeight();
				// Ten dp of top padding, and bottom padding of two name lines, so the icon sits
				// above the text. For example, a 20 px line height gives 40 px of bottom padding.
				imageView.setPadding(imageView.getPaddingLeft(),
						(int)tenDp,
						imageView.getPaddingRight(),
						lineHeight*2);
				
			} else {
				// Scale the thumbnail nicely so that it always fills the box.
				// If we don't do this, a thumbnail where the aspect ratio
				// is not 1:1 will have black bars above and below or on each side.
				if (media.isFolder() || media.isCollection()) {
					// Folders and collections are stretched to the box; other files are
					// center-cropped.
					imageView.setScaleType(ScaleType.FIT_XY);
				} else {
					imageView.setScaleType(ScaleType.CENTER_CROP);
				}
				// For text files we set extra text at the bottom, so let's reset padding if it's not set
				int padding = imageView.getPaddingLeft();
				// Uses the left padding on all four sides, which undoes the text-file top and
				// bottom padding when a reused cell shows another kind of item.
				imageView.setPadding(padding, padding, padding, padding);
				holder.fileNameView.setMinLines(1);

			}
			loadThumbnail(media, holder);
		}
		else if (isPreviewable(media) && !holder.thumbnailLoaded && holder.thumbnailRequest == null) {
			// For the same item and revision, loading is retried only for a previewable item with
			// no thumbnail shown and no request in flight, so repeated binds do not stack
			// requests.
			loadThumbnail(media, holder);
		}

		
		// The fade shows only while offline for items not available offline, and is cleared on
		// every bind because cells are reused.
		final int visibility = NetworkState.isOffline() && !media.isAvailableOffline() ? View.VISIBLE : View.GONE;
		holder.fadeView.setVisibility(visibility);
		
		// Setup the file name text view, if applicable
		if (this.alwaysUpdateText || !holder.thumbnailLoaded || media.mediaType == MediaType.MEDIA_AUDIO) {
			// The name is rewritten when text is always shown, when no thumbnail is loaded, or for
			// audio; otherwise the text from the last write stays.
			String filename = ContentMedia.getDisplayName(context, media);
			holder.fileNameView.setText(filename);
			if (media.isTextFile()) {
				int transparent = context.getResources().getColor(android.R.color.transparent);
				holder.fileNameView.setBackgroundColor(transparent);
				holder.fileNameView.setTextColor(context.getResources().getColor(R.color.CONFIG_COLOR_CONTRASTING_TEXT_IN_VIEW));	
				// The text file whose name equals the highlighted name is shown in bold; every
				// other text file is reset to normal weight.
				if (filename.equals(AppSettings.getHighlightedName())) {
					holder.fileNameView.setTypeface(null, Typeface.BOLD);
				} else {
					holder.fileNameView.setTypeface(null, Typeface.NORMAL);
				}
			} else {
				holder.fileNameView.setBackgroundColor(context.getResources().getColor(R.color.FiftyPercentBlack));
				holder.fileNameView.setTextAppearance(context, R.style.maH9);
				// The color is set after setTextAppearance, because that style can set a text
				// color of its own.
				holder.fileNameView.setTextColor(context.getResources().getColor(android.R.color.white));
			}
		}
		
		/*
		 * display correct status icons
		 */
		
		if (media != null) {
			// Clearing resets the slot counter. Each group below adds at most one icon, four in
			// all, which matches the holder's four slots.
			holder.clearStatusIcons();

			/*
			 * Favorites
			 */
			SyncApplication syncApplication = (SyncApplication)SyncApplication.getInstance();
			// Starred gives a steady favorite icon, a pending star or unstar gives a pulsing one,
			// and any other state gives none.
			StarredState starredState = syncApplication.getStarredState(media);
			if (starredState.equals(StarredState.Starred)) {
				holder.addStatusIcon(R.drawable.filestatus_grid_favorite, false /* no animate */);
			} else {
				if (starredState.equals(StarredState.StarringPending) || starredState.equals(StarredState.UnStarringPending)) {
					holder.addStatusIcon(R.drawable.filestatus_grid_favorite, true /* animate */);
				}
			}
			
			/*
			 * Shared
			 */
			if (media.isShared()) {
				holder.addStatusIcon(R.drawable.filestatus_grid_shared, false /* no animate */);
			}
			
			/*
			 * Offline availability
			 */
			
			if (media.offlineState == 1) {
				// offlineState 1 gives a pulsing offline icon and 2 a steady one; any other value
				// gives none.
				holder.addStatusIcon(R.drawable.filestatus_grid_offline, true /* animate */);
			} else if (media.offlineState == 2) {
				holder.addStatusIcon(R.drawable.filestatus_grid_offline, false /* no animate */);
			}
			
			/*
			 * Cloud services
			 */
			if (AppSettings.isCloudIconsEnabled()) {
				// The cloud icon is added only for non-container items whose source is registered
				// and enabled. Facebook, Dropbox and Picasa have their own icons, and any other
				// type gets the generic cloud icon.
				boolean isContainer = media.isFolder() || media.isCollection();
				
				if (!isContainer) {
					CloudSource source = CloudStatusRegistry.getSource(media.cloudSourceId);
					if (source != null && source.isEnabled()) {
						switch(source.getType()) {
							case facebook:
								holder.addStatusIcon(R.drawable.filestatus_grid_facebook, false /* don't animate */);
								break;
							case dropbox:
								holder.addStatusIcon(R.drawable.filestatus_grid_dropbox, false /* don't animate */);
								break;
							case google_picasa:
								holder.addStatusIcon(R.drawable.filestatus_grid_picasa, false /* don't animate */);
								break;
							default:
								holder.addStatusIcon(R.drawable.filestatus_grid_cloud, false /* don't animate */);
								break;
						}
					}
				}
			}
		}

		
		
		/*
		 * Display selected items with opaque thumbnail.
		 */
		
		if (this.isSelectionMode() && media.isSelectable()) {
			// In selection mode a selectable item shows its checkbox, and both the overlay and the
			// checked state follow isSelected.
			holder.checkbox.setVisibility(View.VISIBLE);
			if (isSelected(media)) {
				holder.selectedOverlay.setVisibility(View.VISIBLE);
				holder.checkbox.setSelected(true);
			} else {
				holder.selectedOverlay.setVisibility(View.GONE);
				holder.checkbox.setSelected(false);
			}
		} else if(this.isHighlightMode()) {
			// Highlight mode hides the checkbox and shows only the overlay for selected items.
			holder.checkbox.setVisibility(View.GONE);
			if (isSelected(media)) {
				holder.selectedOverlay.setVisibility(View.VISIBLE);
			} else {
				holder.selectedOverlay.setVisibility(View.GONE);
			}
		} else {
			// Outside both modes, and for unselectable items in selection mode, both the overlay
			// and the checkbox are hidden.
			holder.selectedOverlay.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.GONE);
		}
		
		// Hide media that is marked as hidden.
		if (media.isHidden() ) {
			// Both branches set visibility because cells are reused; a cell hidden once would
			// otherwise stay hidden for the next item.
			view.setVisibility(View.GONE);
			onMediaHidden();
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A cached bitmap is shown at once. On a cache miss, and only when loading is enabled and the
	 * type is image, audio, video or playlist, a request is started, and the type icon or
	 * placeholder fills the cell meanwhile. Folders and collections never reach the cache and only
	 * get their overlay set.
	 */
	private void loadThumbnail(ContentMedia media, GridViewHolder holder) {
		Bitmap thumbnail = null;
		if (isPreviewable(media)) {
			thumbnail = CoverArtLoader.getCachedThumbnail(media);
			if (thumbnail == null) {
				if (this.loadThumbnails) {
					final boolean thumbnailableFileType = media != null &&
							media.mediaType != null && (media.mediaType == MediaType.MEDIA_IMAGE || media.mediaType == MediaType.MEDIA_AUDIO ||
							media.mediaType == MediaType.MEDIA_VIDEO || media.mediaType == MediaType.MEDIA_PLAYLIST);
					Object thumbnailRequest = null;
					if (thumbnailableFileType) {
						final MediaSource source = media.mediaSource;
						thumbnailRequest = thumbnailCache.requestThumbnail(media, source,
								new ThumbnailLoadCallback(this, holder, media));
					}
					// True only when a request was actually issued; ThumbnailLoadCallback fades
					// the image in only in that case, so cache hits appear without animation.
					holder.thumbnailPending = (thumbnailRequest != null);
					holder.thumbnailRequest = thumbnailRequest;
				}
				// The overlay badge stays hidden until a thumbnail arrives.
				setOverlayIcon(media, holder, false);
			} else {
				// The name hides behind a cached thumbnail unless text is always shown or the item
				// is audio.
				holder.thumbnailImage.setImageBitmap(thumbnail);
				if (alwaysUpdateText || (media.mediaType == MediaType.MEDIA_AUDIO)) {
					holder.fileNameView.setVisibility(View.VISIBLE);
				} else {
					holder.fileNameView.setVisibility(View.GONE);
				}
				holder.thumbnailLoaded = true;
				setOverlayIcon(media, holder, true);
			}
		} else {
			setOverlayIcon(media, holder, true);
		}
		// With no thumbnail, a file with an empty extension gives the placeholder with no name; a
		// folder, a container or any other extension gives the type icon with the name visible.
		if (thumbnail == null) {
			if (media.extension.length() > 0 || media.isFolder() || media.isContainer()) {
				holder.thumbnailImage.setImageDrawable(MediaIcons.getIcon(media, context));
				if (media.isTextFile()) {
					DrawableTinter.tint(holder.thumbnailImage, context.getResources());
				}
				holder.fileNameView.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnailImage.setImageDrawable(placeholderDrawable);
				holder.fileNameView.setVisibility(View.GONE);
			}
		}
	}

	private static boolean isPreviewable(ContentMedia media) {
		// Everything except folders and collections is at least tried for a thumbnail.
		return !media.isFolder() && !media.isCollection();
	}
	
	/**
	 * Static and shared with ThumbnailLoadCallback. The music or video badge shows only when
	 * thumbnailLoaded is true and the type matches; every other case hides the overlay.
	 */
	static void setOverlayIcon(ContentMedia media, GridViewHolder holder, boolean thumbnailLoaded) {
		if (!thumbnailLoaded) {
			holder.overlayImage.setVisibility(View.GONE);
		} else if (media.mediaType == MediaType.MEDIA_AUDIO) {
			holder.overlayImage.setImageResource(R.drawable.ic_grid_filetype_music_overlay );
			holder.overlayImage.setVisibility(View.VISIBLE);
		} else if (media.mediaType == MediaType.MEDIA_VIDEO) {
			holder.overlayImage.setImageResource(R.drawable.ic_grid_filetype_videos_overlay );
			holder.overlayImage.setVisibility(View.VISIBLE);
		} else {
			holder.overlayImage.setVisibility(View.GONE);
		}
	}
	
	public final void markChanged() {
		dataChanged = true;
	}
	
	public final void setLoadThumbnails(boolean loadThumbnails) {
		// Affects only later binds; requests already started keep running.
		this.loadThumbnails = loadThumbnails;
	}
}
