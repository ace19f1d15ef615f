/*
 * Downloads the thumbnail rendition of one file into memory. openTarget supplies a fresh byte
 * buffer as the download target, and getBytes copies it out.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the thumbnail rendition of a file's content.
 */
public class ThumbnailRequest extends FileDownloadRequest {
    private final int maxSize;
    private ByteArrayOutputStream bytes;

    public ThumbnailRequest(ContentMedia media, int maxSize) {
        super(media, null, null);
        this.maxSize = maxSize;
    }

    @Override
    public String getPath() {
        try {
            // The path goes into the query string, so it is URL-encoded as UTF-8; maxSize is sent
            // as given.
            return "fsio/content?rendition=thumbnail&size=" + maxSize + "&path=" + URLEncoder.encode(media.path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected OutputStream openTarget() {
        return bytes = new ByteArrayOutputStream();
    }

    /**
     * The image bytes, or null when none arrived.
     */
    public byte[] getBytes() {
        // Null until openTarget has run; each call returns a new copy of the buffer.
        return bytes != null ? bytes.toByteArray() : null;
    }
}
