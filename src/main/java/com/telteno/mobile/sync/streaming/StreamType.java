package com.telteno.mobile.sync.streaming;

/**
 * Kinds of stream the player accepts: progressive download over http, or live over https.
 */
public enum StreamType
{
    PROGRESSIVE,
    LIVE
}
