/*
 * Immutable collection id, name and path; FsioCreateCollectionResponse always sets the id from the
 * answer but leaves name or path null when the answer omits them.
 */
package com.telteno.mobile.backend.fsio.collection;

/**
 * A collection as the service answered it: {"id","name","path"}.
 */
public class FsioCollectionResult {
    private final String id;
    private final String name;
    private final String path;

    public FsioCollectionResult(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
