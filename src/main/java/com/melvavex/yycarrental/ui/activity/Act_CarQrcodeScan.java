/*
 * Scans a QR code to look up a car and hands the result to the main screen. ZBarView reports each
 * decode to onScanSuccess, which accepts only links with the expected host, a matching pkgname
 * parameter and a non-empty cjh value. getCarInfoData then posts that value and starts Act_Main
 * with the returned car data. A light sensor, registered one second after creation, turns the
 * flashlight on once in the dark; a manual tap on the lamp button cancels that automatic switch. A
 * local broadcast lets other screens close this one.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.bertsir.zbar.view.ZBarView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.entity.LpnVinCarInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.network.NetworkInfoManager;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ScreenUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_CarQrcodeScan extends BaseActivity implements ZBarView.OnScanResultCallback {

    private ZBarView zBarView; // 扫码控件
    private ImageButton lampBtn; // 打开关闭手电筒
    private TextView lampText;
    /**
     * Tracks the torch state for the lamp button; it is reset to false on pause and after each
     * scan, together with the icon and text.
     */
    private boolean isOpenFlashLight = false;
    /**
     * Built once in onCreate; its only button calls zBarView.onResume, so scanning restarts after
     * a rejected code.
     */
    private AlertDialog qrCodeErrDialog = null;
    private LoadingDialog loadingDialog = null;
    private SensorManager sm;
    private MySensorListener mySensorListener;
    private Sensor ligthSensor;
    /**
     * handler and runnable delay the sensor registration; both stay null when there is no sensor
     * manager, which is why each use is guarded by a check on sm.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Closes the screen when the local broadcast arrives, unless the screen is already finishing,
     * so a repeated broadcast does not call finish again.
     */
    private BroadcastReceiver finishCurrentActReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    // 注册广播
    private void registerFinishBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Only this action name matches; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("Act_CarQRCodeScan_Finish");
        broadcastManager.registerReceiver(finishCurrentActReceiver, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_car_qrcode_scan);

        registerFinishBroadcast();

        TextView title = (TextView) findViewById(R.id.titleBar_title);
        title.setText("扫码用车");

        zBarView = (ZBarView) findViewById(R.id.carQrcodeScan_zBarView);
        zBarView.setOnScanResultCallback(this);

        loadingDialog = new LoadingDialog(this);

        lampBtn = (ImageButton) findViewById(R.id.carQrcodeScan_lampBtn);
        lampText = (TextView) findViewById(R.id.carQrcodeScan_lampText);
        ImageButton inputLpnBtn = (ImageButton) findViewById(R.id.carQrcodeScan_inputLpnBtn);
        RelativeLayout carImgBg = (RelativeLayout) findViewById(R.id.carQrcodeScan_carImgBg);
        int screeHeight = ScreenUtils.getScreenHeight(this);
        if (screeHeight > 0)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) carImgBg.getLayoutParams();
            // Positions the car image 260 dp above the screen's middle; a 2000 px screen at 3x
            // density gives 1000 - 780 = 220 px. Skipped when the height is 0 or less.
            int topMargin = screeHeight/2 - CommonUtils.dp2px(this, 130*2);
            lp.topMargin = topMargin;
            carImgBg.setLayoutParams(lp);
        }

        // 加载扫码辐射光
        ImageView radiationFirstImg = (ImageView) findViewById(R.id.carQrcodeScan_radiation_firstImg);
        ImageView radiationSecondImg = findViewById(R.id.carQrcodeScan_radiation_secondImg);
        Animation alphaAnimation = AnimationUtils.loadAnimation(Act_CarQrcodeScan.this, R.anim.alpha_anim);
        radiationFirstImg.startAnimation(alphaAnimation);
        // One Animation instance drives both images, so they pulse in step.
        radiationSecondImg.startAnimation(alphaAnimation);


        // 监听光线感应（光线变暗时自动打开手电筒）
        // 获取传感器管理对象
        sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Without a sensor manager, the automatic torch is skipped entirely.
        if (sm != null) {
            // 开启传感器设置获取模式
            ligthSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            mySensorListener = new MySensorListener();
            handler = new Handler();
            // Registration is deferred by one second through the handler; the lamp button or
            // onDestroy can cancel it before it fires.
            runnable = new Runnable(){
                @Override
                public void run() {
                    sm.registerListener(mySensorListener, ligthSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }

            };
            //延时1秒注册光线感应
            handler.postDelayed(runnable, 1000);
        }

        // 创建一个二维码格式有误提示dialog
        qrCodeErrDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("二维码格式有误")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (zBarView != null) {
                            zBarView.onResume();
                        }
                    }
                })
                .create();
        // 开启关闭手动点击
        lampBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap removes the pending registration and any active listener, so the
                // light sensor no longer overrides the user's choice.
                if (sm != null)
                {
                    handler.removeCallbacks(runnable);
                    sm.unregisterListener(mySensorListener, ligthSensor);
                }
                if (isOpenFlashLight) {
                    zBarView.closeFlashlight();
                    lampBtn.setImageResource(R.mipmap.car_scan_close_lamp_img);
                    lampText.setText("打开手电筒");
                    isOpenFlashLight = false;
                } else {
                    zBarView.openFlashlight();
                    lampBtn.setImageResource(R.mipmap.car_scan_open_lamp_img);
                    lampText.setText("关闭手电筒");
                    isOpenFlashLight = true;
                }
            }
        });

        // 跳转输入lpn
        inputLpnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActController.jumpActivity(Act_CarQrcodeScan.this, "InputLpnActivity", null);
            }
        });

        // The static prefix list is requested only while it is still null.
        if (Constant.carLpnPrefixList == null)
        {
            AccountManager.getInstance().getCarLpnPrefixData();
        }

    }

    @Override
    public void onScanSuccess(String result) {
        // The flag and lamp UI are reset on every result, whether the code is accepted or
        // rejected.
        isOpenFlashLight = false;
        lampBtn.setImageResource(R.mipmap.car_scan_close_lamp_img);
        lampText.setText("打开手电筒");
        if (!TextUtils.isEmpty(result)) {
            Log.w("ActCarQRCodeScan", "qr=>" + result);
            Uri uri = Uri.parse(result);
            // A code is rejected unless it parses as a URI with this host and a pkgname parameter
            // equal to this app's package; plain text, for example, has no host and opens the
            // error dialog.
            if (TextUtils.isEmpty(uri.getHost()) || !uri.getHost().equals("a.app.qq.com")
                    || !"com.melvavex.yycarrental".equals(uri.getQueryParameter("pkgname"))) {
                if (qrCodeErrDialog != null)
                {
                    qrCodeErrDialog.show();
                }
            } else {
                // The vehicle number comes from the cjh parameter; an empty value is treated as a
                // bad code as well.
                String vin = uri.getQueryParameter("cjh");
                if (!TextUtils.isEmpty(vin))
                {
                    // 获取车辆信息
                    getCarInfoData(vin);
                }else {
                    if (qrCodeErrDialog != null)
                    {
                        qrCodeErrDialog.show();
                    }
                }
            }


        } else {
            if (qrCodeErrDialog != null)
            {
                qrCodeErrDialog.show();
            }
        }

        // Vibrates for every result, accepted or not.
        vibrate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (zBarView != null)
        {
            zBarView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (zBarView != null)
        {
            zBarView.onPause();
            // The flag and lamp UI are set back to off whenever the scanner is paused.
            isOpenFlashLight = false;
            lampBtn.setImageResource(R.mipmap.car_scan_close_lamp_img);
            lampText.setText("打开手电筒");
        }
        // An open error dialog is dismissed on pause; onResume restarts scanning anyway.
        if (qrCodeErrDialog != null && qrCodeErrDialog.isShowing())
        {
            qrCodeErrDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (zBarView != null)
        {
            zBarView.onDestroy();
        }
        if (sm != null)
        {
            // Cancels a registration that is still pending and removes any listener that is
            // already registered.
            handler.removeCallbacks(runnable);
            sm.unregisterListener(mySensorListener);
        }
        LocalBroadcastManager.getInstance(Act_CarQrcodeScan.this).unregisterReceiver(finishCurrentActReceiver);
        super.onDestroy();
    }

    public class MySensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Below 5 lux the torch turns on and the listener unregisters itself, so the automatic
            // switch fires at most once per registration.
            if(Float.compare(event.values[0], 5.0f) < 0) {
                zBarView.openFlashlight();
                lampBtn.setImageResource(R.mipmap.car_scan_open_lamp_img);
                lampText.setText("关闭手电筒");
                isOpenFlashLight = true;
                if (sm != null)
                {
                    sm.unregisterListener(mySensorListener);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public void onTitleBackClick(View view) {
        finish();
    }


    // 获取车辆信息
    private void getCarInfoData(String number) {
        // When offline, the screen closes instead of waiting on the scanner.
        if (!NetworkInfoManager.isNetConnected()) {
            ToastUtil.showShortCenter("网络未连接，请检查网络");
            finish();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        // Posts the scanned value as number, with type fixed to 1.
        params.put("type", "1");
        params.put("number", number);

        String url = URLConstant.LPN_VIN_GET_CARINFO;

        HttpRequestManager.postRequest(url, params, new NetWorkCallBack<LpnVinCarInfoEntity>
                (LpnVinCarInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int status, String code, String errorMessage) {
                ToastUtil.showShortCenter(errorMessage);
                // A failed request and an empty car result both close the scanner; when a car is
                // found, Act_Main starts with isScanLpnReturn set, and this screen is not finished
                // here.
                finish();
            }

            @Override
            public void doSuccess(LpnVinCarInfoEntity entity) {
                CarInfoListEntity.Data.Cars carInfo = entity.getData().getCarInfo();
                if (carInfo != null){
                    Intent intent = new Intent(Act_CarQrcodeScan.this, Act_Main.class);
                    intent.putExtra("isScanLpnReturn", true);
                    intent.putExtra("lpnVinCarInfo", carInfo);
                    startActivity(intent);
                }else {

                    ToastUtil.showShortCenter("未获取到车辆信息，请重试");
                    finish();
                }
            }
        });

    }
}
