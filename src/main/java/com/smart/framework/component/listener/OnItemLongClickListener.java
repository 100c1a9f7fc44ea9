package com.smart.framework.component.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tap and long press on a list row, plus the hooks of lists whose rows can be dragged.
 * The adapters pass the row position as both position and id.
 */
public interface OnItemLongClickListener {

    void onItemClick(View view, int position, int id);

    void onItemLongClick(View view, int position, int id);

    /**
     * A row's drag handle was pressed; the listener starts the drag.
     */
    default void onStartDrag(RecyclerView.ViewHolder holder) {
    }

    /**
     * A row's holder was recycled.
     */
    default void onViewRecycled(RecyclerView.ViewHolder holder) {
    }
}
