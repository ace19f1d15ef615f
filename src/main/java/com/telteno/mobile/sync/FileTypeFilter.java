package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.cache.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Restricts a query to files of the given kinds. With no kind added it restricts nothing.
 */
public final class FileTypeFilter extends ListItem {

    private final List<FileType> fileTypes = new ArrayList<FileType>();

    public final void addFileType(FileType type) {
        if (!fileTypes.contains(type)) {
            fileTypes.add(type);
        }
    }

    @Override
    public final String getTitle(Context context) {
        if (fileTypes.size() == 1) {
            return fileTypes.get(0).getDisplayName(context);
        }
        return context.getString(R.string.GRIDVIEW_FILES_TITLE);
    }

    /**
     * "(media.contentType IN (?,..))" over the kinds' content types. OTHER matches what no other kind
     * holds, so a filter with OTHER turns into "NOT IN" over the kinds it does not hold. Nothing
     * is appended when no kind, or every kind, is held.
     */
    @Override
    public final void appendQuery(StringBuilder query) {
        List<MediaType> types = getQueryTypes();
        if (types.isEmpty()) {
            return;
        }
        query.append("(media.contentType ");
        if (fileTypes.contains(FileType.FILTER_OPTION_OTHER)) {
            query.append("NOT ");
        }
        query.append("IN (");
        for (int i = 0; i < types.size(); i++) {
            query.append(i == 0 ? "?" : ",?");
        }
        query.append("))");
    }

    @Override
    public final void appendArgs(List<String> args) {
        for (MediaType type : getQueryTypes()) {
            args.add(String.valueOf(type.getValue()));
        }
    }

    /**
     * The kinds' own types, or, with OTHER, the types of the kinds not held.
     */
    private List<MediaType> getQueryTypes() {
        List<MediaType> types = new ArrayList<MediaType>();
        boolean other = fileTypes.contains(FileType.FILTER_OPTION_OTHER);
        for (FileType type : FileType.values()) {
            if (fileTypes.contains(type) != other) {
                for (MediaType mediaType : type.getMediaTypes()) {
                    types.add(mediaType);
                }
            }
        }
        return types;
    }
}
