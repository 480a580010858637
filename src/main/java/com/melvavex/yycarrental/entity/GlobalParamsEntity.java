/*
 * Carries a list of global parameters, each a type, name and value string, read through Data.
 * getData and getGlobalParamList return new empty objects when their fields are null, so looping
 * over the result needs no null checks.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 全局的一些参数信息
 */
public class GlobalParamsEntity extends BaseEntity {

    /**
     * data(ParamsInfo): ParamsInfo
     * globalParamList(array[ParamsInfo{}]): 全局参数数组
     * type(String): 参数类型
     * name(String): 参数名称
     * value(String): 参数值
     */
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        private List<GlobalParamList> globalParamList;

        public List<GlobalParamList> getGlobalParamList() {
            // A null list gives a new empty ArrayList on each call, so items added to it are not
            // kept.
            return globalParamList == null ? new ArrayList<>() : globalParamList;
        }

        public static class GlobalParamList {

            private String type;
            private String name;
            /**
             * Stored as a string; a caller that needs a number or flag must parse it from this
             * text.
             */
            private String value;

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
