/*
 * Base type for parsed stream entries: parseStreams turns a JSON array into a list of video and
 * audio details, and the subclasses supply the URL and their own best-stream pickers.
 */
package com.telteno.mobile.sync.streaming;

import com.telteno.mobile.sync.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StreamDetails
{
    /**
     * Subclass constructors check format and URL scheme against this type.
     */
    protected static final StreamType defaultType = StreamType.PROGRESSIVE;

    public static List parseStreams(JSONArray streamDetailsArray)
    {
        ArrayList streams = new ArrayList();

        // A null or empty array yields an empty list.
        if (streamDetailsArray != null && streamDetailsArray.length() != 0)
        {
            int i = 0;
            JSONObject streamObject;
            for (i = 0; i < streamDetailsArray.length(); ++i)
            {
                try
                {
                    streamObject = streamDetailsArray.getJSONObject(i);
                    StreamDetails streamDetails = null;
                    // An entry counts as video only when its width is a positive number; a missing
                    // or zero width sends it to the audio parser.
                    boolean isVideo = (streamObject.optInt("w" + "i" + "d" + "t" + "h") > 0);

                    if (isVideo)
                    {
                        try {
                            streamDetails = new VideoStreamDetails(streamObject);
                        } catch (StreamFormatException err) {
                            AppLog.debug("StreamDetails", "Video stream parsing failed: " + err.getMessage());
                        }
                    }
                    else //if its not video then its Audio
                    {
                        try {
                            streamDetails = new AudioStreamDetails(streamObject);
                        } catch (StreamFormatException err) {
                            AppLog.debug("StreamDetails", "Audio stream parsing failed: " + err.getMessage());
                        }
                    }

                    // Entries rejected by a constructor or failing JSON reads are logged and left
                    // out, so one bad entry does not stop the rest.
                    if (streamDetails != null) {
                        streams.add(streamDetails);
                    }
                }
                catch (JSONException err)
                {
                    AppLog.debug("StreamDetails", err.getMessage());
                }
            }
        }
        return streams;
    }

    public abstract String getUrl();
}
