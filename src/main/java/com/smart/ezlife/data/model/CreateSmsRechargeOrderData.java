/*
 * Reply to a recharge order request, whose payload holds four public string fields read directly
 * with no getters; amount is kept as text, not as a number.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class CreateSmsRechargeOrderData extends BaseData {
    private SmsRechargeOrderBean data;

    @Override
    public String toString() {
        return "CreateSmsRechargeOrderData{" +
                "data=" + data +
                '}';
    }

    public SmsRechargeOrderBean getData() {
        return data;
    }

    public static class SmsRechargeOrderBean implements Serializable{
        public String currency;//支付币种
        public String orderNo;//订单号
        public String orderInfo;//订单附加信息
        public String amount;//充值总价
    }
}
