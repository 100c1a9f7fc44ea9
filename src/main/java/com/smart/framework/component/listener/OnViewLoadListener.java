package com.smart.framework.component.listener;

import com.smart.framework.component.BannerView;

/**
 * Told when a BannerView has built its pages and dots for new data.
 */
public interface OnViewLoadListener {

    void onViewLoaded(BannerView view);
}
