/*
 * Lets the user pay for the SMS recharge item passed in the intent, either through Alipay in CNY
 * or through PayPal in USD. Both paths create a server order through SmsStoreApi, run the payment
 * SDK, and then confirm the payment with the server by order number. Only a server-confirmed
 * success posts a MessageEvent on EventBus and closes the screen after the result dialog. Alipay
 * needs phone-state and storage permissions and runs its blocking payV2 call on TaskExecutor,
 * returning to the UI thread for the result. PayPal results arrive through onActivityResult and go
 * to the PayPalHelper created for the latest order.
 */
package com.smart.ezlife.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.smart.ezlife.R;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.SmsStoreApi;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.CreateSmsRechargeOrderData;
import com.smart.ezlife.data.model.SmsRechargeGoodsListData.SmsRechargeGoodsBean;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.PayPalHelper;
import com.smart.ezlife.format.PayResult;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.DialogHelper;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.Map;

public class SmsRechargeChoosePayMethodActivity extends EventActivity implements View.OnClickListener {

    /**
     * Taken from the smsRechargeGoods extra; bindViews and both order-creation calls read it.
     */
    private SmsRechargeGoodsBean goods;
    private TextView goodsTitleView;
    private TextView usdPriceView;
    private TextView cnyPriceView;
    private SmsStoreApi orderApi;
    /**
     * Null until a PayPal order has been created and replaced on every new PayPal order, which is
     * why onActivityResult and onDestroy check it for null.
     */
    private PayPalHelper paypalPayment;
    /**
     * Request code for the combined phone-state and storage request that guards Alipay.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_sms_choose_pay_method);
        goods = (SmsRechargeGoodsBean) getIntent().getSerializableExtra("smsRechargeGoods");
        bindViews();
        orderApi = new SmsStoreApi(this);
    }

    private void bindViews() {
        Resources res = getResources();
        goodsTitleView = findViewById(R.id.goods_title_tv);
        goodsTitleView.setText(goods.goodsName);
        cnyPriceView = findViewById(R.id.pay_with_wx_price_tv);
        // Each price is turned into a string with String.valueOf and placed into its currency's
        // format string.
        cnyPriceView.setText(res.getString(R.string.sms_recharge_goods_cny_format, String.valueOf(goods.priceCNY)));
        usdPriceView = findViewById(R.id.pay_with_paypal_price_tv);
        usdPriceView.setText(res.getString(R.string.sms_recharge_goods_usd_format, String.valueOf(goods.priceUSD)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_with_ali_rl:
                checkPermissionsAndPay();
                break;
            case R.id.pay_with_paypal_rl:
                // Creates a one-item order in USD tagged PAYPAL; the PayPal flow starts only after
                // the server answers.
                orderApi.createSmsRechargeOrder(goods.goodsId, 1, SmsRechargeGoodsBean.CURRENCY_USD, "PAYPAL",
                        new ResultCallback<CreateSmsRechargeOrderData>() {
                            @Override
                            public void onFailure(String error) {
                                ToastUtils.show(R.string.create_pay_order_fail, getApplicationContext());
                            }

                            @Override
                            public void onSuccess(CreateSmsRechargeOrderData data) {
                                // A null response, an unsuccessful flag or a missing payload all
                                // count as failure, so no payment starts.
                                if (data == null || !data.isSuccess() || data.getData() == null) {
                                    ToastUtils.show(R.string.create_pay_order_fail, getApplicationContext());
                                    return;
                                }
                                CreateSmsRechargeOrderData.SmsRechargeOrderBean order = data.getData();
                                // A non-null error means failure. Otherwise the confirmation must
                                // carry a proof-of-payment id, which is sent to the server with
                                // this order's number; anything less is shown as failure.
                                paypalPayment = new PayPalHelper(SmsRechargeChoosePayMethodActivity.this, new PayPalHelper.PaymentCallback() {
                                    @Override
                                    public void onPaymentResult(PaymentConfirmation confirm, String error) {
                                        if (error != null) {
                                            showPayResult(false);
                                            return;
                                        }
                                        if (confirm != null && confirm.getProofOfPayment() != null && confirm.getProofOfPayment().getPaymentId() != null) {
                                            String paymentId = confirm.getProofOfPayment().getPaymentId();
                                            confirmPayment(paymentId, order.orderNo);
                                        } else {
                                            showPayResult(false);
                                        }
                                    }
                                });
                                // The charged amount and currency come from the server's order
                                // rather than from goods, and the order number goes with the
                                // payment.
                                BigDecimal amount = new BigDecimal(order.amount);
                                paypalPayment.startPayment(amount, order.currency,goodsTitleView.getText().toString(), order.orderNo);
                            }
                        });
                break;
        }
    }

    /**
     * Lets the server verify the PayPal payment id against the order; only a response with its
     * success flag set counts as paid.
     */
    private void confirmPayment(String paymentId, String orderNo) {
        orderApi.paypalPaySmsRechargeOrder(paymentId, orderNo, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData data) {
                if (data != null && data.isSuccess()) {
                    showPayResult(true);
                } else {
                    showPayResult(false);
                }
            }

            @Override
            public void onFailure(String error) {
                showPayResult(false);
            }
        });
    }

    /**
     * On success the event is posted before the dialog appears. A failure adds help text. OK
     * finishes the screen only on success, so the user can retry after a failure. Because the
     * dialog is cancelable, dismissing it with back leaves the screen open even after success.
     */
    private void showPayResult(boolean success) {
        if (success) {
            EventBus.getDefault().post(new MessageEvent(8, ""));
        }
        DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(this);
        builder.setMessage(success ? R.string.pay_success : R.string.pay_fail);
        if (!success) {
            builder.setSubMessage(R.string.pay_fail_help);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (success) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded once a PayPal payment has been started; before that, results
        // are dropped.
        super.onActivityResult(requestCode, resultCode, data);
        if (paypalPayment != null) {
            paypalPayment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paypalPayment != null) {
            paypalPayment.stopService();
        }
    }

    /**
     * Both permissions must already be granted to go straight to Alipay; otherwise both are
     * requested together and the flow continues in onRequestPermissionsResult.
     */
    private void checkPermissionsAndPay() {
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED &&
                writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
            startAliPay();
        } else {
            ActivityCompat.requestPermissions(SmsRechargeChoosePayMethodActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array or any single denial shows the rejected toast and stops; only when
        // every entry is granted does Alipay start. For example, results of granted then denied
        // show the toast.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (grantResults.length == 0) {
                ToastUtils.show(R.string.permission_rejected, getApplicationContext());
                return;
            }
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {// PERMISSION_DENIED -1
                    ToastUtils.show(R.string.permission_rejected, getApplicationContext());
                    return;
                }
            }
            startAliPay();
        }
    }

    /**
     * The order must also carry orderInfo, since that string is what the Alipay SDK is given.
     */
    private void startAliPay() {
        orderApi.createSmsRechargeOrder(goods.goodsId, 1, SmsRechargeGoodsBean.CURRENCY_CNY, "ALI",
                new ResultCallback<CreateSmsRechargeOrderData>() {
                    @Override
                    public void onFailure(String error) {
                        ToastUtils.show(R.string.create_pay_order_fail, getApplicationContext());
                    }

                    @Override
                    public void onSuccess(CreateSmsRechargeOrderData data) {
                        if (data == null || !data.isSuccess() || data.getData() == null || data.getData().orderInfo == null) {
                            ToastUtils.show(R.string.create_pay_order_fail, getApplicationContext());
                            return;
                        }
                        CreateSmsRechargeOrderData.SmsRechargeOrderBean order = data.getData();
                        // payV2 blocks until the payment ends, so it runs on TaskExecutor rather
                        // than the main thread.
                        TaskExecutor.execute(() -> run(order));
                    }

                    private void run(CreateSmsRechargeOrderData.SmsRechargeOrderBean order) {
                        PayTask alipay = new PayTask(SmsRechargeChoosePayMethodActivity.this);
                        Map<String, String> result = alipay.payV2(order.orderInfo, true);
                        // Moves back to the UI thread because handling the result shows toasts and
                        // dialogs.
                        runOnUiThread(() -> handleAliResult(result, order));
                    }

                    private void handleAliResult(Map<String, String> result, CreateSmsRechargeOrderData.SmsRechargeOrderBean order) {
                        PayResult payResult = new PayResult(result);
                        Log.i("resultInfo", payResult.getResultInfo());
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // A successful SDK status still needs server confirmation before
                            // success is shown.
                            confirmAliPayment(order.orderNo);
                        } else {
                            showPayResult(false);
                        }
                    }
                });
    }

    /**
     * Only the order number is sent; a response counts as paid only when its success flag is set,
     * and a failure or an unsuccessful response shows the failure dialog.
     */
    private void confirmAliPayment(String orderNo) {
        orderApi.alipayPaySmsRechargeOrder(orderNo, new ResultCallback<BaseData>() {
            @Override
            public void onFailure(String error) {
                showPayResult(false);
            }

            @Override
            public void onSuccess(BaseData data) {
                if (data != null && data.isSuccess()) {
                    showPayResult(true);
                } else {
                    showPayResult(false);
                }
            }
        });
    }
}
