/*
 * Wraps the order id returned after an order is submitted. getData() returns the payload as it is,
 * so it is null when the response has none, and getOrderId() may also be null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 提交订单数据Entity
 */

public class SubmitOrderEntivity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /*订单号*/
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }

}
