package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The grid's fast-scroll bar: its progress is the first visible row.
 */
public class GridSeekBar extends SeekBar {

    public GridSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(listener);
    }
}
