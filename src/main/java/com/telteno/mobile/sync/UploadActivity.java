/*
 * Starts uploads without a screen of its own. ACTION_UPLOAD opens the system content picker, which
 * allows several files, and uploads the picked URIs to EXTRA_TARGET_PATH in onActivityResult. SEND
 * and SEND_MULTIPLE collect the EXTRA_STREAM URIs and upload them with no target path. If streams
 * arrive while the user is not logged in, they go to the static pending list and the main screen
 * is started instead. The activity finishes after each of these paths.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.telteno.mobile.sync.util.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads files: ACTION_UPLOAD lets the user pick files for EXTRA_TARGET_PATH; SEND and
 * SEND_MULTIPLE from other apps upload their streams. Shares that arrive before sign-in wait in
 * the pending list until the main screen hands them back.
 */
public class UploadActivity extends Activity {
    public static final String ACTION_UPLOAD = "com.telteno.mobile.sync.action.UPLOAD";
    public static final String EXTRA_TARGET_PATH = "com.telteno.mobile.sync.extra.TARGET_PATH";
    private static final int REQUEST_PICK = 1;

    /**
     * Static and synchronized because shares are added here and taken elsewhere after this
     * activity has finished; the list lasts only as long as the process.
     */
    private static final List pendingUploads = Collections.synchronizedList(new ArrayList());

    public static List getPendingUploads() {
        return pendingUploads;
    }

    public static void clearPendingUploads() {
        pendingUploads.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A re-created activity skips all of this, so the picker is not opened twice and
            // shares are not uploaded again; the picker's result still arrives in
            // onActivityResult.
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_UPLOAD.equals(action)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK);
            return;
        }
        List uris = new ArrayList();
        if (Intent.ACTION_SEND.equals(action)) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A single stream is tried first; if there is none, a list under the same key is
            // accepted even for SEND.
            if (stream == null) {
                ArrayList list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (list != null) {
                    uris.addAll(list);
                }
            } else {
                uris.add(stream);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        }
        // With no URIs this falls through to upload, which does nothing, so an empty share never
        // opens the main screen.
        if (!uris.isEmpty() && !AppSettings.isLoggedIn()) {
            pendingUploads.addAll(uris);
            startActivity(new Intent(this, MainActivity.class));
        } else {
            upload(uris, null);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List uris = new ArrayList();
        // A cancelled pick or missing data leaves the list empty, so upload does nothing, but the
        // activity still finishes.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            // Several picks arrive as ClipData; a single pick may come only as getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        upload(uris, getIntent().getStringExtra(EXTRA_TARGET_PATH));
        finish();
    }

    /**
     * Each URI starts its own transfer; the toast is shown once for the whole batch, and only when
     * at least one transfer was started.
     */
    private void upload(List uris, String targetPath) {
        if (uris.isEmpty()) {
            return;
        }
        SyncApplication application = (SyncApplication) getApplication();
        for (Object uri : uris) {
            application.startFileTransfer((Uri) uri, targetPath);
        }
        Toast.makeText(this, R.string.FILE_TRANSFER_UPLOADING_LABEL, Toast.LENGTH_SHORT).show();
    }
}
