/*
 * Wraps the response that supplies tip texts for changing the phone number: a list of document
 * strings plus an index. Unlike the other entities, getData returns the raw field, so it can be
 * null.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneNumTipsEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<String> documents;
        private int index;

        /**
         * A missing list becomes a new empty list that is not stored back.
         */
        public List<String> getDocuments() {
            return documents == null ? new ArrayList<String>() : documents;
        }

        public int getIndex() {
            return index;
        }
    }
}
