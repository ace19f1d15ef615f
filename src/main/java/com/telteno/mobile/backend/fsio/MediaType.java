package com.telteno.mobile.backend.fsio;

/**
 * Kinds of cloud items. The value is what the cache stores; the key names the kind in the
 * server protocol and in settings.
 */
public enum MediaType {
    FOLDER(1, "folder"),
    FSIO_LIST(2, "list"),
    FSIO_COLLABORATION(3, "collaboration"),
    FSIO_COLLABORATION_PARTICIPANT(4, "participant"),
    DEVICE(5, "device"),
    MEDIA_IMAGE(6, "image"),
    MEDIA_VIDEO(7, "video"),
    MEDIA_AUDIO(8, "audio"),
    MEDIA_PLAYLIST(9, "playlist"),
    DOCUMENT(10, "document"),
    CONTACTS(11, "contacts"),
    SMS(12, "sms");

    private final int value;
    private final String key;

    MediaType(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public static MediaType fromValue(int value) {
        for (MediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public static MediaType fromKey(String key) {
        for (MediaType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
