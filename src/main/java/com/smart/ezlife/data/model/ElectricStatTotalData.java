/*
 * Reply with two double totals, which the bean returns either as raw values or as strings rounded
 * to two decimal places.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ElectricStatTotalData extends BaseData {
    private ElectricStatTotalBean data;

    @Override
    public String toString() {
        return "ElectricStatTotalData{" +
                "data=" + data +
                '}';
    }

    public ElectricStatTotalBean getData() {
        return data;
    }

    public static class ElectricStatTotalBean implements Serializable {
        private static final long serialVersionUID = 1354634667799011251L;

        private double total;
        private double today;

        /**
         * This is the only constructor, so a bean built in code must supply both values.
         */
        public ElectricStatTotalBean(double total, double today) {
            this.total = total;
            this.today = today;
        }

        @Override
        public String toString() {
            return "ElectricStatTotalBean{" +
                    "total=" + total +
                    ", today=" + today +
                    '}';
        }

        public double getTotal() {
            return total;
        }

        public double getToday() {
            return today;
        }

        /**
         * A fresh DecimalFormat with pattern 0.00 pads and rounds half-even: 12.3 gives 12.30 and
         * 0.125 gives 0.12. The decimal separator follows the default locale.
         */
        public String getTotals() {
            return new DecimalFormat("0.00").format(total);
        }

        public String getTodays() {
            return new DecimalFormat("0.00").format(today);
        }
    }
}
