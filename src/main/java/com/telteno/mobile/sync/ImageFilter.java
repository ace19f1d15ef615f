/*
 * Supplies a fixed query clause that selects image content, together with a localized title for
 * the photo filter. The clause is built once when the class loads: it compares contentType with
 * the value of MediaType.MEDIA_IMAGE, e.g. "(contentType = N)" where N is that value. appendQuery
 * adds it to a caller's query builder.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.cache.ListItem;

import java.util.ArrayList;
import java.util.List;

public final class ImageFilter extends ListItem {

	private static String imageFilterQuery;

	private static ArrayList imageExtensions = new ArrayList();

	// Set up these filters only once for all instances.
	static {
		// Find all extensions that indicate an image file (e.g. .jpg, .png).
		final List<String> extensions = FileTypes.getExtensions();
		// Keeps every extension from FileTypes whose media type is MEDIA_IMAGE.
		for (final String extension : extensions) {
			if (FileTypes.getMediaType(extension) == MediaType.MEDIA_IMAGE) {
				imageExtensions.add(extension);
			}
		}
	}
	
	static {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append("contentType = ").append(MediaType.MEDIA_IMAGE.getValue());
		builder.append(")");
		imageFilterQuery = builder.toString();
	}

	@Override
	public final void appendQuery(StringBuilder query) {
		// Appends the clause with no leading or trailing separator, so the caller must add any AND
		// or OR around it.
		query.append(ImageFilter.imageFilterQuery);
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.FILTERS_SELECT_PHOTOS_TITLE);
	}
}
