package com.telteno.mobile.backend.fsio.journal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the journal with the ids that bound it.
 */
public class FsioJournalPage {
    private final List<FsioJournalEntry> entries = new ArrayList<FsioJournalEntry>();
    private final long lastJournalId;
    private final Long maxJournalId;
    private final long initialJournalId;

    public FsioJournalPage(JSONObject json) throws JSONException {
        final JSONArray list = json.getJSONArray("entries");
        for (int i = 0; i < list.length(); i++) {
            entries.add(new FsioJournalEntry(list.getJSONObject(i)));
        }
        lastJournalId = json.optLong("lastId", -1);
        maxJournalId = json.has("maxId") ? Long.valueOf(json.getLong("maxId")) : null;
        initialJournalId = json.optLong("initialId");
    }

    public List getEntries() {
        return entries;
    }

    /**
     * @return the highest id in this page, or -1 when it is empty.
     */
    public long getLastJournalId() {
        return lastJournalId;
    }

    /**
     * @return the head of the journal when the page was read.
     */
    public Long getMaxJournalId() {
        return maxJournalId;
    }

    /**
     * @return how many entries the range held when it was first read.
     */
    public long getInitialJournalId() {
        return initialJournalId;
    }
}
