/*
 * Turns the shared opened-city list into pinyin-indexed rows in an IndexableLayout. On a tap it
 * returns that city's name, coordinates and code to the caller and closes.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.citylist.CityAdapter;
import com.melvavex.yycarrental.citylist.CityEntity;
import com.melvavex.yycarrental.entity.OpenedCityListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 切换城市：按拼音索引列出已开通城市，选中后把城市名、经纬度和城市编码返回首页
 */
public class Act_CityListSwitch extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_city_list_switch);
        ((TextView) findViewById(R.id.titleBar_title)).setText("选择城市");
        final List<OpenedCityListEntity.Data.OpenedCityEntity> openedCityList =
                Constant.openedCityList == null ? new ArrayList<>() : Constant.openedCityList;
        List<CityEntity> cityList = new ArrayList<>();
        for (OpenedCityListEntity.Data.OpenedCityEntity openedCity : openedCityList) {
            cityList.add(new CityEntity(openedCity.getCityname(), openedCity.getPinyin()));
        }
        CityAdapter adapter = new CityAdapter(this);
        ((IndexableLayout) findViewById(R.id.cityListSwitch_indexableLayout)).setAdapter(adapter);
        adapter.setDatas(cityList);
        adapter.setOnItemContentClickListener((view, originalPosition, currentPosition, entity) -> {
            // originalPosition is the row's index in the list given to setDatas, which was filled
            // in the same order as openedCityList, so it finds the tapped city even after sorting
            // by pinyin.
            OpenedCityListEntity.Data.OpenedCityEntity city = openedCityList.get(originalPosition);
            Intent intent = new Intent();
            intent.putExtra("selectedCityName", city.getCityname());
            intent.putExtra("selectedCityLat", city.getLatitude());
            intent.putExtra("selectedCityLng", city.getLongitude());
            intent.putExtra("selectedCityGdCode", city.getAdcode());
            // The caller receives result code 1923 together with the four extras.
            setResult(1923, intent);
            finish();
        });
    }

    public void onTitleBackClick(View view) {
        // No result is set here, so the caller gets RESULT_CANCELED.
        finish();
    }
}
