package com.telteno.mobile.sync;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.thumbnail.ThumbnailLoadListener;
import com.telteno.mobile.sync.util.AppLog;

/**
 * Handles thumbnail loading results and provides feedback to UI.
 */
final class ThumbnailLoadCallback extends ThumbnailLoadListener {
		
		/**
		 * For the duration of this request, it's possible that the holder has been assigned
		 * for another item. We need to check that we're not updating a holder that is
		 * not visible on screen anymore.
		 */
		final GridViewHolder holder;
		
		final MediaGridAdapter adapter;
		final ContentMedia media;
		
		ThumbnailLoadCallback(MediaGridAdapter adapter, GridViewHolder holder, ContentMedia media) {
			this.adapter = adapter;
			this.holder = holder;
			this.media = media;
		}

		@Override
		public final void onProgressChanged(int percentCompleted) {
		}

		@Override
		public final void onThumbnailReady(ContentMedia media, Bitmap bitmap, boolean isFromMemoryCache) {
			// Matches by id only; a result for any other id is logged and dropped.
			if (media.id.equals(holder.mediaId)) {
				holder.thumbnailRequest = null;
				if (bitmap != null) {
					holder.thumbnailImage.setImageBitmap(bitmap);
					
					holder.thumbnailLoaded = true;
					if (adapter.alwaysUpdateText || (media.mediaType == MediaType.MEDIA_AUDIO)) {
						holder.fileNameView.setVisibility(View.VISIBLE);
					} else {
						holder.fileNameView.setVisibility(View.GONE);
					}

					// Only results of an issued request fade in.
					if (holder.thumbnailPending) {
						Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.grid_item_anim_fade);
						holder.thumbnailImage.setAnimation(anim);
						anim.start();
					}
	
				}
				// The overlay uses the media captured at request time and is marked loaded even
				// when the bitmap is null.
				adapter.setOverlayIcon(this.media, holder, true);
			} else {
				AppLog.debug("GridDatabaseAdapter", "thumbnailReady but file not in view anymore");
			}	
		}

		@Override
		public final void onThumbnailFailed(ContentMedia media) {
			
			if (media.id.equals(holder.mediaId)) {
				holder.thumbnailRequest = null;
				// thumbnailLoaded stays false, so the next bind of the same item requests the
				// thumbnail again.
				holder.thumbnailLoaded = false;
				adapter.setOverlayIcon(this.media, holder, true);
			}
		}
	}
