package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * The grid list: groups are headers, children are rows of cells. It hands a second finger's
 * touch to the range selector and keeps the handlers its cells and headers report to.
 */
public class GroupedGridView extends ExpandableListView {

    private GridTouchListener rangeSelectListener;
    private MediaSelectListener selectionHandler;
    private FragmentCallback gridListener;
    private float scrollOffset = 0;
    private int trackedPosition = -1;
    private int trackedTop = 0;

    public GroupedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
    }

    /**
     * How far the grid has scrolled from its top, in pixels, followed from the row at the top.
     */
    public final float getScrollOffset() {
        final int first = getFirstVisiblePosition();
        if (getChildCount() == 0) {
            return scrollOffset;
        }
        if (first == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
            scrollOffset = 0;
        } else if (trackedPosition >= first && trackedPosition < first + getChildCount()) {
            scrollOffset += trackedTop - getChildAt(trackedPosition - first).getTop();
        } else if (trackedPosition >= 0) {
            // The tracked row left the screen: count the rows that passed by their heights.
            final int height = getChildAt(0).getHeight();
            scrollOffset += (first - trackedPosition) * height + trackedTop - getChildAt(0).getTop();
        }
        trackedPosition = first;
        trackedTop = getChildAt(0).getTop();
        return scrollOffset;
    }

    public final boolean isGroupHeader(int flatPosition) {
        final long packed = getExpandableListPosition(flatPosition);
        return getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP;
    }

    public final void setRangeSelectListener(GridTouchListener listener) {
        this.rangeSelectListener = listener;
    }

    public final void setSelectionHandler(MediaSelectListener handler) {
        this.selectionHandler = handler;
    }

    public final MediaSelectListener getItemClickHandler() {
        return selectionHandler;
    }

    public final void setGridListener(FragmentCallback listener) {
        this.gridListener = listener;
    }

    public final FragmentCallback getGridListener() {
        return gridListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && rangeSelectListener != null) {
            rangeSelectListener.onPointerDown(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
