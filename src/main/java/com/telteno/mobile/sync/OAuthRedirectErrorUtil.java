/*
 * Reads OAuth error details from a redirect URI's query string and turns them into display
 * information. getErrorCode, getError and getErrorDescription each read one query parameter.
 * mapError looks an error key up in a fixed table of OAuthErrorInfo entries, ignoring case and
 * using a generic fallback, and isPermissionDenied classifies one specific denial. The table is
 * built once in the static initializer and cannot be changed afterwards.
 */
package com.telteno.mobile.sync;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

public abstract class OAuthRedirectErrorUtil {

	private static final Map errorMap;

	public OAuthRedirectErrorUtil() {
	}

	public static String getErrorCode(String uri) {
		return getQueryParameter(uri, "error_code");
	}

	public static String getError(String uri) {
		return getQueryParameter(uri, "error");
	}

	public static String getErrorDescription(String uri) {
		return getQueryParameter(uri, "error_description");
	}

	/**
	 * A null URI yields null instead of throwing; a URI without the parameter also gives null,
	 * since Uri.getQueryParameter returns null for a missing name.
	 */
	private static String getQueryParameter(String uri, String name) {
		String value;
		if (uri != null) {
			value = Uri.parse(uri).getQueryParameter(name);
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Upper-cases the key before lookup, so "bt500" and "BT500" both resolve to
	 * ERROR_OAUTH_LOGIN_2. A key not in the table gets a new OAuthErrorInfo with
	 * ERROR_AUTHENTICATION_FAILED and an error log, and a null key fails the assertion instead of
	 * returning.
	 */
	public static OAuthErrorInfo mapError(String errorKey) {
		Assert.assertNotNull(errorKey);
		String upperKey = errorKey.toUpperCase();
		OAuthErrorInfo errorInfo = (OAuthErrorInfo) errorMap.get(upperKey);
		if (errorInfo == null) {
			errorInfo = new OAuthErrorInfo(R.string.ERROR_AUTHENTICATION_FAILED);
			AppLog.error("OAuthRedirectErrorUtil",
					(new StringBuilder()).append("unknown error key: ").append(errorKey).append(", using default: ").append(errorInfo
									.getMessageResId()).toString());
		} else {
			AppLog.debug("OAuthRedirectErrorUtil",
					(new StringBuilder()).append("mapped key ").append(errorKey).append(" to resid: ").append(errorInfo
									.getMessageResId()).append(" with button text resid: ").append(errorInfo
									.getButtonTextResId()).toString());
		}
		return errorInfo;
	}

	/**
	 * True only when all three values are non-null, error is "access_denied", errorCode is
	 * "fs_permission_denied" and the description is non-empty; for example, an empty description
	 * gives false.
	 */
	public static boolean isPermissionDenied(String error, String errorCode, String description) {
		boolean denied;
		if (error != null && errorCode != null && description != null && error.equals("access_denied")
				&& errorCode.equals("fs_permission_denied") && description.length() > 0) {
			denied = true;
		} else {
			denied = false;
		}
		return denied;
	}

	static {
		Map map = new HashMap(18);
		map.put("BT40040", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_1));
		map.put("BT500", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40003", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40004", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40005", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40006", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40010", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40030", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40031", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40032", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40016", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_3));
		map.put("BT40015", new OAuthErrorInfo(
				"https://www.operator.example/cloudact15"));
		map.put("BT40017", new OAuthErrorInfo(
				"https://www.operator.example/cloudact17"));
		map.put("BT40018", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
		map.put("BT40019", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
		map.put("BT40020", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
		map.put("BT40021", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
		map.put("BT40022", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
		// Wrapped as unmodifiable, so put calls after class initialisation throw
		// UnsupportedOperationException.
		errorMap = Collections.unmodifiableMap(map);
	}
}
