package com.melvavex.yycarrental.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.YoYoApplication;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;

import java.util.Calendar;

public class Act_AboutUs extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentViewAndDarkTheme(R.layout.activity_aboutus);
		
		((TextView)findViewById(R.id.titleBar_title)).setText("关于我们");

		TextView versionNameTextView = findViewById(R.id.aboutUs_versionName);//版本号
		RelativeLayout customerServiceBtn = findViewById(R.id.aboutUs_customerServiceBtn);//客服电话
		TextView customerServicePhoneNumTx = findViewById(R.id.aboutUs_customerServicePhoneNum);//客服电话
		TextView companyEnglishTx = findViewById(R.id.aboutUs_companyEnglish);//英文公司名称

		// The version has two sources: Constant.CurVersionName first, then
		// YoYoApplication.getVersionName(), and "---" only if both are null or empty. For example,
		// an empty CurVersionName with "2.1.0" from the application shows "v2.1.0".
		String versionName = Constant.CurVersionName;
		if (!TextUtils.isEmpty(versionName))
			versionNameTextView.setText("v"+versionName);
		else {
			versionName = YoYoApplication.getVersionName();
			if (!TextUtils.isEmpty(versionName))
				versionNameTextView.setText("v" + versionName);
			else
				versionNameTextView.setText("---");
		}

		customerServicePhoneNumTx.setText(Constant.AREA_CUSTOMER_SERVICE_PHONE);
		// The end year comes from the device calendar each time the screen is created, so it is
		// never written into the code.
		companyEnglishTx.setText("Copyright © 2019-" + Calendar.getInstance().get(Calendar.YEAR));

		customerServiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Act_AboutUs.this is needed because plain this inside the anonymous listener is
				// the listener, not the activity.
				CommonUtils.showCustomerServicePhoneDialog(Act_AboutUs.this);
			}
		});
	}

	/**
	 * Closes this screen.
	 */
	public void onTitleBackClick(View v) {
		this.finish();
	}
}
