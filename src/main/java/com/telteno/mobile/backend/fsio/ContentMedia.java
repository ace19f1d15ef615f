/*
 * Holds one cached cloud entry as public fields that callers fill directly, and answers questions
 * about it from those fields alone: its kind, offline state, container or root status, display
 * name and stream URL. Several getters are aliases that return the same value as a twin. refresh()
 * derives a missing extension and type from the name through FileTypes. Equality follows the
 * server id when both sides have one, else the path, and parceling passes the whole object,
 * children included, through Java serialization.
 */
package com.telteno.mobile.backend.fsio;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.sync.streaming.AudioStreamDetails;
import com.telteno.mobile.sync.streaming.StreamDetails;
import com.telteno.mobile.sync.streaming.VideoStreamDetails;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A file, folder, collection, collaboration or device entry of the cloud, as cached locally.
 * Offline state: 0 = not offline, 1 = marked for offline (download pending), 2 = available offline.
 */
public class ContentMedia implements Serializable, Parcelable {

    /**
     * Fixed so serialized copies, including those sent through a Parcel, still read back after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public long rowId;
    public String path;
    public String id;
    public String key;
    public MediaType mediaType;
    public CloudSource device;
    public String name;
    public MediaSource mediaSource;
    public String extension;
    public Date date;
    public String uri;
    public String cloudSourceId;
    public long revision;
    public long versionId;

    public String deviceId;
    public String devicePath;
    public String collectionPath;
    public String analyticsId;
    public String contentUrl;
    public String streams;
    public Rendition preview;
    public Rendition thumbnail;
    public MediaMetadata metadata;
    public long size;
    /**
     * Compared only with 2, in isAvailableOffline; a new instance starts at 0.
     */
    public int offlineState;
    public int metadataVersion;
    /**
     * Null means not loaded: hasChildren checks only for null, so an empty list still counts as
     * having children.
     */
    public List<ContentMedia> children;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis(); the default 0 makes a fresh
     * instance report its children as expired.
     */
    public long childrenExpiry;
    public boolean starred;
    public boolean hidden;
    public boolean shared;
    public boolean active;
    public boolean unordered;
    public boolean header;
    public boolean parentLink;
    public boolean placeholder;

    public ContentMedia() {
    }

    /**
     * Sets the thirteen identity fields only, so offlineState is 0, every flag false, children
     * null and childrenExpiry 0.
     */
    public ContentMedia(String path, String id, String key, MediaType mediaType, CloudSource device, String name,
            MediaSource mediaSource, String extension, Date date, String uri, String cloudSourceId, long revision,
            long versionId) {
        this.path = path;
        this.id = id;
        this.key = key;
        this.mediaType = mediaType;
        this.device = device;
        this.name = name;
        this.mediaSource = mediaSource;
        this.extension = extension;
        this.date = date;
        this.uri = uri;
        this.cloudSourceId = cloudSourceId;
        this.revision = revision;
        this.versionId = versionId;
    }

    /**
     * A named rendition of the content (preview, thumbnail), served next to the content itself.
     */
    public static final class Rendition implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String name;

        public Rendition(String name) {
            this.name = name;
        }

