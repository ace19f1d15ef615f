/*
 * Immutable description of how to present an OAuth login error: a message string resource, a
 * button text resource and a URL.
 */
package com.telteno.mobile.sync;

public final class OAuthErrorInfo {

	private final int messageResId;
	private final int buttonTextResId;
	private final String url;

	public OAuthErrorInfo(final int messageResId) {
		this.messageResId = messageResId;
		this.buttonTextResId = R.string.OK;
		this.url = "";
	}

	/**
	 * URL form: the message and button text are fixed, and only the URL varies per error.
	 */
	public OAuthErrorInfo(final String url) {
		this.messageResId = R.string.ERROR_OAUTH_LOGIN_4;
		this.buttonTextResId = R.string.BUTTON_OAUTH_LOGIN_TO_MY_BT;
		this.url = url;
	}

	public final int getMessageResId() {
		return messageResId;
	}

	public final int getButtonTextResId() {
		return buttonTextResId;
	}

	public final String getUrl() {
		return url;
	}
}
