/*
 * Parses one audio stream entry from JSON, rejecting entries whose format or URL scheme does not
 * match the default stream type, and picks the entry with the highest bit rate from a mixed list
 * of parsed streams.
 */
package com.telteno.mobile.sync.streaming;

import com.telteno.mobile.sync.util.AppLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioStreamDetails extends StreamDetails
{
    private final String format;
    private final String url;
    private final int bitRate;

    public AudioStreamDetails(JSONObject json) throws StreamFormatException, JSONException
    {
        format = json.getString("format");
        url = json.getString("url");

        // With defaultType PROGRESSIVE the entry needs format "progressive" in any letter case and
        // an http: URL; otherwise it needs "live" and an https: URL. A mismatch throws
        // StreamFormatException, which parseStreams logs before skipping the entry.
        if (defaultType.equals(StreamType.PROGRESSIVE))
        {
            if (!format.equalsIgnoreCase("progressive")) {
                throw new StreamFormatException("Not a progressive audio stream object.");
            }

            if (!url.startsWith("http:")) {
                throw new StreamFormatException("Progressive audio streaming possible only with http -urls.");
            }
        }
        else
        {
            if (!format.equalsIgnoreCase("live")) {
                throw new StreamFormatException("Not a live audio stream object.");
            }

            if (!url.startsWith("https:")) {
                throw new StreamFormatException("Live audio streaming possible only with https -urls.");
            }
        }

        // optInt yields 0 when the key is missing or not numeric, so such streams rank lowest.
        bitRate = json.optInt("b" + "i" + "tr" + "a" + "t" + "e");

        AppLog.debug("AudioStreamDetails", "Parsed audio stream with bit rate: " + bitRate + ", format: " + format);
    }

    /**
     * Non-audio entries are ignored and null is returned when there are no audio entries; the
     * strict greater-than keeps the first of equal bit rates, e.g. 64, 128, 128 picks the first
     * 128.
     */
    public static AudioStreamDetails pickBestAudio(List availableStreams)
    {
        int bestBitRate = 0;
        AudioStreamDetails bestCandidate = null;

        for (StreamDetails candidate : (List<StreamDetails>) availableStreams)
        {
            if (candidate instanceof AudioStreamDetails)
            {
                AudioStreamDetails audioCandidate = (AudioStreamDetails) candidate;
                AppLog.debug("AudioStreamDetails", "Audio stream candidate bit rate: " + audioCandidate.bitRate);

                if (bestCandidate == null || audioCandidate.bitRate > bestBitRate)
                {
                    bestCandidate = audioCandidate;
                    bestBitRate = bestCandidate.bitRate;
                }
            }
        }

        if (bestCandidate != null) {
            AppLog.debug("AudioStreamDetails", "Selected audio bit rate: " + bestCandidate.bitRate);
        }

        return bestCandidate;
    }

    @Override
    public final String getUrl()
    {
        return url;
    }
}
