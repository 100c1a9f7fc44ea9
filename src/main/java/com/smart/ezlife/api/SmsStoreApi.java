/*
 * Lists SMS recharge packages, creates a recharge order, reports its payment through PayPal or
 * Alipay, and fetches past recharge records. Only the record list runs silently; the other calls
 * show the loading dialog.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class SmsStoreApi extends BaseApi {
    public SmsStoreApi(Context context) {
        super(context);
    }

    public void getSmsRechargeList(ResultCallback<? extends BaseData> callback) {
        request("store/getSmsRechargeList", new RequestParams(), null, callback);
    }

    public void createSmsRechargeOrder(String goodsId, int goodsCount, String currency, String payPlatform, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("goodsId", goodsId);
        // goodsCount is sent as an int next to the currency and payment platform strings that the
        // caller chooses.
        params.addParam("goodsCount", goodsCount);
        params.addParam("currency", currency);
        params.addParam("payPlatform", payPlatform);
        request("store/createSmsRechargeOrder", params, null, callback);
    }

    /**
     * The PayPal call also needs a paymentId, while the Alipay call sends the order number alone.
     */
    public void paypalPaySmsRechargeOrder(String paymentId, String orderNo, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("paymentId", paymentId);
        params.addParam("orderNo", orderNo);
        request("store/paypalPaySmsRechargeOrder", params, null, callback);
    }

    public void alipayPaySmsRechargeOrder(String orderNo, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("orderNo", orderNo);
        request("store/alipayPaySmsRechargeOrder", params, null, callback);
    }

    public void getSmsRechargeRecordList(Integer olderThan, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // Null leaves out the time key; any other value, such as 12345, is sent as time=12345.
        if (olderThan != null)
            params.addParam("time", olderThan);
        request(true, "store/getSmsRechargeRecordList", params, null, callback);
    }
}
