/*
 * Shows a car-call request screen in one of two modes, picked by whether a CallingCarEntity
 * arrives in the intent extras under "callingCarEntity". With an entity, it shows the saved time
 * and place, locks the place picker and turns the button into a cancel action. Without one, it
 * stamps the current time, lets the user pick a place through Act_SearchPoiList, and turns the
 * button into a submit action. The picked place fills the shared poi fields in onActivityResult,
 * and setCallingCarInfo later posts them. Both requests share one LoadingDialog made in initViews
 * and close the screen on success.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.CallingCarInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 叫车服务：提交或取消用车申请
 */
public class Act_CallingCarSetting extends BaseActivity {
    /**
     * Null means no request exists yet; this one value picks submit or cancel mode in initViews
     * and again when the button is clicked.
     */
    private CallingCarInfoEntity.Data.CallingCarEntity callingCarEntity = null;//叫车服务实体
    /**
     * Filled with the current time only in submit mode and sent as useCarTime in yyyy-MM-dd
     * HH:mm:ss form.
     */
    private String useCarTimeStr = "";//选择的用车时间
    private TextView useCarLocation;//显示用车位置的控件
    private static final int REQUEST_SEARCHPOI_CODE = 0xc4;//请求搜索Poi的请求码
    /**
     * Both stay 0.0 until a place is picked, and the submit check treats a zero coordinate as no
     * choice.
     */
    private double poiLat = 0.0, poiLng = 0.0;//选择的位置的坐标
    private String poiName = "", poiAddress = "", poiAreaCode = "";//选择位置的名称、地址和区域信息
    /**
     * Made in initViews and returned from getDialog by both request callbacks.
     */
    private LoadingDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_callingcar_setting);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // Missing extras leave the entity null, so the screen opens in submit mode.
                callingCarEntity = bundle.getParcelable("callingCarEntity");
            }
        }
        // Must run after the entity is read, because initViews branches on it.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 199 from the search request is handled; any other result keeps the
        // earlier choice.
        if(requestCode == REQUEST_SEARCHPOI_CODE && resultCode == 199){//搜索Poi页面返回了选择的位置
            poiLat = data.getDoubleExtra("poiLat", 0.0);//坐标纬度
            poiLng = data.getDoubleExtra("poiLng", 0.0);//坐标经度
            poiName = data.getStringExtra("poiName");//名称
            poiAddress = data.getStringExtra("poiAddress");//地址信息
            // Kept to be sent as areaCode when the request is submitted.
            poiAreaCode = data.getStringExtra("poiAreaCode");//区域代码
            // Only the name is shown; address and coordinates are kept for the submit request.
            useCarLocation.setText(poiName);
        }
    }
    private void initViews(){
        TextView titleBarTitle = findViewById(R.id.titleBar_title);
        titleBarTitle.setText("叫车服务");
        // Created before the listeners are set so both request callbacks can return it.
        loadingDialog = new LoadingDialog(Act_CallingCarSetting.this);
        TextView useCarTime = findViewById(R.id.callingCarSetting_useCarTime);//用车时间
        LinearLayout useCarLocationBtn = findViewById(R.id.callingCarSetting_useCarLocationBtn);//选择用车位置按钮
        useCarLocation = findViewById(R.id.callingCarSetting_useCarLocation);
        TextView submitOrCancleBtn = findViewById(R.id.callingCarSetting_submitOrCancleBtn);//提交叫车申请按钮
        if(callingCarEntity != null){//已经提交过叫车申请的
            useCarTime.setText(TextUtils.isEmpty(callingCarEntity.getUseCarTimeStr()) ? "---" : callingCarEntity.getUseCarTimeStr());//用车时间
            useCarLocation.setText(TextUtils.isEmpty(callingCarEntity.getUseCarAddressName()) ? "---" : callingCarEntity.getUseCarAddressName());//用车位置
            // A disabled view gets no clicks, so the listener set below never opens the picker for
            // an existing request.
            useCarLocationBtn.setEnabled(false);//禁止点击选择用车位置
            submitOrCancleBtn.setText("取消");
        }else {
            // Assigned and shown in one step, so the time on screen is the same string later sent
            // to the server.
            useCarTime.setText(useCarTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis())));//用车时间
            useCarLocation.setText("请选择");//用车位置
            useCarLocationBtn.setEnabled(true);//允许点击选择用车位置
            submitOrCancleBtn.setText("提交");
        }
        //选择位置按钮点击事件监听
        useCarLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_CallingCarSetting.this, Act_SearchPoiList.class);
                // The chosen place comes back in onActivityResult under the same request code.
                startActivityForResult(intent, REQUEST_SEARCHPOI_CODE);
            }
        });
        //提交或取消叫车申请按钮点击事件监听
        submitOrCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the field when clicked, not on the button label.
                if(callingCarEntity != null) {//已经存在叫车服务，则取消叫车服务
                    new XPopup.Builder(Act_CallingCarSetting.this).asConfirm("温馨提示", "您确定取消叫车服务？", ()->{
                        cancleCallingCarInfo();
                    }).show();
                }else{
                    // Submitting needs a name and two non-zero coordinates; otherwise a toast asks
                    // for a place and nothing is sent.
                    if(poiLat != 0 && poiLng != 0 && !TextUtils.isEmpty(poiName)) {
                        new XPopup.Builder(Act_CallingCarSetting.this).asConfirm("温馨提示", "您确定使用叫车服务？", ()->{
                            // The request is sent only after the user confirms the dialog.
                            setCallingCarInfo();
                        }).show();
                    }else{
                        ToastUtil.showShortCenter("请选择用车位置");
                    }
                }
            }
        });

    }
    /**
     * 提交叫车申请
     * */
    private void setCallingCarInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        // Falls back to the current time if no time was stamped, so useCarTime is never sent
        // empty.
        if(TextUtils.isEmpty(useCarTimeStr)){
            useCarTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        }
        params.put("useCarTime", useCarTimeStr);//用车时间
        params.put("areaCode", poiAreaCode);
        params.put("useCarAddressName", poiName);
        params.put("useCarAddress", poiAddress);
        // String joining gives the decimal form, e.g. 31.2304 becomes "31.2304".
        params.put("useCarLat", poiLat + "");
        params.put("useCarLng", poiLng + "");
        HttpRequestManager.postRequest(URLConstant.CALLINGCAR_SET, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int Method_type, String errorCode, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
            }

            @Override
            public void doSuccess(BaseEntity baseEntity) {
                // The server message field is shown even on success.
                ToastUtil.showShortCenter(baseEntity.getErrorMessage());
                // Closing returns to the previous screen without setting a result.
                finish();
            }
        });
    }

    /**取消叫车申请*/
    private void cancleCallingCarInfo(){
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the user ID is sent, so the cancel request is identified by user alone.
        params.put("userId", AccountManager.getInstance().getUserId());
        HttpRequestManager.postRequest(URLConstant.CALLINGCAR_CANCLE, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int Method_type, String errorCode, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
            }

            @Override
            public void doSuccess(BaseEntity baseEntity) {
                ToastUtil.showShortCenter(baseEntity.getErrorMessage());
                finish();
            }
        });
    }

    public void onTitleBackClick(View view) {
        finish();
    }
}
