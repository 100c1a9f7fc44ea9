/*
 * Shows the user's SMS recharge records as a pull-to-refresh list that loads further pages as the
 * user scrolls to its end. The adapter's mode doubles as the paging state. MODE_DEFAULT allows
 * another page, MODE_EDIT marks a page request in flight, MODE_DELETE follows a short page that
 * ended the list with a footer, and MODE_NORMAL is set before a fresh first-page load. Every load
 * goes through loadRecords, which passes null for the first page or the adapter's last time as the
 * cursor for the next one.
 */
package com.smart.ezlife.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.RechargeRecordAdapter;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.SmsStoreApi;
import com.smart.ezlife.data.model.SmsRechargeRecordListData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ScrollSwipeRefreshLayout;
import com.smart.framework.component.ToastUtils;

public class SmsRechargeRecordListActivity extends EventActivity{
    private RecyclerView recyclerView;
    private ScrollSwipeRefreshLayout swipeRefreshLayout;
    private RechargeRecordAdapter adapter;
    private SmsStoreApi recordLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_sms_recharge_record_list);
        initViews();
    }

    private void initViews(){
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only MODE_DEFAULT lets a scroll start a load, so scrolling during a request
                // (MODE_EDIT) or after the footer (MODE_DELETE) does nothing.
                if(adapter.getMode() == RechargeRecordAdapter.MODE_DEFAULT ) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) SmsRechargeRecordListActivity.this.recyclerView.getLayoutManager();
                    // load the next page once the end of the list is reached
                    if (layoutManager.getItemCount() > layoutManager.findLastVisibleItemPosition() + 1 ||
                            adapter.getMode() == RechargeRecordAdapter.MODE_DELETE) {
                    } else {
                        // The end counts as reached when the last visible position plus one is not
                        // below the item count. For example, with 10 items and position 9 visible,
                        // 10 > 10 is false, so the next page is requested. Switching to MODE_EDIT
                        // first stops later scroll callbacks from firing a second request.
                        swipeRefreshLayout.setRefreshing(true);
                        adapter.setMode(RechargeRecordAdapter.MODE_EDIT);
                        loadRecords(adapter.getLastTime());
                    }
                }
            }
        });

        adapter = new RechargeRecordAdapter(this);
        adapter.setMode(RechargeRecordAdapter.MODE_NORMAL);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(() -> refresh());

        recordLoader = new SmsStoreApi(this);
        loadRecords(null);
    }

    private void refresh(){
        adapter.setMode(RechargeRecordAdapter.MODE_NORMAL);
        loadRecords(null);
    }

    private void loadRecords(Integer lastTime){
        swipeRefreshLayout.setRefreshing(true);
        recordLoader.getSmsRechargeRecordList(lastTime, new ResultCallback<SmsRechargeRecordListData>() {
            @Override
            public void onSuccess(SmsRechargeRecordListData result) {
                // A null body shows an error but still returns to MODE_DEFAULT, so the next scroll
                // to the end retries the load.
                if(result == null || result.data == null){
                    adapter.setMode(RechargeRecordAdapter.MODE_DEFAULT);
                    ToastUtils.show(R.string.network_framework_data_error,SmsRechargeRecordListActivity.this);
                }else{
                    if(lastTime == null){
                        // Ten or more rows count as a full page that may have more after it. A
                        // shorter first page replaces the list and adds a footer, which stops
                        // paging.
                        if(result.data.size() >= 10){
                            adapter.replaceAll(result.data);
                            adapter.setMode(RechargeRecordAdapter.MODE_DEFAULT);
                        }else{
                            adapter.replaceWithFooter(result.data);
                            adapter.setMode(RechargeRecordAdapter.MODE_DELETE);
                        }
                    }else{
                        if(result.data.size() >= 10){
                            adapter.appendItems(result.data);
                            adapter.setMode(RechargeRecordAdapter.MODE_DEFAULT);
                        }else if(adapter.getItemCount() == 0 ||
                                adapter.getItemViewType(adapter.getItemCount() - 1) != RechargeRecordAdapter.TYPE_FOOTER){
                            // A short later page is appended with a footer only if the list does
                            // not already end in one, so a repeated short response cannot add a
                            // second footer. When a footer is already there, the mode stays
                            // MODE_EDIT until a refresh.
                            adapter.appendWithFooter(result.data);
                            adapter.setMode(RechargeRecordAdapter.MODE_DELETE);
                        }
                    }
                }
                // The spinner is cleared on every success path, including the null-data branch.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(R.string.network_framework_data_error, SmsRechargeRecordListActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                // Returning to MODE_DEFAULT after an error lets the next scroll to the end request
                // the same page again.
                adapter.setMode(RechargeRecordAdapter.MODE_DEFAULT);
            }
        });
    }
}
