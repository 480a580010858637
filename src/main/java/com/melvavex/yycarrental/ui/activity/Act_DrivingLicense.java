/*
 * Shows the photo whose address comes in the "positivePageImgUrl" extra, under a fixed title.
 */
package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.CommonUtils;

import org.xutils.x;

/**
 * 车辆行驶证：显示行驶证正页照片
 */
public class Act_DrivingLicense extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_driving_license);
        ((TextView) findViewById(R.id.titleBar_title)).setText("车辆行驶证");
        ImageView positivePageImg = findViewById(R.id.drivingLicense_positivePageImg);
        // The extra's value is passed through CommonUtils.picUrlConversion and handed to xUtils,
        // which loads the image into the view; this relies on x.Ext.init having run in
        // YoYoApplication.
        x.image().bind(positivePageImg, CommonUtils.picUrlConversion(getIntent().getStringExtra("positivePageImgUrl")));
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
