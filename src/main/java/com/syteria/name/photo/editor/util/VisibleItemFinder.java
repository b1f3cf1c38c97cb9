/*
 * Finds the adapter position of the first child that overlaps the padded visible area along the
 * scroll axis, using OrientationHelper so one check serves vertical and horizontal layout
 * managers. The layout manager is read once at construction, so a manager set later is not seen,
 * and without one every query returns 0 or NO_POSITION.
 */
package com.syteria.name.photo.editor.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Positions of a RecyclerView's items as laid out, whatever its layout manager.
 */
public class VisibleItemFinder {
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    private VisibleItemFinder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static VisibleItemFinder from(RecyclerView recyclerView) {
        return new VisibleItemFinder(recyclerView);
    }

    /**
     * The number of items in the adapter, 0 without a layout manager.
     */
    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * The adapter position of the first child that is at least partly on screen, or
     * RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        // A manager that can scroll vertically gets the vertical helper; any other manager,
        // including one that scrolls neither way, is measured horizontally.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // Children are visited in the layout manager's child order, and the first overlapping one
        // wins.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Both comparisons are strict, so partial overlap counts but touching an edge does
            // not: with start 0 and end 1000, a child spanning -40..60 matches, while one spanning
            // -60..0 does not.
            if (child != null && helper.getDecoratedStart(child) < end && helper.getDecoratedEnd(child) > start) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
