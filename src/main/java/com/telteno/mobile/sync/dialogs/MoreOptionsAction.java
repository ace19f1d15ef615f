/*
 * Pairs a label with a Runnable for a more-options menu entry; execute either runs the action in
 * place or hands it to MoreOptionsDialogFragment.runOnActivity, depending on which constructor
 * built the entry.
 */
package com.telteno.mobile.sync.dialogs;

final class MoreOptionsAction {
    final MoreOptionsDialogFragment fragment;
    final boolean confirm;

    public MoreOptionsAction(MoreOptionsDialogFragment fragment, String label, boolean confirm, Runnable action) {
        super();
        this.fragment = fragment;
        this.label = "";
        runOnActivity = true;
        this.label = label;
        this.action = action;
        this.confirm = confirm;
    }

    /**
     * The three-argument form never confirms and always runs the action directly, because it
     * clears the flag the delegated constructor set to true.
     */
    public MoreOptionsAction(MoreOptionsDialogFragment fragment, String label, Runnable action) {
        this(fragment, label, false, action);
        runOnActivity = false;
    }

    /**
     * Equality compares labels only, so two entries with the same label are equal whatever their
     * runnable or flags.
     */
    public final boolean equals(Object object) {
        return label.equals(((MoreOptionsAction)object).label);
    }

    public final String toString() {
        return label;
    }

    public final void execute() {
        if (runOnActivity)
            MoreOptionsDialogFragment.runOnActivity(fragment.getActivity(), action);
        else
            action.run();
    }
    String label;
    private final Runnable action;
    private boolean runOnActivity;
}
