/*
 * Closes the grid menu with its animation on any touch delivered to the grid menu container, and
 * consumes the event by returning true.
 */
package com.telteno.mobile.sync;

import android.view.MotionEvent;
import android.view.View;

final class GridMenuTouchListener implements View.OnTouchListener {

    final ActionsMenuController controller;

    GridMenuTouchListener(ActionsMenuController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        controller.showGridMenu(View.GONE, true);
        return true;
    }
}
