/*
 * Wraps the Alipay payment parameter string. getData gives an empty Data when none came back, and
 * getAlipayString on that empty Data returns null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 支付宝信息实体类
 */

public class AliPayInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private String alipayString;//支付宝支付需要的参数

        public String getAlipayString() {
            return alipayString;
        }
    }
}
