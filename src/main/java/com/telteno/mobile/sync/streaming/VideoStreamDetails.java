/*
 * Parses one video stream entry from JSON, checking format and URL scheme against the default
 * stream type and reading its width and height. It then chooses the stream best suited to the
 * device screen from a mixed list, comparing sizes by the longer side only.
 */
package com.telteno.mobile.sync.streaming;

import android.util.DisplayMetrics;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoStreamDetails extends StreamDetails
{
    private final String format;
    private final String url;
    private final int width;
    private final int height;

    public VideoStreamDetails(JSONObject json) throws StreamFormatException, JSONException
    {
        format = json.getString("format");
        url = json.getString("url");

        // Progressive needs format "progressive" in any letter case and an http: URL; otherwise
        // the format must equal "live" exactly and the URL must start with https:.
        if (defaultType.equals(StreamType.PROGRESSIVE))
        {
            if (!format.equalsIgnoreCase("progressive")) {
                throw new StreamFormatException("Not a progressive video stream object.");
            }

            if (!url.startsWith("http:")) {
                throw new StreamFormatException("Progressive video streaming possible only with http -urls.");
            }
        }
        else
        {
            if (!format.equals("live")) {
                throw new StreamFormatException("Not a live video stream object.");
            }

            if (!url.startsWith("https:")) {
                throw new StreamFormatException("Live video streaming possible only with https -urls.");
            }
        }

        // getInt throws JSONException when width or height is missing or not numeric; parseStreams
        // catches it and skips the entry.
        width = json.getInt("w" + "i" + "d" + "t" + "h");
        height = json.getInt("h" + "e" + "i" + "g" + "h" + "t");

        AppLog.debug("VideoStreamDetails", "Parsed video stream with resolution: w:" + width + ", h:" + height + ", f:" + format);
    }

    @Override
    public final String getUrl()
    {
        return url;
    }

    /**
     * Only the longer side is compared, so 1280x720 and 720x1280 count as equal and neither is
     * larger.
     */
    private boolean isLargerThan(VideoStreamDetails videoDetails)
    {
        return Math.max(width, height) > Math.max(videoDetails.width, videoDetails.height);
    }

    public static VideoStreamDetails pickBestVideo(List availableStreams)
    {
        VideoStreamDetails smallestStream = null;
        VideoStreamDetails bestCandidate = null;

        DisplayMetrics metrics = SyncApplication.getContext().getResources().getDisplayMetrics();
        AppLog.debug("VideoStreamDetails", "Device display size is w:" + metrics.widthPixels + ", h:" + metrics.heightPixels);

        for (StreamDetails candidate : (List<StreamDetails>) availableStreams)
        {
            if (candidate instanceof VideoStreamDetails)
            {
                VideoStreamDetails videoCandidate = (VideoStreamDetails) candidate;
                AppLog.debug("VideoStreamDetails", "Video stream candidate resolution: w:" + videoCandidate.width + ", h:" + videoCandidate.height);

                // A stream fits when both dimensions are within the display's reported pixel width
                // and height; among fitting streams the one with the longest side wins, and the
                // first wins ties.
                if (videoCandidate.width <= metrics.widthPixels && videoCandidate.height <= metrics.heightPixels)
                {
                    if (bestCandidate == null || videoCandidate.isLargerThan(bestCandidate)) {
                        bestCandidate = videoCandidate;
                    }
                }
                else if (bestCandidate == null && (smallestStream == null || smallestStream.isLargerThan(videoCandidate))) {
                    smallestStream = videoCandidate;
                }
            }
        }

        // Example: on a 1080x1920 display, streams of 1920x1080 and 1280x720 both fail to fit
        // because their widths exceed 1080, so 1280x720 is returned; with no video entries the
        // result is null.
        if (bestCandidate == null)
        {
            if (smallestStream != null)
            {
                AppLog.debug("VideoStreamDetails", "Trying smallest available video: w:" + smallestStream.width + ", h:" + smallestStream.height);
                bestCandidate = smallestStream;
            }
        }
        else
        {
            AppLog.debug("VideoStreamDetails", "Selected video w: " + bestCandidate.width + ", h: " + bestCandidate.height);
        }

        return bestCandidate;
    }
}
