/*
 * Robolectric tests for ContentMedia.getStreamUrl, which picks one URL from a media item's JSON
 * stream list. Each test fills a bare ContentMedia with a media type and a hand-built list, then
 * checks the URL it returns. For video, the expected pick is the largest stream that fits the
 * emulated display, or the smaller of two oversized streams when none fits. For audio, it is the
 * highest bitrate, with the earliest entry winning ties. In both cases the tests expect https,
 * live and incomplete entries to be passed over, and null when nothing is left.
 */
package com.telteno.mobile.sync.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.DisplayMetrics;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stream a media-URL answer's stream list gives to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamChoiceTest {

    /**
     * One video entry in the shape the stream list holds: format, url and pixel size.
     */
    private static JSONObject video(String format, String url, int w, int h) throws Exception {
        return new JSONObject().put("format", format).put("url", url).put("width", w).put("height", h);
    }

    /**
     * Audio entries carry a bitrate in place of a pixel size.
     */
    private static JSONObject audio(String format, String url, int bitrate) throws Exception {
        return new JSONObject().put("format", format).put("url", url).put("bitrate", bitrate);
    }

    /**
     * Only the media type and the list, passed as JSON text, are filled, since those are the
     * inputs getStreamUrl reads here.
     */
    private static String streamUrl(MediaType type, JSONArray streams) {
        ContentMedia media = new ContentMedia();
        media.mediaType = type;
        media.streams = streams.toString();
        return media.getStreamUrl();
    }

    @Test
    public void videoTakesTheLargestStreamThatFitsTheDisplaySkippingBadEntries() throws Exception {
        // Sizes derive from the display Robolectric emulates, so half, equal and double sizes land
        // below, on and above the fitting limit whatever the configured screen is.
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int w = display.widthPixels;
        int h = display.heightPixels;
        JSONArray streams = new JSONArray()
                .put(video("progressive", "http://host/small", w / 2, h / 2))
                .put(video("progressive", "https://host/secure", w, h))
                .put(video("live", "http://host/live", w, h))
                .put(new JSONObject().put("format", "progressive").put("url", "http://host/noheight").put("width", w))
                .put(video("progressive", "http://host/fits", w, h))
                .put(video("progressive", "http://host/toobig", w * 2, h * 2));

        // Of the full-size entries, secure is https, live is not progressive and noheight lacks a
        // height, which leaves fits. It beats small by being larger and stays within the display,
        // unlike toobig.
        assertEquals("http://host/fits", streamUrl(MediaType.MEDIA_VIDEO, streams));

        JSONArray tooBig = new JSONArray()
                .put(video("progressive", "http://host/huge", w * 4, h * 4))
                .put(video("progressive", "http://host/big", w * 2, h * 2));
        // Neither stream fits, and the expected pick is the smaller one, not the first in the
        // list.
        assertEquals("http://host/big", streamUrl(MediaType.MEDIA_VIDEO, tooBig));
    }

    @Test
    public void audioTakesTheHighestBitRateEarliestOnTiesSkippingBadEntries() throws Exception {
        JSONArray streams = new JSONArray()
                .put(audio("progressive", "http://host/64", 64))
                .put(audio("progressive", "http://host/192a", 192))
                .put(audio("progressive", "https://host/320", 320))
                .put(audio("live", "http://host/live", 500))
                .put(new JSONObject().put("format", "progressive"))
                .put(audio("PROGRESSIVE", "http://host/192b", 192));

        // 320 is https, 500 is live and the format-only entry has no url. 192a and 192b tie at
        // 192, and the earlier 192a is expected, so this holds whether or not the upper-case
        // format is accepted.
        assertEquals("http://host/192a", streamUrl(MediaType.MEDIA_AUDIO, streams));
        // A list whose only entry is a live https stream must give null, not an empty string or an
        // exception.
        assertNull(streamUrl(MediaType.MEDIA_AUDIO, new JSONArray().put(audio("live", "https://host/x", 1))));
    }
}
