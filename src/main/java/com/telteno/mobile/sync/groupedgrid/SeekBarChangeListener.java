package com.telteno.mobile.sync.groupedgrid;

import android.widget.SeekBar;

/**
 * Scrolls the grid to the position the user drags the seek bar to.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final GroupedGridFragment fragment;

    SeekBarChangeListener(GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && fragment.gridView != null) {
            // The range counts the rows seen at the top, so its end shows the last row.
            fragment.gridView.setSelection(progress < seekBar.getMax() ? progress : fragment.gridView.getCount() - 1);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