        /**
         * Uses '?' when the URL has no query yet and '&' otherwise: "/c/42" with name "thumb"
         * gives "/c/42?rendition=thumb", and "/c/42?v=3" gives "/c/42?v=3&rendition=thumb";
         * contentUrl must not be null.
         */
        public String getUrl(String contentUrl) {
            return contentUrl + (contentUrl.indexOf('?') < 0 ? "?" : "&") + "rendition=" + name;
        }
    }

    public long getRowId() {
        return rowId;
    }

    public String getPath() {
        return path;
    }

    public String getFullPath() {
        return path;
    }

    /**
     * The collection's own path for a collection, the owning collection's path for a collection
     * item, else null.
     */
    public String getCollectionPath() {
        // A collection at "/lists/a" returns "/lists/a" even when collectionPath is unset, while
        // any other entry returns its stored collectionPath.
        return isCollection() ? path : collectionPath;
    }

    public MediaType getCategory() {
        return mediaType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getUrl() {
        return contentUrl;
    }

    public String getDownloadUrl() {
        return getUrl();
    }

    /**
     * The best stream for this device among the variants the server listed, or null.
     */
    public String getStreamUrl() {
        if (streams == null) {
            return null;
        }
        List variants;
        try {
            variants = StreamDetails.parseStreams(new JSONArray(streams));
        } catch (JSONException e) {
            // A malformed streams string is treated like an absent one, so the caller gets null
            // rather than an exception.
            return null;
        }
        // Only MEDIA_VIDEO uses the video picker; every other type, a null type included, goes to
        // the audio picker, and a null pick yields null.
        StreamDetails best = mediaType == MediaType.MEDIA_VIDEO
                ? VideoStreamDetails.pickBestVideo(variants)
                : AudioStreamDetails.pickBestAudio(variants);
        return best == null ? null : best.getUrl();
    }

    public Rendition getPreview() {
        return preview;
    }

    public Rendition getThumbnail() {
        return thumbnail;
    }

    public boolean hasPreview() {
        return preview != null;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public MediaMetadata getVideoInfo() {
        // Unlike getAudioInfo, never returns null: missing metadata gives a fresh empty
        // MediaMetadata that is not stored back.
        return metadata != null ? metadata : new MediaMetadata();
    }

    public AudioInfo getAudioInfo() {
        return metadata == null ? null : new AudioInfo(metadata);
    }

    public int getOfflineState() {
        return offlineState;
    }

    public int getSyncState() {
        return getOfflineState();
    }

    public boolean isAvailableOffline() {
        return offlineState == 2;
    }

    public boolean isOfflineAvailable() {
        return isAvailableOffline();
    }

    public boolean isLocalOnly() {
        // A null or empty id makes the entry local-only, and isCached counts such entries as
        // cached.
        return id == null || id.length() == 0;
    }

    public boolean isCached() {
        // True when offlineState is 2 or the entry has no id, so a local-only entry is cached
        // whatever its offline state.
        return isAvailableOffline() || isLocalOnly();
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isUnordered() {
        return unordered;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isParentLink() {
        return parentLink;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isFolder() {
        return mediaType == MediaType.FOLDER;
    }

    public boolean isCollection() {
        return mediaType == MediaType.FSIO_LIST;
    }

    public boolean isCollaboration() {
        return mediaType == MediaType.FSIO_COLLABORATION;
    }

    public boolean isContainer() {
        return isCollection() || isCollaboration() || mediaType == MediaType.DEVICE;
    }

    public boolean isCollectionItem() {
        return collectionPath != null && !isCollection();
    }

    public boolean belongsToDevice() {
        return devicePath != null && devicePath.length() > 0;
    }

    public boolean isDeviceMedia() {
        return belongsToDevice();
    }

    public boolean isRootFolder() {
        // Only these exact strings match; of the four, only "/me/files" is also accepted with a
        // trailing slash.
        return "/me/files".equals(path) || "/me/files/".equals(path) || "/me/files/devices".equals(path)
                || "/collaborations".equals(path);
    }

    public boolean isRoot() {
        return isRootFolder();
    }

    public boolean isSelectable() {
        // Each of the header, parentLink and placeholder flags must be false, and the path must
        // not be a root, for an item to be selectable.
        return !header && !parentLink && !placeholder && !isRoot();
    }

    /**
     * Files that have no image, video or audio form are shown as an icon with their name.
     */
    public boolean isTextFile() {
        // A null mediaType passes every test here, so an untyped entry counts as a text file, as
        // do DOCUMENT, CONTACTS, SMS and FSIO_COLLABORATION_PARTICIPANT.
        return !isFolder() && !isContainer() && mediaType != MediaType.MEDIA_IMAGE
                && mediaType != MediaType.MEDIA_VIDEO && mediaType != MediaType.MEDIA_AUDIO
                && mediaType != MediaType.MEDIA_PLAYLIST;
    }

    public boolean isViewUnsupported() {
        return mediaType != MediaType.MEDIA_IMAGE && mediaType != MediaType.MEDIA_VIDEO
                && mediaType != MediaType.MEDIA_AUDIO;
    }

    public boolean hasChildren() {
        return children != null;
    }

    public boolean isChildrenExpired() {
        // Strict comparison: an expiry equal to the current millisecond is not yet expired.
        return childrenExpiry < System.currentTimeMillis();
    }

    /**
     * Fills the extension and type a row may lack from the name.
     */
    public void refresh() {
        // Only a missing extension is derived; an existing one, even empty, is kept.
        if (extension == null) {
            int dot = name == null ? -1 : name.lastIndexOf('.');
            // Takes the text after the last dot, lowercased with the default locale: "Photo.JPG"
            // gives "jpg", "a.tar.gz" gives "gz", and a name with no dot or a null name gives "".
            extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        }
        // Extension is non-null by now; a type already set is kept, and an unknown extension
        // leaves mediaType null, while "jpg" yields MEDIA_IMAGE.
        if (mediaType == null && extension.length() > 0) {
            mediaType = FileTypes.getMediaType(extension);
        }
    }

    /**
     * Tries the device's name when the entry is the device's root (path equals devicePath), then a
     * non-empty stored name, then the last path segment after dropping one trailing slash, so
     * "/me/files/Photos/" gives "Photos"; a null path gives "".
     */
    public static String getDisplayName(Context context, ContentMedia media) {
        if (media.device != null && media.path != null && media.path.equals(media.devicePath)) {
            return media.device.getName(context);
        }
        if (media.name != null && media.name.length() > 0) {
            return media.name;
        }
        if (media.path == null) {
            return "";
        }
        String trimmed = media.path.endsWith("/") ? media.path.substring(0, media.path.length() - 1) : media.path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public static String getTitle(Context context, ContentMedia media) {
        return getDisplayName(context, media);
    }

    public static String getDisplayTitle(Context context, ContentMedia media) {
        return getDisplayName(context, media);
    }

    /**
     * Same cloud item: by id when both have one, else by path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentMedia)) {
            return false;
        }
        ContentMedia other = (ContentMedia) o;
        if (id != null && other.id != null) {
            return id.equals(other.id);
        }
        // An id on one side only makes the two unequal even when paths match, and two entries with
        // neither id nor path are equal only if they are the same object.
        return id == null && other.id == null && path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing the id when present, else the path, so equal entries always
        // hash alike; no id and no path hash to 0.
        return id != null ? id.hashCode() : (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ContentMedia[" + id + " " + path + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field type reached from this object must stay Serializable, or writing the parcel
        // fails.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<ContentMedia> CREATOR = new Parcelable.Creator<ContentMedia>() {
        @Override
        public ContentMedia createFromParcel(Parcel source) {
            return (ContentMedia) source.readSerializable();
        }

        @Override
        public ContentMedia[] newArray(int size) {
            return new ContentMedia[size];
        }
    };
}
