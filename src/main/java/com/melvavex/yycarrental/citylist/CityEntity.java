package com.melvavex.yycarrental.citylist;

import android.text.TextUtils;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 城市列表的一项。The list indexes a city by its pinyin (the name when no pinyin is known), so
 * "杭州" with "hangzhou" goes under H.
 */
public class CityEntity implements IndexableEntity {
    private String name;
    private String pinyin;

    public CityEntity(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getFieldIndexBy() {
        return TextUtils.isEmpty(pinyin) ? name : pinyin;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.pinyin = indexField;
    }

    @Override
    public void setFieldPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
