/*
 * Shows the list of SMS recharge packages and opens the payment-method screen for the package the
 * user long-presses. onCreate builds the list with an empty adapter first, then asks SmsStoreApi
 * for the packages and hands the result's data to the adapter when it arrives. A click on the
 * recharge record view opens the record list. The activity closes itself when the event bus
 * delivers a MessageEvent with code 8.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.SmsGoodsAdapter;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.SmsStoreApi;
import com.smart.ezlife.data.model.SmsRechargeGoodsListData;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.listener.OnItemLongClickListener;

import org.greenrobot.eventbus.ThreadMode;

public class SmsRechargeMainActivity extends EventActivity implements View.OnClickListener, OnItemLongClickListener{
    private RecyclerView recyclerView;
    private SmsGoodsAdapter adapter;
    private SmsStoreApi goodsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_sms_recharge_main);
        // initViews must run before the request is issued, because the success callback writes
        // into the adapter that initViews creates.
        initViews();
        goodsLoader = new SmsStoreApi(this);
        goodsLoader.getSmsRechargeList(new ResultCallback<SmsRechargeGoodsListData>() {
            @Override
            public void onSuccess(SmsRechargeGoodsListData result) {
                adapter.setGoods(result.getData());
            }

            // A failed load leaves the list empty and shows the user no message.
            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void initViews(){

        adapter = new SmsGoodsAdapter(this);
        adapter.setListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.sms_recharge_record_tv){
            startActivityWithTitle(SmsRechargeRecordListActivity.class);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onItemClick(View view, int position, int viewType) {

    }

    @Override
    public void onItemLongClick(View view, int position, int viewType) {
        // The bean is whatever the adapter holds at the pressed position. It travels to the
        // payment screen as the "smsRechargeGoods" extra, so it must be Parcelable or
        // Serializable.
        SmsRechargeGoodsListData.SmsRechargeGoodsBean goodsBean = adapter.getItem(position);

        Intent intent = new Intent(this, SmsRechargeChoosePayMethodActivity.class);
        intent.putExtra("smsRechargeGoods", goodsBean);
        startActivity(intent);
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadSub(MessageEvent event) {
        if(event.getCode() == 8){
            finish();
        }
    }
}
