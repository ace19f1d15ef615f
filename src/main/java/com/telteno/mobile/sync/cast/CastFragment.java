package com.telteno.mobile.sync.cast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cast.chromecast.ChromecastManager;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.offline.NetworkState;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

/**
 * UI fragment for managing cast UI controls.
 */
public class CastFragment extends Fragment {

    /**
     * Tag used for every log line from this fragment.
     */
    private static final String TAG = CastFragment.class.getSimpleName();

    /** Maximum number of retries while waiting for the parent activity. */
    private static int MAX_ATTACH_RETRIES = 10;

    /** Delay between retries while waiting for the parent activity. */
    private static int RETRY_DELAY_MS = 20;

    /** Host interface that provides callbacks needed by the cast fragment. */
    CastHost host;

    /** Current visibility state of the cast button. */
    int buttonVisibility = View.GONE;

    /** True if we should attempt to resume casting upon next resume. */
    private boolean autoCastPending = true;

    /**
     * The hosting activity must implement CastHost. If it does not, the assertion fails at attach
     * time, before any cast call can reach a null host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.debug(TAG, "Attached.");
        if (activity instanceof CastHost) {
            host = (CastHost) activity;
        } else {
            // Programming exception
            Assert.fail("Parent activity does not implement callback interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the instance is retained, autoCastPending survives rotation. Auto-resume
        // therefore runs once per fragment, not once per recreated activity.
        super.onCreate(savedInstanceState);
        // Avoid re-creating this fragment on rotations.
        setRetainInstance(true);
    }

    /**
     * Cast control is set up again on every resume because onPause tears it down.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG, "onResume");
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            // Every activity that hosts this fragment must have media_route_button in its layout.
            // A missing button is treated as a programming error.
            View mediaRouteMenuItem = activity.findViewById(R.id.media_route_button);

            if (mediaRouteMenuItem == null) {
                Assert.fail("No cast menu button at activity that uses the cast interface.");
            } else {
                SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                // The manager is assumed to be a ChromecastManager. The cast on the next line
                // throws for any other implementation.
                CastManager castManager = app.getCastManager();
                ((ChromecastManager) castManager).initializeCastControl(activity, mediaRouteMenuItem, new CastFragmentCallback(this));

                // Auto-resume is tried only in FullScreenActivity. The flag is cleared only once
                // the host supplies media, so a resume without media tries again next time. The
                // flag is cleared whether or not the resume matched.
                if (autoCastPending && host != null && getActivity() instanceof FullScreenActivity) {
                    ContentMedia castMedia = host.getCastMedia();
                    if (castMedia != null) {
                        ChromecastManager.tryResumeCast(activity, castMedia);
                        autoCastPending = false;
                    }
                }
            }
        } else {
            Assert.fail("onResume called but fragment not attached.");
        }
    }

    /**
     * Undoes the onResume setup and drops any pending delayed casts or resumes held by the
     * manager.
     */
    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug(TAG, "onPause");

        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        CastManager castManager = app.getCastManager();
        castManager.uninitializeCastControl(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AppLog.debug(TAG, "Detached.");

        // Cleared so that callbacks arriving after detach are not forwarded to the old activity.
        // CastFragmentCallback checks for null.
        host = null;
    }

    /**
     * Delegate method for casting media object to a Chromecast device.
     *
     * @param cm media object to cast.
     * @return true if casting has been started. May return false if casting is not currently allowed.
     */
    public final boolean castContent(ContentMedia cm) {
        // The retry count starts at 0. Later attempts come from DelayedCast.
        return tryCast(cm, 0);
    }

    /**
     * Try to cast media content to a device.
     *
     * @param cm the media object to cast to a device.
     *
     * @param attempts Attempt number for casting the content. This workaround
     *      is done because of a possible timing where this fragment might not
     *      yet be attached to parent activity.
     *
     * @return true if casting was successful, false otherwise.
     */
    final boolean tryCast(ContentMedia cm, int attempts)
    {
        // Attempts 0 to 10 each retry after RETRY_DELAY_MS (20 ms). Attempt 11 gives up about 220
        // ms after the first call.
        if (attempts > MAX_ATTACH_RETRIES) {
            AppLog.error(TAG, "Fragment was not attached to the activity, abort casting");
            return false;
        }
        else {
            SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            CastManager castManager = app.getCastManager();

            // When not connected, this returns false and nothing is scheduled or retried.
            if (castManager != null && castManager.isConnected()) {
                if (NetworkState.isOffline()) {
                    // When offline, an error dialog is shown instead and there is no retry.
                    Intent errorIntent = DialogActivity.createIntent(CastFragment.this.getActivity(),
                            getString(R.string.ERROR_OFFLINE_CLIENT_OFFLINE_TITLE),
                            getString(R.string.CAST_ERROR_CANNOT_CAST_IN_OFFLINE_LABEL_ANDROID),
                            null);
                    startActivity(errorIntent);
                } else {
                    // The activity can still be null if this is called before the fragment is
                    // attached.
                    if (CastFragment.this.getActivity() != null) {
                        castManager.scheduleCast(CastFragment.this.getActivity(),
                                cm);
                        return true;
                    }
                    else {
                        AppLog.warn(TAG, "Parent activity was not yet ready. Delay casting by " + RETRY_DELAY_MS + " ms.");
                        // The retry is posted to the main thread. This call still returns false
                        // even though the delayed retry may start the cast.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedCast(this, cm, attempts), RETRY_DELAY_MS);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Update the visibility of the cast button.
     * <p/>
     * When attempting to show the button, this method will check with
     * the hosting activity to see if casting is currently allowed. If not,
     * then the button is always hidden.
     */
    public final void updateButtonVisibility() {
        if (getActivity() != null) {
            View mediaRouteButton = getActivity().findViewById(R.id.media_route_button);

            if (mediaRouteButton != null) {
                // A requested VISIBLE is forced to GONE while the host disallows casting. Every
                // other state is applied as given.
                if (buttonVisibility == View.VISIBLE && !host.isCastAllowed()) {
                    mediaRouteButton.setVisibility(View.GONE);
                } else {
                    mediaRouteButton.setVisibility(buttonVisibility);
                }
            }
        }
    }
}
