/*
 * Lists the device types known to DeviceTypeListBean and starts AddDeviceActivity with the type of
 * the tapped row. A scan button opens the QR capture screen for a result. onCreate fills the
 * adapter once from the mapper's values, and onActivityResult matches the scan by request code and
 * shows the scanned text as a toast.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.ChooseProductAdapter;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.DeviceTypeListBean;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.zxing.zingui.MipcaActivityCapture;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.HeaderListView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseYourProductActivity extends EventActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * Request code that ties the capture screen's result back to this scan in onActivityResult.
     */
    private static final int requestCodeScan = 1001;

    private HeaderListView deviceListView;

    private ChooseProductAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));

        setContentView(R.layout.activity_choose_your_product);

        initViews();

        Map<String, DeviceBean> mapping = DeviceTypeListBean.getDeviceTypeDeviceBeanMapper();

        List<DeviceBean> devices;

        // A null mapper yields an empty list, so the adapter is still set. Otherwise the rows
        // follow the map's own value order.
        if (mapping != null) {
            devices = new ArrayList<>(mapping.values());
        } else {
            devices = new ArrayList<>();
        }

        deviceAdapter = new ChooseProductAdapter(this, devices);
        deviceAdapter.setListener(this);
        deviceListView.setAdapter(deviceAdapter);
    }

    private void initViews() {

        findViewById(R.id.choose_product_scan_qr_code).setOnClickListener(this);

        deviceListView = findViewById(R.id.choose_product_list_rl);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            /**
             * 点击QR扫码
             */
            case R.id.choose_product_scan_qr_code:
                Intent intent = new Intent();
                intent.setClass(this, MipcaActivityCapture.class);
                // With CLEAR_TOP, a capture screen already in the task is brought forward and the
                // screens above it are cleared, rather than a second one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, requestCodeScan);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果（在界面上显示）
        if (requestCode == requestCodeScan && resultCode == RESULT_OK) {

            // Reads the scanned text from the "result" extra, which the capture screen must set
            // when it returns RESULT_OK.
            String qrCode = data.getExtras().getString("result");

            //显示扫描到的内容
            ToastUtils.show(qrCode, this);
        }
    }

    @Override
    public void onItemClick(View v, int position, int id) {

        DeviceBean deviceBean = deviceAdapter.getItem(position);

        Intent intent = new Intent(this, AddDeviceActivity.class);
        // AddDeviceActivity closes at once if this type is empty.
        intent.putExtra("deviceType", deviceBean.getDevice());
        intent.putExtra("addIcon", deviceBean.getAddIcon());
        startActivity(intent);
    }
}
