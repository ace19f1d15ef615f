/*
 * Asks for the name of a new folder, collection or group space, chosen by a CreateType kept as its
 * ordinal in the fragment arguments. onCreateDialog picks the title and, once the dialog is shown,
 * replaces the positive button's click handler so pressing it runs onNameAccepted instead of
 * closing. onNameAccepted trims the name, checks its length against integer resources, and either
 * shows an error in place or hands the name to the static listener and dismisses. The listener is
 * shared by all instances and must be set with setListener before the name is confirmed.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

/**
 * Asks a name for a new folder, collection or group space and hands it to the listener once it
 * fits the length rules of its kind.
 */
public class CreateFsioContentDialogFragment extends DialogFragment {
    /**
     * Stores the CreateType ordinal; reordering the enum would change what saved arguments mean.
     */
    private static final String ARG_TYPE = "CreateFsioContentDialogFragment.type";

    /**
     * Static, so it survives fragment recreation; each setListener call replaces the previous one.
     */
    private static FolderNameCallback listener;

    private EditText nameField;
    private TextView errorText;

    /**
     * Used when the framework recreates the fragment; the type then comes from the restored
     * arguments.
     */
    public CreateFsioContentDialogFragment() {
    }

    public CreateFsioContentDialogFragment(CreateType type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type.ordinal());
        setArguments(args);
    }

    public static void setListener(FolderNameCallback callback) {
        listener = callback;
    }

    private CreateType getType() {
        // Maps the stored ordinal back, for example 1 to COLLECTION.
        return CreateType.values()[getArguments().getInt(ARG_TYPE)];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        View layout = LayoutInflater.from(context).inflate(R.layout.create_container_dialog, null);
        nameField = (EditText) layout.findViewById(R.id.createContainerName);
        errorText = (TextView) layout.findViewById(R.id.createContainerErrorText);
        int title;
        switch (getType()) {
        case FOLDER:
            title = R.string.ACTION_CREATE_FOLDER;
            break;
        case COLLECTION:
            title = R.string.ACTION_CREATE_COLLECTION;
            break;
        // Covers GROUPSPACE.
        default:
            title = R.string.ACTION_CREATE_GROUP_SPACE;
            break;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.CANCEL_ITEM_LABEL, null).create();
        // getButton only returns a button after the dialog is shown, so the handler is swapped
        // here; the swapped handler does not dismiss, which keeps the dialog open for invalid
        // names.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onNameAccepted();
                            }
                        });
            }
        });
        return dialog;
    }

    /**
     * The dialog stays open with an error while the trimmed name is outside the limits.
     */
    void onNameAccepted() {
        String name = nameField.getText().toString().trim();
        // Collections and group spaces both use the collection limits; only folders have their
        // own.
        boolean folder = getType() == CreateType.FOLDER;
        int min = getResources().getInteger(folder ? R.integer.MIN_FOLDER_NAME_LENGTH
                : R.integer.MIN_COLLECTION_NAME_LENGTH);
        int max = getResources().getInteger(folder ? R.integer.MAX_FOLDER_NAME_LENGTH
                : R.integer.MAX_COLLECTION_NAME_LENGTH);
        // An empty name gets its own message before the minimum check; with a minimum of 3, "  ab
        // " trims to length 2 and reports too short.
        if (name.length() == 0) {
            showError(getString(R.string.ERROR_NAME_EMPTY));
        } else if (name.length() < min) {
            showError(getString(R.string.ERROR_NAME_TOO_SHORT, min));
        } else if (name.length() > max) {
            showError(getString(R.string.ERROR_NAME_TOO_LONG, max));
        } else {
            if (listener != null) {
                listener.onNameEntered(name);
            }
            // Allows dismissing even after the activity's state has been saved, where a plain
            // dismiss would throw.
            dismissAllowingStateLoss();
        }
    }

    /**
     * The error text stays visible until the next check replaces it or the dialog closes.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
