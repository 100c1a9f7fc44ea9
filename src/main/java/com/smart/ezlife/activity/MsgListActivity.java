/*
 * Shows a device's messages page by page and lets the user clear them. The device ID comes from
 * the intent extra or, if that is missing, from the deviceID query parameter of the intent's data
 * URI. loadMessages fetches a page after an optional last-item marker. A page of 10 or more leaves
 * paging open; a shorter page adds a footer and marks the list complete. The adapter's mode
 * records that state and also prevents overlapping loads. Swipe-to-refresh and a successful clear
 * both restart from the first page, and finishing the screen marks the messages read and posts a
 * MessageEvent on EventBus.
 */
package com.smart.ezlife.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.MessageAdapter;
import com.smart.ezlife.api.DeviceStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.MsgListData;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ScrollSwipeRefreshLayout;
import com.smart.framework.component.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class MsgListActivity extends EventActivity implements View.OnClickListener {
    private DeviceStatApi messageRequest;
    private String deviceId;
    private ScrollSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));
        setContentView(R.layout.activity_msg_list);
        this.deviceId = getIntent().getStringExtra("deviceID");
        if (this.deviceId == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                this.deviceId = uri.getQueryParameter("deviceID");
            }
        }
        // With no device ID from either source the screen closes before any view or request is set
        // up, which also leaves messageRequest null when finish runs.
        if (this.deviceId == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        this.swipeRefreshLayout = (ScrollSwipeRefreshLayout)findViewById(R.id.swipe_container);
        this.recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Load the next page when scrolled to the end of the list
                if (adapter.getMode() == MessageAdapter.MODE_NONE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // True when the last item is visible: with 10 items and position 9 visible, 10
                    // <= 10.
                    if (manager.getItemCount() <= manager.findLastVisibleItemPosition() + 1) {
                        if (adapter.getMode() != MessageAdapter.MODE_ALL) {
                            swipeRefreshLayout.setRefreshing(true);
                            adapter.setMode(MessageAdapter.MODE_READ);
                            loadMessages(adapter.getLastTime());
                        }
                    }
                }
            }
        });

        this.adapter = new MessageAdapter(this);
        // Starting in MODE_UNREAD keeps the scroll listener from paging before the first load
        // answers.
        this.adapter.setMode(MessageAdapter.MODE_UNREAD);
        this.recyclerView.setAdapter(adapter);
        this.swipeRefreshLayout.setOnRefreshListener(() -> reloadMessages());
        this.messageRequest = new DeviceStatApi(this);

        loadMessages(null);
    }

    private void reloadMessages() {
        this.adapter.setMode(MessageAdapter.MODE_UNREAD);
        loadMessages(null);
    }

    private void loadMessages(final Integer lastId) {
        this.swipeRefreshLayout.setRefreshing(true);
        this.messageRequest.getMsgList(deviceId, lastId, new ResultCallback<MsgListData>() {
            @Override
            public void onSuccess(MsgListData result) {
                if (result != null && result.data != null) {
                    // A null marker means a first-page load, which replaces the list; otherwise
                    // the page is appended.
                    if (lastId == null) {
                        // Ten items count as a full page, so 10 or more keeps paging open. With 7,
                        // the footer is added and MODE_ALL stops the scroll listener from paging
                        // again.
                        if (result.data.size() >= 10) {
                            adapter.replaceMessages(result.data);
                            adapter.setMode(MessageAdapter.MODE_NONE);
                        } else {
                            adapter.replaceWithFooter(result.data);
                            adapter.setMode(MessageAdapter.MODE_ALL);
                        }
                    } else {
                        if (result.data.size() >= 10) {
                            adapter.appendMessages(result.data);
                            adapter.setMode(MessageAdapter.MODE_NONE);
                        } else {
                            // Skips the append when the last row is already a footer, so a short
                            // page can't add a second footer.
                            if (adapter.getItemCount() == 0 || adapter.getItemViewType(adapter.getItemCount() - 1) != MessageAdapter.TYPE_FOOTER) {
                                adapter.appendWithFooter(result.data);
                                adapter.setMode(MessageAdapter.MODE_ALL);
                            }
                        }
                    }
                } else {
                    // A missing body resets the mode to MODE_NONE, so a later scroll can try
                    // again.
                    adapter.setMode(MessageAdapter.MODE_NONE);
                    ToastUtils.show(R.string.network_framework_data_error, MsgListActivity.this);
                }
                swipeRefreshLayout.setRefreshing(false);
                // Updated after every successful response, so the clear link follows
                // adapter.hasMore() for the list just loaded.
                findViewById(R.id.clear_msg_tv).setVisibility(adapter.hasMore() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(R.string.network_framework_data_error, MsgListActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                // Resetting to MODE_NONE after a failure lets the next scroll to the end try
                // again.
                adapter.setMode(MessageAdapter.MODE_NONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_msg_tv:
                // The view ID doubles as the dialog key, and onDialogConfirm checks it to know the
                // clear was confirmed.
                this.showConfirmDialog(R.id.clear_msg_tv, this.getString(R.string.clear_msg_alert));
                break;
        }
    }

    @Override
    public void onDialogConfirm(int resourceId) {
        if (resourceId == R.id.clear_msg_tv) {
            this.messageRequest.clearMsg(deviceId, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if (result != null && result.isSuccess()) {
                        // After a successful clear the list reloads from the first page.
                        // MODE_UNREAD is set first so scrolling can't start a page load in the
                        // meantime.
                        adapter.setMode(MessageAdapter.MODE_UNREAD);
                        loadMessages(null);
                    } else if (result != null){
                        ToastUtils.show(getApplication(), result.getCode());
                    } else {
                        ToastUtils.show(getApplication(), 0);
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, getApplication());
                }
            });
        }
    }

    @Override
    public void finish() {
        // post read status event.
        if (this.messageRequest != null) {
            // super.finish() is called without waiting for this response. The event is posted only
            // from the success callback, and a failure is dropped.
            this.messageRequest.markMsgRead(deviceId, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    EventBus.getDefault().post(new MessageEvent(6, deviceId));
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
        super.finish();
    }
}
