package com.smart.framework.component.listener;

import android.view.View;

/**
 * Tap on a list row. The adapters pass the row position as both position and id.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, int id);
}
