package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

/**
 * 微信支付信息实体类：data.payParas holds the parameters of the WeChat app-pay request, named as
 * WeChat names them (appid, partnerid, prepayid, package, noncestr, timestamp, sign). NetWorkCallBack
 * renames "package" to "mypackage" before parsing, hence the field name below.
 */
public class WeixinPayInfoEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        // Never null, like the payParas inside it.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private PayParas payParas;//微信支付需要的参数

        public PayParas getPayParas() {
            return payParas == null ? new PayParas() : payParas;
        }
    }

    public static class PayParas {
        private String appid;//应用ID
        private String partnerid;//商户号
        private String prepayid;//预支付交易会话ID
        private String mypackage;//扩展字段，固定为Sign=WXPay
        private String noncestr;//随机字符串
        private String timestamp;//时间戳
        private String sign;//签名

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getMypackage() {
            return mypackage;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
