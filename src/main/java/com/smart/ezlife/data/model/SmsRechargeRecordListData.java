/*
 * Reply listing past SMS recharges as public fields, with price kept as a string and a viewType
 * that links each entry to RechargeRecordAdapter's row kinds.
 */
package com.smart.ezlife.data.model;

import com.smart.ezlife.adapter.RechargeRecordAdapter;

import java.io.Serializable;
import java.util.List;

public class SmsRechargeRecordListData extends BaseData {
    public List<SmsRechargeRecordBean> data;

    public static class SmsRechargeRecordBean implements Serializable {
        public String rechargeType;// 充值方式
        public String title;
        public int rechargeCount;// 充值条数
        public String orderNo;// 订单号
        public int time;// 时间戳
        public String price;// 支付费用
        /**
         * Defaults to TYPE_ITEM for every record; because the field is public, code building the
         * list can assign other adapter types.
         */
        public int viewType = RechargeRecordAdapter.TYPE_ITEM;

        @Override
        public String toString() {
            return "SmsRechargeRecordInfo{" +
                    "rechargeType='" + rechargeType + '\'' +
                    ", title='" + title + '\'' +
                    ", rechargeCount=" + rechargeCount +
                    ", orderNo='" + orderNo + '\'' +
                    ", time=" + time +
                    ", price='" + price + '\'' +
                    ", viewType=" + viewType +
                    '}';
        }
    }
}
