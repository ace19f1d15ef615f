/*
 * Plays the ContentMedia from the starting intent. Video media get a FullScreenVideoFragment and
 * every other media type a FullScreenAudioFragment, placed in fullscreenMediaContainer. Errors
 * appear in a modal dialog.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.R;

/**
 * Plays one audio or video file in full screen.
 */
public class FullScreenMediaActivity extends FragmentActivity {
    /** The ContentMedia (Serializable) to play. */
    public static final String EXTRA_MEDIA = "com.telteno.mobile.sync.fullscreen.EXTRA_MEDIA";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_media);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second player.
        if (savedInstanceState == null) {
            final ContentMedia media = (ContentMedia) getIntent().getSerializableExtra(EXTRA_MEDIA);
            final Fragment fragment = MediaType.MEDIA_VIDEO == media.mediaType
                    ? new FullScreenVideoFragment(media) : new FullScreenAudioFragment(media);
            getSupportFragmentManager().beginTransaction().add(R.id.fullscreenMediaContainer, fragment).commit();
        }
    }

    final void showError(final int resId) {
        showErrorMessage(getString(resId));
    }

    /** Shows the error; its button closes the player. */
    final void showErrorMessage(final String message) {
        // No dialog is shown on an activity that is already closing, since its window is going
        // away.
        if (isFinishing()) {
            return;
        }
        // Not cancelable, so the back key cannot dismiss it; the positive button is the only way
        // out.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DIALOG_THEME))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new FinishOnClickListener(this))
                .show();
    }
}
