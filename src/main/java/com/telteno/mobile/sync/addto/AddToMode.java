package com.telteno.mobile.sync.addto;

/**
 * Which targets AddToActivity offers. Passed in the intent by name.
 */
public enum AddToMode {
	ADD_TO_BOTH,
	ADD_TO_COLLABORATIONS,
	ADD_TO_COLLECTIONS
}
