package com.smart.framework.component;

import android.support.v7.widget.RecyclerView;

/**
 * Callbacks of the sortable device list; {@link ItemDragCallback} reports moves and swipes here.
 */
public interface DeviceListListener {

    void reloadDeviceList();

    /**
     * A dragged row moved from fromPos to toPos; returns true when the move was applied.
     */
    boolean onItemMove(int fromPos, int toPos);

    void onItemSwiped(int pos);

    void onStartDrag(RecyclerView.ViewHolder holder);
}
