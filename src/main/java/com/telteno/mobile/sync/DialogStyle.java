package com.telteno.mobile.sync;

/**
 * The kinds of dialog SyncDialog builds; stored by ordinal in the dialog arguments.
 */
enum DialogStyle {
	ONE_BUTTON_DLG, TWO_BUTTON_DLG, ONE_BUTTON_EDIT_TXT_DLG, PROGRESS_DLG, SPINNER_DLG
}
