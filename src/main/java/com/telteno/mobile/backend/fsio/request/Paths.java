package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.ContentMedia;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Iterator;

/**
 * The paths of items, as the file service names them in request bodies.
 */
final class Paths {

    private Paths() {
    }

    static JSONArray of(Collection items) {
        JSONArray paths = new JSONArray();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            paths.put(((ContentMedia) iterator.next()).path);
        }
        return paths;
    }
}
