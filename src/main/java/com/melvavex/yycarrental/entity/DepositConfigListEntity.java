/*
 * Holds the list of deposit options from the server. The null-safe getData and getConf give an
 * empty list when the data is absent, and each entry returns its amount as formatted text and a
 * blank remark as "---".
 */
package com.melvavex.yycarrental.entity;

import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DepositConfigListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        // A missing data object yields a new empty Data on each call; it is never stored.
        return data == null ? new Data() : data;
    }

    public static class Data {
        private List<DepositConfigEntity> conf;

        public List<DepositConfigEntity> getConf() {
            // A missing list becomes a fresh empty list that is not kept, so adding to it changes
            // nothing here.
            return conf == null ? new ArrayList<DepositConfigEntity>() : conf;
        }

        public static class DepositConfigEntity {
            private int depositConfigId;
            private String depositConfigName;
            private double amount;
            private String remark;
            private int serial;

            public int getDepositConfigId() {
                return depositConfigId;
            }

            public String getDepositConfigName() {
                return depositConfigName;
            }

            public String getAmount() {
                // Returns display text from CommonUtils.doubleAutoConverStr; the raw double has no
                // getter.
                return CommonUtils.doubleAutoConverStr(amount);
            }

            public String getRemark() {
                // Null or empty remarks show the placeholder "---".
                if (TextUtils.isEmpty(remark)) {
                    return "---";
                } else {
                    return remark;
                }
            }

            public int getSerial() {
                return serial;
            }
        }
    }
}
