/*
 * Shows a small frameless status popup at the bottom-left of the screen, closed by tapping it or
 * outside it. show() fills it with the network name and the offline notice, while showQuota()
 * shows a QuotaStatusDialogFragment instead. Both first dismiss any fragment under the shared
 * "SyncStatusDialog" tag, so a new popup replaces the old one. Message and detail are static, so
 * every instance binds the text from the latest show() call, including instances recreated through
 * the public no-argument constructor.
 */
package com.telteno.mobile.sync.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.offline.NetworkState;

public class StatusDialogFragment extends DialogFragment {

    private static StatusDialogFragment instance = null;
    /**
     * Static, so the text outlives any instance; "?" is bound if show() has never set it.
     */
    private static String message = "?";
    private static String detail = "?";

    public StatusDialogFragment() {
    }

    /**
     * Writes the shared static fields, not per-instance state.
     */
    private StatusDialogFragment(String message, String detail) {
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame; the second argument is the theme, and
        // STYLE_NORMAL is 0, which leaves the theme to the style's default.
        setStyle(DialogFragment.STYLE_NO_FRAME, DialogFragment.STYLE_NORMAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutRes lets a subclass supply its own layout while reusing the tint, text binding
        // and placement steps.
        View view = inflater.inflate(getLayoutRes(), container);

        // Set fill colour for triangle
        ImageView triangle = (ImageView)view.findViewById(R.id.status_triangle);
        // The null checks let layouts without the triangle or text views still be used.
        if (triangle != null) {
            triangle.setColorFilter(getResources().getColor(R.color.C4));
        }

        bindText(view);

        // Attach view to the bottom-left corner of the screen
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        view.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.status_dialog_anim));

        // Drop on tap-outside
        getDialog().setCanceledOnTouchOutside(true);
        view.setOnClickListener(new StatusDialogDismissListener(this));

        return view;
    }

    /**
     * Overridable; the default puts the static message in the title view and the detail in the
     * text view.
     */
    protected void bindText(View view) {
        TextView msgView = (TextView)view.findViewById(R.id.status_title);
        if (msgView != null) {
            msgView.setText(message);
        }

        TextView detailView = (TextView)view.findViewById(R.id.status_text);
        if (detailView != null) {
            detailView.setText(detail);
        }
    }

    protected int getLayoutRes() {
        return R.layout.status_dialog;
    }

    public static void show(FragmentActivity activity) {
        dismissExisting(activity);

        // The offline notice becomes the detail and the network name becomes the title.
        String detail = activity.getString(R.string.OFFLINE_NOTIFICATION_MESSAGE);
        String message = NetworkState.getNetworkName(activity.getApplicationContext());
        instance = new StatusDialogFragment(message, detail);

        try {
            instance.show(activity.getSupportFragmentManager(), "SyncStatusDialog");
        } catch (IllegalStateException e) {
            // Thrown when displayed after onSaveInstanceState; ignore.
        }
    }

    public static void showQuota(FragmentActivity activity) {
        dismissExisting(activity);
        instance = new QuotaStatusDialogFragment();

        try {
            instance.show(activity.getSupportFragmentManager(), "SyncStatusDialog");
        } catch (IllegalStateException e) {
            // Thrown when displayed after onSaveInstanceState; ignore.
        }
    }

    /**
     * Looks up the tag that both show methods use, so a quota popup and a network popup replace
     * each other.
     */
    private static void dismissExisting(FragmentActivity activity) {
        DialogFragment frag = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag("SyncStatusDialog");
        if (frag != null) {
            frag.dismiss();
        }
    }
}
