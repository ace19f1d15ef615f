package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the thumbnail rendition of a file's content.
 */
public class ThumbnailRequest extends FsioFailureResponse {
    private final ContentMedia media;
    private final int maxSize;
    private byte[] bytes;

    public ThumbnailRequest(ContentMedia media, int maxSize) {
        this.media = media;
        this.maxSize = maxSize;
    }

    @Override
    public Host getHost() {
        return Host.CONTENT;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        try {
            return "fsio/content?rendition=thumbnail&size=" + maxSize + "&path=" + URLEncoder.encode(media.path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void readStream(InputStream in, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        bytes = out.toByteArray();
    }

    /**
     * The image bytes, or null when none arrived.
     */
    public byte[] getBytes() {
        return bytes;
    }
}
