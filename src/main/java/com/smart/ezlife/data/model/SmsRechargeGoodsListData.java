/*
 * Reply listing SMS recharge products, each with a count, a name, an id and one price per
 * currency, all in public fields.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.util.List;

public class SmsRechargeGoodsListData extends BaseData {
    private List<SmsRechargeGoodsBean> data;

    @Override
    public String toString() {
        return "SmsRechargeGoodsListData{" +
                "data=" + data +
                '}';
    }

    public List<SmsRechargeGoodsBean> getData() {
        return data;
    }

    public static class SmsRechargeGoodsBean implements Serializable{

        /**
         * These currency codes match the suffixes of the two price fields below.
         */
        public static String CURRENCY_CNY="CNY";
        public static String CURRENCY_USD="USD";

        public int smsCount;//购买短信数量
        public String goodsName;//商品名称
        public String goodsId;//商品ID
        public float priceCNY;//CNY-人民币标价
        public float priceUSD;//USD-美元标价

    }

}
