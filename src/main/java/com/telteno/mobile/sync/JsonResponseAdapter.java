/*
 * Adapts the journal JSON callback to MainActivity by passing each JSON response unchanged to
 * handleJournalProgress.
 */
package com.telteno.mobile.sync;

import org.json.JSONObject;

import com.telteno.mobile.sync.journal.JsonResultCallback;

final class JsonResponseAdapter extends JsonResultCallback {
    final MainActivity activity;
    JsonResponseAdapter(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onJsonResponse(JSONObject jsonObject) {
        activity.handleJournalProgress(jsonObject);
    }
}
