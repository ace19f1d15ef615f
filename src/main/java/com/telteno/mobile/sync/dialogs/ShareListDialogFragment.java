/*
 * Builds a dialog that lists four share targets as tappable text rows, in the order email,
 * Facebook, Twitter, link. Each row is stored in itemsByView with its target string. Each row's
 * click listener gets this fragment, so a tap can be traced back to its target and passed to the
 * callback set through setCallback.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the share targets: email, Facebook, Twitter and link.
 */
public class ShareListDialogFragment extends DialogFragment {
    public static final String TARGET_EMAIL = "email";
    public static final String TARGET_FACEBOOK = "facebook";
    public static final String TARGET_TWITTER = "twitter";
    public static final String TARGET_LINK = "link";

    /**
     * Keyed by the row view and filled only by addRow, once per row.
     */
    final Map<android.view.View, String> itemsByView = new HashMap<android.view.View, String>();
    ShareTargetCallback callback;

    public void setCallback(ShareTargetCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The themed context styles both the rows and the dialog the builder makes.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addRow(list, TARGET_EMAIL, R.string.SHARE_EMAIL_TITLE);
        addRow(list, TARGET_FACEBOOK, R.string.SHARE_FACEBOOK_TITLE);
        addRow(list, TARGET_TWITTER, R.string.SHARE_TWITTER_TITLE);
        addRow(list, TARGET_LINK, R.string.SHARE_LINK_TITLE);
        return new AlertDialog.Builder(context).setTitle(R.string.SHARE_TITLE).setView(list).create();
    }

    private void addRow(LinearLayout list, String target, int label) {
        TextView row = new TextView(list.getContext());
        row.setText(label);
        // Converts 16 dp to pixels and truncates: at density 1.5 this gives 24 px, and at density
        // 2.0 it gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new ShareTargetClickListener(this));
        itemsByView.put(row, target);
        list.addView(row);
    }
}
