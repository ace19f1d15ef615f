package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the viewer; it does not turn pages while the shown image is zoomed, so a drag moves
 * the image instead.
 */
public class FullScreenViewPager extends ViewPager {

    public FullScreenViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        final FullScreenPagerAdapter adapter = (FullScreenPagerAdapter) getAdapter();
        if (adapter != null && adapter.getActivePage() != null && adapter.getActivePage().isZoomed()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
