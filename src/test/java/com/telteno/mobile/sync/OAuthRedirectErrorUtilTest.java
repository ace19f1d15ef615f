/*
 * Unit tests for OAuthRedirectErrorUtil, which reads the error, error_code and error_description
 * query parameters of a sign-in redirect. It maps an error code to an OAuthErrorInfo with a
 * message, a button label and an optional link. It also decides from all three parts whether the
 * user declined permission.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sign-in redirects that carry an error: what the error dialog shows. The mapping needs no app
 * state, so the plain Application stands in for SyncApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthRedirectErrorUtilTest {

    /**
     * Redirect base; each test appends its own query string.
     */
    private static final String REDIRECT = "com.telteno.mobile.sync://oauth/callback";

    @Test
    public void knownCodeInRedirectMapsToItsMessageWithOkButton() {
        // The code is written in lowercase here and still maps to its message; the description
        // plays no part in the mapping.
        String uri = REDIRECT + "?error=server_error&error_code=bt40040&error_description=locked";

        OAuthErrorInfo info = OAuthRedirectErrorUtil.mapError(OAuthRedirectErrorUtil.getErrorCode(uri));

        assertEquals(R.string.ERROR_OAUTH_LOGIN_1, info.getMessageResId());
        assertEquals(R.string.OK, info.getButtonTextResId());
        // A code without a link yields an empty URL, not null.
        assertEquals("", info.getUrl());
    }

    @Test
    public void activationCodeOffersLinkAndLoginButton() {
        // This code's info carries a link and a button to log in there instead of OK.
        String uri = REDIRECT + "?error=server_error&error_code=BT40017";

        OAuthErrorInfo info = OAuthRedirectErrorUtil.mapError(OAuthRedirectErrorUtil.getErrorCode(uri));

        assertEquals(R.string.ERROR_OAUTH_LOGIN_4, info.getMessageResId());
        assertEquals(R.string.BUTTON_OAUTH_LOGIN_TO_MY_BT, info.getButtonTextResId());
        assertEquals("https://www.operator.example/cloudact17", info.getUrl());
    }

    @Test
    public void unknownCodeFallsBackToAuthenticationFailed() {
        // A code outside the known set falls back to the general authentication failure with an OK
        // button.
        String uri = REDIRECT + "?error=server_error&error_code=BT99999";

        OAuthErrorInfo info = OAuthRedirectErrorUtil.mapError(OAuthRedirectErrorUtil.getErrorCode(uri));

        assertEquals(R.string.ERROR_AUTHENTICATION_FAILED, info.getMessageResId());
        assertEquals(R.string.OK, info.getButtonTextResId());
    }

    @Test
    public void permissionDeniedNeedsAllThreeParts() {
        // All three parts must match: a missing description, or an error other than access_denied,
        // gives false.
        String denied = REDIRECT + "?error=access_denied&error_code=fs_permission_denied&error_description=declined";
        String noDescription = REDIRECT + "?error=access_denied&error_code=fs_permission_denied";
        String otherError = REDIRECT + "?error=server_error&error_code=fs_permission_denied&error_description=declined";

        assertTrue(isPermissionDenied(denied));
        assertFalse(isPermissionDenied(noDescription));
        assertFalse(isPermissionDenied(otherError));
    }

    private static boolean isPermissionDenied(String uri) {
        return OAuthRedirectErrorUtil.isPermissionDenied(OAuthRedirectErrorUtil.getError(uri),
                OAuthRedirectErrorUtil.getErrorCode(uri), OAuthRedirectErrorUtil.getErrorDescription(uri));
    }
}
