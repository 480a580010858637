/*
 * Lists the cars handed over in the "siteCarList" extra, sorted by lifetime mileage with the
 * highest first. Tapping a row returns that car's id to the caller with result code 81 and closes
 * the screen. Without the extra, or with an empty list, the adapter stays empty and rows get no
 * click handler.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.SiteCarListAdapter;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Act_SiteCarList extends BaseActivity {
    private ArrayList<CarInfoListEntity.Data.Cars> siteCarList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_site_carlist);


        if (getIntent() != null) {
            siteCarList = getIntent().getParcelableArrayListExtra("siteCarList");
        }

        TextView titleTextView = findViewById(R.id.titleBar_title);
        titleTextView.setText("站点车辆");

        ListView listView = findViewById(R.id.siteCarList_listView);
        SiteCarListAdapter adapter = new SiteCarListAdapter(this);
        listView.setAdapter(adapter);
        if (!(siteCarList == null || siteCarList.size() <= 0)) {

            if (siteCarList.size() > 1) {
                // Comparing o2 before o1 gives descending order: mileages 100 and 300 sort as 300,
                // 100. Every car must have a device.
                Collections.sort(siteCarList, new Comparator<CarInfoListEntity.Data.Cars>() {
                    @Override
                    public int compare(CarInfoListEntity.Data.Cars  o1,CarInfoListEntity.Data.Cars  o2) {
                        return Integer.compare(o2.getDevice().getLifeMileage(),
                                o1.getDevice().getLifeMileage());
                    }
                });
            }

            adapter.addItems(siteCarList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes siteCarList, the same sorted list that was given to the
                    // adapter, so the row and the entry agree.
                    CarInfoListEntity.Data.Cars entity = siteCarList.get(position);
                    int carID = entity.getCarId();

                    Intent intent = new Intent();
                    intent.putExtra("carId", carID);
                    // The caller reads the "carId" int extra when the result code is 81.
                    setResult(81, intent);
                    finish();
                }
            });

        }
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
