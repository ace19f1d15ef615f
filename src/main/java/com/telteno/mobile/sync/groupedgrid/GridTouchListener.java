package com.telteno.mobile.sync.groupedgrid;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the second finger's down event on the grid.
 */
public interface GridTouchListener {
    void onPointerDown(View view, MotionEvent event);
}
