package com.telteno.mobile.sync.fullscreen;

/**
 * States of a media download.
 */
enum MediaRetrieveState {
    MEDIA_RETRIEVE_STATE_IDLE,
    MEDIA_RETRIEVE_STATE_ACTIVE,
    MEDIA_RETRIEVE_STATE_COMPLETE,
    MEDIA_RETRIEVE_STATE_CANCELLED
}
