/*
 * Builds a single-line search field and a close button in code and reports to one SearchCallback.
 * Pressing the keyboard's search action sends the field's text through onSearchFilterChanged and
 * hides the keyboard. The close button runs close, which resets the bar and then calls
 * onSearchClosed. keyboardHidden follows the field's focus and is set again by hideKeyboard, so
 * callers can ask isKeyboardHidden without querying the input method.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search field of the main screen. The entered text is reported when the user starts the
 * search; the close button ends the search.
 */
public class SearchBarView extends LinearLayout {
	private final EditText field;
	private SearchCallback listener;
	/**
	 * Starts true because the field has no focus before the user taps it.
	 */
	private boolean keyboardHidden = true;

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		field = new EditText(context);
		field.setSingleLine(true);
		field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					// The whole current text is sent each time, not only what changed; an empty
					// field sends an empty string.
					listener.onSearchFilterChanged(field.getText().toString());
				}
				hideKeyboard();
				// Returning true consumes the action for every actionId, so the editor does no
				// default handling of its own.
				return true;
			}
		});
		field.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				keyboardHidden = !hasFocus;
			}
		});
		// Width 0 with weight 1 lets the field take all the width left over after the close
		// button.
		addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		Button closeButton = new Button(context);
		closeButton.setText("X");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(closeButton);
	}

	public final void setListener(SearchCallback listener) {
		this.listener = listener;
	}

	/**
	 * Ends the search and tells the listener.
	 */
	public final void close() {
		// reset runs before the listener is called, so the listener already sees an empty, hidden
		// bar.
		reset();
		if (listener != null) {
			listener.onSearchClosed();
		}
	}

	/**
	 * Empties and hides the bar without telling the listener.
	 */
	public final void reset() {
		hideKeyboard();
		field.setText("");
		setVisibility(View.GONE);
	}

	public final boolean isKeyboardHidden() {
		return keyboardHidden;
	}

	/**
	 * Uses the field's window token to hide the keyboard; clearing focus afterwards also fires the
	 * focus listener, which agrees with setting keyboardHidden to true.
	 */
	public final void hideKeyboard() {
		InputMethodManager manager =
				(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(field.getWindowToken(), 0);
		field.clearFocus();
		keyboardHidden = true;
	}
}
