package com.telteno.mobile.sync;

/**
 * Kind of container an error message speaks of.
 */
public enum ItemType {
    COLLECTIONS,
    COLLABORATIONS
}
