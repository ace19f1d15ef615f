/*
 * Sends a POST to fsio/collections with the body {"name":...} from toJson, and readResponse wraps
 * the answered collection in a Body that getBody returns.
 */
package com.telteno.mobile.backend.fsio.collection;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a collection with the given name; answered with {"collection":{"id","name","path"}}.
 */
public class FsioCreateCollectionResponse extends FsioFailureResponse {
    private final String name;
    /**
     * Null until readResponse has run.
     */
    private Body body;

    public FsioCreateCollectionResponse(String name) {
        this.name = name;
    }

    public static class Body {
        private final FsioCollectionResult collection;

        /**
         * Package-private, so only classes of this package build a Body.
         */
        Body(FsioCollectionResult collection) {
            this.collection = collection;
        }

        public FsioCollectionResult getCollection() {
            return collection;
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "fsio/collections";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name);
    }

    @Override
    protected void readResponse(JSONObject json) throws JSONException {
        // A missing collection object or id throws JSONException and leaves body as it was; name
        // and path fall back to null.
        final JSONObject collection = json.getJSONObject("collection");
        body = new Body(new FsioCollectionResult(collection.getString("id"), collection.optString("name", null),
                collection.optString("path", null)));
    }

    public Body getBody() {
        return body;
    }
}
