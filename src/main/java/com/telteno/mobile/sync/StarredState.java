package com.telteno.mobile.sync;

/**
 * Star state of an item as the user sees it, including requests still on their way.
 */
public enum StarredState {
	Starred, NotStarred, StarringPending, UnStarringPending
}
