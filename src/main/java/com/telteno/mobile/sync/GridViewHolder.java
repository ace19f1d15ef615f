package com.telteno.mobile.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.util.ViewAnimator;

/**
 * Per-cell view cache stored as the view tag. It also records the item id and revision shown, so
 * rebinding can skip unchanged work.
 */
final class GridViewHolder {

	/**
	 * Whether a thumbnail request was issued for the current item.
	 */
	boolean thumbnailPending = false;
	// Pending thumbnail load request provided by CoverArtLoader, or null.
	public Object thumbnailRequest = null;
	
	public String mediaId = "";
	
	/**
	 * Revision of the media that was used in this holder.
	 * Allows us to detect whether the content of this holder has changed or not.
	 */
	public long mediaRevision = 0;
	/**
	 * True only while a bitmap is on screen; it gates retries and whether the file name is shown.
	 */
	public boolean thumbnailLoaded = false;
	// Index of the item currently bound to this view
	public int boundPosition = 0;
	final ImageView overlayImage;
	final View fadeView;
	final ImageView thumbnailImage;
	final TextView fileNameView;
	final ImageView selectedOverlay;
	final ImageView checkbox;
	/**
	 * Four fixed slots, so a single bind can show at most four status icons.
	 */
	private final ImageView[] statusIcons = new ImageView[4];
	
	private int statusIconCount = 0;

	GridViewHolder(View gridView) {
		overlayImage = (ImageView)gridView.findViewById(R.id.gridColumnImageOverlay);
		fadeView = gridView.findViewById(R.id.gridColumnFade);
		thumbnailImage = (ImageView)gridView.findViewById(R.id.gridColumnImage);
		fileNameView = (TextView)gridView.findViewById(R.id.gridColumnFileName);
		checkbox = (ImageView)gridView.findViewById(R.id.gridColumnImageSelectedCheckbox);
		selectedOverlay = (ImageView) gridView.findViewById(R.id.gridColumnImageSelectedOverlay);
		
		statusIcons[0] = (ImageView)gridView.findViewById(R.id.grid_status_icon_1);
		statusIcons[1] = (ImageView)gridView.findViewById(R.id.grid_status_icon_2);
		statusIcons[2] = (ImageView)gridView.findViewById(R.id.grid_status_icon_3);
		statusIcons[3] = (ImageView)gridView.findViewById(R.id.grid_status_icon_4);
	}
	
	public final void clearStatusIcons() {
		statusIconCount = 0;
		for (ImageView icon : statusIcons) {
			icon.clearAnimation();
			icon.setImageDrawable(null);
			// INVISIBLE rather than GONE keeps each slot's layout space.
			icon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fills the next free slot. clearStatusIcons must run first for each bind, and a fifth call
	 * before it throws ArrayIndexOutOfBoundsException.
	 */
	public final void addStatusIcon(int drawableId, boolean animate) {
		statusIcons[statusIconCount].setVisibility(View.VISIBLE);
		statusIcons[statusIconCount].setImageResource(drawableId);
		if (animate) {
			ViewAnimator.pulse(statusIcons[statusIconCount]);	
		} else {
			statusIcons[statusIconCount].clearAnimation();
		}
		statusIconCount++;
	}
}
