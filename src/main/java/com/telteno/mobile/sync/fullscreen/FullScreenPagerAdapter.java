/*
 * Feeds FullScreenPage views to a ViewPager over the visible media of a GroupProvider and tracks
 * which page is active. instantiateItem binds each page and records the one whose media is the
 * provider's active media. setPrimaryItem then moves that role to the page the pager settles on:
 * it turns the old page inactive, and it turns the new one active unless setPagerActive(false) has
 * paused the pager. getItemPosition keeps only the active page across data changes, so every other
 * page is rebuilt.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.util.AppLog;

import junit.framework.Assert;

/**
 * Pager adapter for the full screen media pages of a group.
 */
public final class FullScreenPagerAdapter extends PagerAdapter {
    private final FullScreenListener listener;
    /**
     * Page holding the active role. It stays null until a bound page turns out to be active, and
     * while it is null setPrimaryItem does nothing.
     */
    private FullScreenPage activePage;
    /**
     * Count last returned to the pager; getCount compares against it to detect changes.
     */
    private int count;
    private boolean pagerActive = true;
    private final Context context;

    private final GroupProvider groupProvider;
    
    public FullScreenPagerAdapter(final Activity activity, final GroupProvider provider, final FullScreenListener listener) {
        super();
        // A null provider fails here with an AssertionFailedError instead of later during binding.
        Assert.assertNotNull("GroupProvider is null", provider);
        groupProvider = provider;
        this.listener = listener;

        context = activity;
    }

    /**
     * Update the active file to the one at the given position.
     */
    public final void setActiveFilePosition(final int visible) {
        AppLog.debug(FullScreenPagerAdapter.class.getSimpleName(), "setActiveFilePosition: " + visible);
        // The provider holds the active file. The page index is then read back from the provider
        // because its position can differ from the pager's visible one.
        groupProvider.setActiveFullscreenFile(groupProvider.getMediaAt(visible));

        if (activePage != null) {
            final int position = groupProvider.getActiveGroupPosition();
            activePage.setPageIndex(position);

            // Debug output if the indexes don't match
            if (Math.abs(position - visible) > 1) {
                AppLog.warn(FullScreenPagerAdapter.class.getSimpleName(), "setActiveFilePosition. Expected 1 page difference but setting to: " + visible + " real: " + position);
            }
        }
    }

    public final int getCurrentPosition() {
        return groupProvider.getActiveGroupPosition();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        FullScreenPage page;
        // Only the active page is reused, and only when asked for its own index; every other
        // position gets a new page.
        if (activePage != null && position == activePage.getPageIndex()) {
            AppLog.debug(FullScreenPagerAdapter.class.getSimpleName(), "instantiateItem: pos " + position +
                    "; active file pos: " + activePage.getPageIndex() + "; re-using");
            page = activePage;
        } else {
            AppLog.debug(FullScreenPagerAdapter.class.getSimpleName(), "instantiateItem: pos " + position +
                    "; active file pos: " + position + "; create new");
            page = new FullScreenPage(context, groupProvider);
        }
        page.setListener(listener);
        page.bindPage(position);

        if (page.isActive()) {
            activePage = page;
        }
        container.addView(page, 0);

        return page;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Keeps the active page in place; any other page is reloaded with POSITION_NONE
        return object == activePage ? activePage.getPageIndex() : POSITION_NONE;
    }

    @Override
    public int getCount() {
        final int newCount = groupProvider.getVisibleCount();
        // A change in the provider's visible count is pushed to the pager from here, the next time
        // the pager asks for the count.
        if (count != newCount) {
            count = newCount;
            notifyDataSetChanged();
        } else {
            count = newCount;
        }
        return count;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) { //NOCHECKSTYLE
        super.setPrimaryItem(container, position, object);
        // Moves the active role to the settled page. The new page is activated only while the
        // pager is active.
        if (activePage != null) {
            if (activePage != object) {
                activePage.setActive(false);
                activePage = (FullScreenPage) object;
            }
            if (pagerActive && activePage != null) {
                activePage.setActive(true);
            }
        }
    }

    public final void setPagerActive(final boolean active) {
        // Pausing deactivates the page at once; resuming waits for the next setPrimaryItem call to
        // activate it.
        if (!active && activePage != null) {
            activePage.setActive(false);
        }
        pagerActive = active;
    }

    public final FullScreenPage getActivePage() {
        return activePage;
    }

    /**
     * @return the currently active media of the group
     */
    public final ContentMedia getCurrentMedia() {
        return groupProvider.getActiveMedia();
    }
}
