/*
 * Part of the stand-in cloud: a plain working replacement, on loopback, for the app's server (which
 * is not rebuilt here). This file is the SMS alarm credit store: the packages on sale, the orders an
 * account creates (PayPal in USD, Alipay in CNY), their payment, which adds the package's messages to
 * the account's credit (Profiles.SMS_COUNTS), and the list of the orders. The app reports a payment
 * only after its payment stand-in answered paid: PayPal with the payment id it handed back, Alipay
 * with the order number alone; an order is paid and credited once.
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class SmsStore {
    private static final int PAGE = 10;

    /** A package: goodsId, goodsName, smsCount, priceCNY, priceUSD. */
    private static final List<Map<String, Object>> GOODS = Arrays.asList(
            goods("sms50", "50 SMS", 50, 10, 1.5),
            goods("sms200", "200 SMS", 200, 35, 5),
            goods("sms500", "500 SMS", 500, 80, 12));

    /** An order: the package, how many, the platform (PAYPAL or ALI) and its currency, amount, time in seconds. */
    private static final class Order {
        final String orderNo = Http.randomDigits(16);
        final String account;
        final Map<String, Object> goods;
        final int count;
        final String platform;
        final String currency;
        final String amount;
        final long time = System.currentTimeMillis() / 1000;
        volatile boolean paid;

        Order(String account, Map<String, Object> goods, int count, String platform, String currency, String amount) {
            this.account = account;
            this.goods = goods;
            this.count = count;
            this.platform = platform;
            this.currency = currency;
            this.amount = amount;
        }
    }

    /** All orders, newest last. */
    private static final List<Order> ORDERS = new CopyOnWriteArrayList<>();

    private SmsStore() {
    }

    static void install() {
        ORDERS.clear();
        Http.add("store/getSmsRechargeList", true, call -> Http.ok(GOODS));
        Http.add("store/createSmsRechargeOrder", true, SmsStore::createOrder);
        Http.add("store/paypalPaySmsRechargeOrder", true, call -> pay(call, "PAYPAL"));
        Http.add("store/alipayPaySmsRechargeOrder", true, call -> pay(call, "ALI"));
        Http.add("store/getSmsRechargeRecordList", true, SmsStore::records);
    }

    private static Map<String, Object> goods(String id, String name, int smsCount, double priceCNY, double priceUSD) {
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("goodsId", id);
        goods.put("goodsName", name);
        goods.put("smsCount", smsCount);
        goods.put("priceCNY", priceCNY);
        goods.put("priceUSD", priceUSD);
        return goods;
    }

    /** goodsId, goodsCount, currency, payPlatform: PAYPAL pays in USD, ALI in CNY. */
    private static Http.Reply createOrder(Http.Call call) {
        Map<String, Object> goods = null;
        for (Map<String, Object> g : GOODS) {
            goods = g.get("goodsId").equals(call.str("goodsId")) ? g : goods;
        }
        String platform = call.str("payPlatform");
        String currency = "PAYPAL".equals(platform) ? "USD" : "ALI".equals(platform) ? "CNY" : null;
        int count = call.params.has("goodsCount") ? call.params.get("goodsCount").getAsInt() : 0;
        if (goods == null || currency == null || !currency.equals(call.str("currency")) || count < 1) {
            return Http.fail(400, "No such package, count or payment");
        }
        double price = (Double) goods.get("USD".equals(currency) ? "priceUSD" : "priceCNY");
        Order order = new Order(call.account, goods, count, platform, currency, String.format("%.2f", price * count));
        ORDERS.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("currency", currency);
        data.put("amount", order.amount);
        data.put("orderInfo", "out_trade_no=" + order.orderNo + "&total_amount=" + order.amount + "&subject=" + goods.get("goodsName"));
        Http.log("order " + order.orderNo + " of " + call.account + ": " + count + " x " + goods.get("goodsName")
                + ", " + order.amount + " " + currency + " by " + platform);
        return Http.ok(data);
    }

    /** orderNo (and for PayPal the paymentId): the caller's unpaid order of that platform is paid and credited. */
    private static Http.Reply pay(Http.Call call, String platform) {
        for (Order order : ORDERS) {
            if (order.orderNo.equals(call.str("orderNo")) && order.account.equals(call.account)
                    && order.platform.equals(platform) && !order.paid
                    && ("ALI".equals(platform) || call.str("paymentId") != null && !call.str("paymentId").isEmpty())) {
                order.paid = true;
                int sms = (Integer) order.goods.get("smsCount") * order.count;
                Profiles.SMS_COUNTS.merge(call.account, sms, Integer::sum);
                Http.log("order " + order.orderNo + " paid" + (call.str("paymentId") != null ? " (payment " + call.str("paymentId") + ")" : "")
                        + ": " + call.account + " has " + Profiles.SMS_COUNTS.get(call.account) + " SMS");
                return Http.ok(null);
            }
        }
        return Http.fail(400, "No such unpaid order");
    }

    /** time (seconds, optional): the caller's 10 newest orders before it, newest first, paid or not. */
    private static Http.Reply records(Http.Call call) {
        long before = call.str("time") == null ? Long.MAX_VALUE : Long.parseLong(call.str("time"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = ORDERS.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Order order = ORDERS.get(i);
            if (order.account.equals(call.account) && order.time < before) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("rechargeType", order.platform);
                record.put("title", order.goods.get("goodsName") + (order.paid ? "" : " (unpaid)"));
                record.put("rechargeCount", (Integer) order.goods.get("smsCount") * order.count);
                record.put("orderNo", order.orderNo);
                record.put("time", order.time);
                record.put("price", order.amount + " " + order.currency);
                page.add(record);
            }
        }
        return Http.ok(page);
    }
}
