/*
 * Looks up a car by licence plate. The user picks a plate prefix from the shared
 * Constant.carLpnPrefixList in a drop-down and types the rest, and onSureClick posts the joined
 * plate to the server. When car data comes back, the main screen is opened with it, the local
 * broadcast Act_CarQRCodeScan_Finish is sent, and this screen finishes. If the prefix list has
 * never been fetched, AccountManager is asked to load it, and the drop-down stays closed until the
 * list holds entries.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.PopupInputLpnListAdapter;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.entity.DictListEntity;
import com.melvavex.yycarrental.entity.LpnVinCarInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.URLConstant;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;

/**
 * 输入车牌号找车：选择车牌前缀，输入号码，查到车辆后交给首页显示
 */
public class Act_InputLpn extends BaseActivity {

    private TextView prefixBtn;
    private EditText numberEdit;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_input_lpn);
        ((TextView) findViewById(R.id.titleBar_title)).setText("输入车牌");
        prefixBtn = findViewById(R.id.inputLpn_prefixBtn);
        numberEdit = findViewById(R.id.inputLpn_numberEdit);
        loadingDialog = new LoadingDialog(this);
        // A null list means the prefixes were never requested, so a fetch starts and the button
        // keeps its layout text; an empty list also leaves it unchanged. The first prefix becomes
        // the default only when the list was already loaded on entry.
        if (Constant.carLpnPrefixList == null) {
            AccountManager.getInstance().getCarLpnPrefixData();
        } else if (!Constant.carLpnPrefixList.isEmpty()) {
            prefixBtn.setText(Constant.carLpnPrefixList.get(0).getCode());
        }
    }

    /**
     * Does nothing while the list is null or empty, e.g. while the fetch started in onCreate has
     * not finished.
     */
    public void onPrefixClick(View view) {
        if (Constant.carLpnPrefixList == null || Constant.carLpnPrefixList.isEmpty()) {
            return;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new PopupInputLpnListAdapter(this, Constant.carLpnPrefixList));
        // The popup is twice the prefix button's width and a third of the screen height, and it is
        // focusable, so it takes input while shown.
        final PopupWindow popupWindow = new PopupWindow(listView, prefixBtn.getWidth() * 2, getResources().getDisplayMetrics().heightPixels / 3, true);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Each row's item is a DictEntity, and its code becomes the prefix text.
            prefixBtn.setText(((DictListEntity.Data.DictEntity) parent.getItemAtPosition(position)).getCode());
            popupWindow.dismiss();
        });
        popupWindow.showAsDropDown(prefixBtn);
    }

    public void onSureClick(View view) {
        // Upper-cased so lower-case letters still form a plate, e.g. "a12345" becomes "A12345".
        String number = numberEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(prefixBtn.getText())) {
            ToastUtil.showShortCenter("请选择车牌省份");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showShortCenter("请输入车牌号");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("type", "2");
        // The plate is sent whole, prefix plus number, e.g. "京" and "A12345" give "京A12345".
        params.put("number", prefixBtn.getText().toString() + number);
        HttpRequestManager.postRequest(URLConstant.LPN_VIN_GET_CARINFO, params, new NetWorkCallBack<LpnVinCarInfoEntity>(LpnVinCarInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String code, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
            }

            @Override
            public void doSuccess(LpnVinCarInfoEntity entity) {
                CarInfoListEntity.Data.Cars carInfo = entity.getData().getCarInfo();
                // A successful response can still carry no car; the user then stays here to try
                // again.
                if (carInfo == null) {
                    ToastUtil.showShortCenter("未获取到车辆信息，请重试");
                    return;
                }
                Intent intent = new Intent(Act_InputLpn.this, Act_Main.class);
                // The found car goes along as lpnVinCarInfo, with the isScanLpnReturn flag set.
                intent.putExtra("isScanLpnReturn", true);
                intent.putExtra("lpnVinCarInfo", carInfo);
                startActivity(intent);
                // Any receiver registered in this app's local broadcast manager for this action is
                // notified before this screen finishes.
                LocalBroadcastManager.getInstance(Act_InputLpn.this).sendBroadcast(new Intent("Act_CarQRCodeScan_Finish"));
                finish();
            }
        });
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
