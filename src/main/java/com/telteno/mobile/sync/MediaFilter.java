package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A test on one media item.
 */
public interface MediaFilter {
    boolean matches(ContentMedia media);
}
