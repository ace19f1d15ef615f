package com.telteno.mobile.backend.fsio.ueb;

/**
 * The state of one kind of object of one owner, e.g. ("fsio:file", "17", "me").
 */
public class UebNotification {
    private final String objectType;
    private final String stateId;
    private final String owner;

    public UebNotification(String objectType, String stateId, String owner) {
        this.objectType = objectType;
        this.stateId = stateId;
        this.owner = owner;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getStateId() {
        return stateId;
    }

    public String getOwner() {
        return owner;
    }
}
