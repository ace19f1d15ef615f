/*
 * Holds an absolute service path string. getPath and toString return it unchanged, and the static
 * encode turns any path into its URL-encoded form.
 */
package com.telteno.mobile.backend.fsio.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An absolute path in the file service, e.g. "/me/files/devices/Web/a.jpg".
 */
public class RemotePath {
    private final String path;

    public RemotePath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the path with each segment URL-encoded, keeping the slashes.
     */
    public static String encode(String path) {
        // The limit -1 keeps empty segments, so leading, trailing and doubled slashes survive. For
        // example, "/a b/" splits into "", "a b" and "", then becomes "/a%20b/".
        final String[] segments = path.split("/", -1);
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                out.append('/');
            }
            try {
                // URLEncoder writes a space as "+", which in a path would read as a literal plus,
                // so it is turned into %20. A real "+" has already become %2B, so the replace does
                // not touch it.
                out.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return path;
    }
}
