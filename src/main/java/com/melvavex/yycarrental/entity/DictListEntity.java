/*
 * Wraps a dictionary list from a response. Data holds an array of entries, each with a code, a
 * name and an ordering index. getData and getDicts return a new empty Data or a zero-length array
 * when the server omits them, so iterating never meets null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

public class DictListEntity extends BaseEntity {

    /**
     * data(DictInfo): 字典信息
     * dicts(array[Dict{}]): 字典信息 [服务端不一定返回]
     * code(String): 字典编号
     * name(String): 字典名称
     * index(int): 顺序
     */
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {
        private DictEntity[] dicts;


        public DictEntity[] getDicts() {
            return dicts == null ? new DictEntity[0] : dicts;
        }


        public static class DictEntity {
            private String code; //字典编号
            private String name;//字典名称
            /**
             * Primitive, so an entry sent without an index reads as 0.
             */
            private int index;//顺序

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public int getIndex() {
                return index;
            }
        }
    }
}
