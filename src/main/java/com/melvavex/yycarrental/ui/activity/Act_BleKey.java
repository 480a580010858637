/*
 * Runs a Bluetooth car key screen for one order. onCreate reads the order id from the launching
 * intent and the MAC address, PIN and security code from AccountManager, and builds a BLEPresenter
 * only when all three credentials are present. The open and lock buttons check the order state and
 * credentials, record the chosen action in openLockDoorState, and then either call connect or ask
 * the system to enable Bluetooth, in which case onActivityResult replays the action. Command
 * results arrive as BLEEvent.ControlResponseBean on the EventBus main thread; they update the
 * progress dialog and, on success, post an operation record to the server. A broadcast receiver
 * keeps the enable-Bluetooth button in step with the adapter, and onDestroy undoes every
 * registration and destroys the presenter.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.feezu.ble_control.BLEPresenter;
import cn.feezu.ble_control.event.BLEEvent;
import cn.feezu.ble_control.state.BLUETOOTH_ENABLE;

import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.OpenCloseDoorDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * Screen that sends open and lock commands to the car over Bluetooth and reports each result in a
 * dialog.
 */
public class Act_BleKey extends BaseActivity {

    private static final String TAG = "Act_BluetoothKey";
    /**
     * Request code for enable prompts raised by the open and lock buttons; onActivityResult
     * matches it to resend the pending command.
     */
    private static final int BLEKey_REQUESTCODE = 223;
    /**
     * Stays empty when the intent carries no "orderId" extra; uploadBleOperationLog then sends
     * nothing.
     */
    private String orderId = "";
    /**
     * Null when the Bluetooth system service is unavailable; the door buttons then do nothing and
     * the enable button stays disabled.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Built only by createInstance, which destroys any earlier instance first; onDestroy releases
     * it.
     */
    private BLEPresenter bleInstance = null;
    /**
     * Besides the listed values, 0 means no action chosen yet; the value outlives the enable
     * prompt so onActivityResult knows which command code to send.
     */
    private int openLockDoorState = 0;/** 1、开门， 2、关门 3、空车开门*/
    /**
     * At most one dialog is shown at a time; connect dismisses the old one before creating the
     * next.
     */
    private OpenCloseDoorDialog openCloseDoorDialog = null;
    /**
     * These three credentials are read once in onCreate; every command path requires all of them
     * to be non-empty.
     */
    private String macAddress = "";
    private String pinCode = "";
    private String securityCode = "";
    private LinearLayout openBluetoothBtn;
    private TextView openBluetoothText;

    /**
     * Sets the enable-Bluetooth button's starting look: gray and disabled when there is no adapter
     * or it is already on, blue and enabled when it is off. The receiver applies the same two
     * looks later.
     */
    private void initViews() {
        TextView titleText = findViewById(R.id.titleBar_title);
        titleText.setText("蓝牙钥匙");

        LinearLayout openDoorBtn = findViewById(R.id.bleKey_openDoorBtn);
        LinearLayout lockDoorBtn = findViewById(R.id.bleKey_lockDoorBtn);
        openBluetoothBtn = findViewById(R.id.bleKey_openBleBtn);
        openBluetoothText = findViewById(R.id.bleKey_openBleText);
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                openBluetoothText.setCompoundDrawablesRelativeWithIntrinsicBounds( ContextCompat.getDrawable(this,R.mipmap.bluetooth_gray_img), null, null, null);
                openBluetoothText.setTextColor(ContextCompat.getColor(this,R.color.textgray));
                openBluetoothBtn.setEnabled(false);
            }else {
                openBluetoothText.setCompoundDrawablesRelativeWithIntrinsicBounds( ContextCompat.getDrawable(this,R.mipmap.bluetooth_blue_img), null, null, null);
                openBluetoothText.setTextColor(ContextCompat.getColor(this,R.color.textblue));
                openBluetoothBtn.setEnabled(true);
            }
        }else {
            openBluetoothText.setCompoundDrawablesRelativeWithIntrinsicBounds( ContextCompat.getDrawable(this,R.mipmap.bluetooth_gray_img), null, null, null);
            openBluetoothText.setTextColor(ContextCompat.getColor(this,R.color.textgray));
            openBluetoothBtn.setEnabled(false);
        }

        openDoorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commands are allowed only while the static order state from Act_LeaseDetail
                // equals 602; otherwise a toast says the trip has ended.
                if(Act_LeaseDetail.orderState == 602){

                    if(!TextUtils.isEmpty(pinCode)&&!TextUtils.isEmpty(macAddress)&&!TextUtils.isEmpty(securityCode)){
                        if (mBluetoothAdapter != null) {
                            // The per-order pick-car flag selects the path. Without the flag the
                            // state is 3 and code 7 is sent; after a successful state-3 open,
                            // onBLEEvent stores the flag, so later opens for the same order use
                            // state 1 and code 1.
                            if(AccountManager.getInstance().orderIsPickCar(orderId)){
                                openLockDoorState = 1;
                                if (mBluetoothAdapter.isEnabled()) {
                                    connect(1);
                                } else {
                                    // No command is sent here; it goes out from onActivityResult
                                    // only if the user accepts the prompt.
                                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enabler, BLEKey_REQUESTCODE);
                                }
                            }else{
                                openLockDoorState = 3;
                                if (mBluetoothAdapter.isEnabled()) {
                                    connect(7);
                                } else {
                                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enabler, BLEKey_REQUESTCODE);
                                }
                            }
                        }
                    }else {
                        ToastUtil.showShortCenter("未获取到蓝牙信息");
                    }

                }else {
                    ToastUtil.showShortCenter("当前行程已结束，无法操控车辆");
                }
            }
        });

        // Runs the same checks as the open button but always uses state 2 and code 2, with no
        // pick-car check.
        lockDoorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Act_LeaseDetail.orderState == 602){
                    if(!TextUtils.isEmpty(pinCode)&&!TextUtils.isEmpty(macAddress)&&!TextUtils.isEmpty(securityCode)){
                        if (mBluetoothAdapter != null) {
                            openLockDoorState = 2;
                            if (mBluetoothAdapter.isEnabled()) {
                                connect(2);
                            } else {
                                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enabler, BLEKey_REQUESTCODE);
                            }
                        }
                    }else {
                        ToastUtil.showShortCenter("未获取到蓝牙信息");
                    }

                }else {
                   ToastUtil.showShortCenter("当前行程已结束，无法操控车辆");
                }
            }
        });

        // Only turns Bluetooth on and sends no door command. It uses its own request code, so
        // onActivityResult does not replay any action for it.
        openBluetoothBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler, 1326);
                    }
                }

            }
        });

    }


    /**
     * Tracks adapter on/off changes while the screen is alive so the enable button matches the
     * current state.
     */
    private BroadcastReceiver mBleStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // A missing extra yields 0, which matches none of the adapter state
                        // constants, so the default branch leaves the UI unchanged.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_TURNING_ON:
                                Log.i("BleState","蓝牙正在打开");
                                break;
                            case BluetoothAdapter.STATE_ON:
                                Log.i("BleState","蓝牙已经打开");
                                openBluetoothText.setCompoundDrawablesRelativeWithIntrinsicBounds( ContextCompat.getDrawable(Act_BleKey.this,R.mipmap.bluetooth_gray_img), null, null, null);
                                openBluetoothText.setTextColor(ContextCompat.getColor(Act_BleKey.this,R.color.textgray));
                                openBluetoothBtn.setEnabled(false);
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                Log.i("BleState","蓝牙正在关闭");
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                Log.i("BleState","蓝牙已经关闭");
                                openBluetoothText.setCompoundDrawablesRelativeWithIntrinsicBounds( ContextCompat.getDrawable(Act_BleKey.this,R.mipmap.bluetooth_blue_img), null, null, null);
                                openBluetoothText.setTextColor(ContextCompat.getColor(Act_BleKey.this,R.color.textblue));
                                openBluetoothBtn.setEnabled(true);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Listens only for adapter state changes.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_ble_key);
        if(getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                orderId = bundle.getString("orderId","");
            }
        }
        // Only shows a dialog; setup below still runs. The confirm action finishes the screen, and
        // dismissing the dialog leaves it open.
        if(TextUtils.isEmpty(orderId)){
            new XPopup.Builder(this).asConfirm("温馨提示","获取订单信息失败，请关闭重试。",
                    "", "知道了",
                    () -> finish(), () -> {}, true).show();
        }
        // Any empty credential skips presenter creation below and makes both door buttons show the
        // missing-Bluetooth-info toast.
        macAddress = AccountManager.getInstance().getMacAddress();
        pinCode = AccountManager.getInstance().getPinCode();
        securityCode =  AccountManager.getInstance().getSecurityCode();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        initViews();
        // Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(mBleStatusReceive, makeFilter());

        // Required for onBLEEvent to receive command results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // With missing credentials no presenter is built now, and connect checks the credentials
        // again before building one.
        if(!TextUtils.isEmpty(pinCode)&&!TextUtils.isEmpty(macAddress)&&!TextUtils.isEmpty(securityCode)){
            createInstance();
        }
    }

    public void onTitleBackClick(View view) {
        finish();
    }

    /**
     * Destroys and replaces any existing presenter so that only one instance holds the connection
     * settings.
     */
    private void createInstance() {
        if (bleInstance != null) {
            Log.i(TAG, "createInstance destory instance");
            bleInstance.destroy();
            bleInstance = null;
        }
        bleInstance = BLEPresenter.getInstance(false,"2.0",macAddress, pinCode, securityCode,Act_BleKey.this);
        bleInstance.init();
        bleInstance.setScanTimeout(5000);
        bleInstance.setTimeout(20000);
    }


    /**
     * Sends a command code to the car. It builds the presenter on first use, sends the command,
     * then shows a progress dialog whose title depends on openLockDoorState; the outcome comes
     * back later through onBLEEvent.
     */
    public void connect(int operation) {
        // Rechecks the credentials here because this method is also reached from onActivityResult.
        if (bleInstance == null) {
            Log.i(TAG, "instance is null");
            if(TextUtils.isEmpty(macAddress)||TextUtils.isEmpty(pinCode)||TextUtils.isEmpty(securityCode)){
                ToastUtil.showShortCenter("未获取到蓝牙信息");
                return;
            }
            createInstance();
        }
        bleInstance.setHasSendFinishEvent();
        Log.i(TAG, "openBle");
        // If openBle returns false, the presenter is re-initialised, and the dialog below is still
        // shown.
        boolean successOpenBle = bleInstance.openBle(operation);
        if (!successOpenBle) {
            bleInstance.init();
        }
        if (openCloseDoorDialog != null&&openCloseDoorDialog.isShowing()) {
            openCloseDoorDialog.dismiss();
        }
        // States 1 and 3 share the unlock title; state 0 shows no dialog, so onBLEEvent then
        // ignores results.
        if (openLockDoorState==1||openLockDoorState==3) {
            openCloseDoorDialog = new OpenCloseDoorDialog(this, "开锁");
            openCloseDoorDialog.show();
        }else if(openLockDoorState==2){
            openCloseDoorDialog = new OpenCloseDoorDialog(this,"锁车");
            openCloseDoorDialog.show();
        }

    }

    /**
     * Tells the presenter Bluetooth is unavailable after the user declines to enable it; does
     * nothing if no presenter exists yet.
     */
    public void setRefuseOpenBlue() {
        if(bleInstance!=null){
            bleInstance.setIsBleOpen(BLUETOOTH_ENABLE.UNABLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111: -1 is Activity.RESULT_OK and only logs; any other result marks
        // Bluetooth as refused.
        if (requestCode == 111) {
            switch (resultCode) {
                case -1:
                    Log.i(TAG, "bluetooth open success");
                    break;
                case 0:
                default:
                    Log.i(TAG, "refuse open bluetooth");
                    setRefuseOpenBlue();
                    break;
            }
        }
        // On RESULT_OK the pending state maps back to its code, 1→1, 2→2, 3→7; any other result
        // marks Bluetooth refused and shows a toast.
        if (requestCode == BLEKey_REQUESTCODE) {
            if (resultCode == -1) {
                if(openLockDoorState==1){
                    connect(1);
                }else if(openLockDoorState==2){
                    connect(2);
                }else if(openLockDoorState==3){
                    connect(7);
                }
            } else {
                setRefuseOpenBlue();
                ToastUtil.showShortCenter("蓝牙关闭，无法操作");
            }

        }
    }

    /**
     * Delivered on the main thread, so the dialog can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBLEEvent(BLEEvent.ControlResponseBean response) {
        Log.d(TAG, "response : " + response.isStatus() + ", " + response.getMsg() + ", " + response.getCode());
        // Responses with code -3 or -4 are dropped and leave the dialog unchanged.
        if(response.getCode()==-3||response.getCode()==-4){
            return;
        }
        // Results that arrive while no dialog is showing are ignored entirely, including the log
        // upload.
        if (openCloseDoorDialog!=null&&openCloseDoorDialog.isShowing()) {
            if(response.isStatus()){
                if(openLockDoorState==1){
                    openCloseDoorDialog.setSucState();
                    // Unlock logs operation 0 and lock logs operation 1; mileage 0 leaves
                    // obdMileage out of the request.
                    uploadBleOperationLog(0,0);
                }else if(openLockDoorState==2){
                    openCloseDoorDialog.setSucState();
                    uploadBleOperationLog(1,0);
                }else if(openLockDoorState==3){
                    openCloseDoorDialog.setSucState();
                    if(!AccountManager.getInstance().orderIsPickCar(orderId)){
                        AccountManager.getInstance().storeIsPickCar(orderId);
                    }
                    // Mileage is truncated to int, so 12345.8 is sent as "12345"; no car info
                    // gives 0, and then the field is omitted.
                    uploadBleOperationLog(0,response.getCarInfo()!=null?(int)response.getCarInfo().getTotalMileage():0);
                }else{
                    openCloseDoorDialog.dismiss();
                }
            }else{
                // Failures show the response message in the same way for every known state; state
                // 0 just closes the dialog.
                if(openLockDoorState==1||openLockDoorState==3){
                    openCloseDoorDialog.setFailState(false,"",response.getMsg());
                }else if(openLockDoorState==2){
                    openCloseDoorDialog.setFailState(false,"",response.getMsg());
                }else{
                    openCloseDoorDialog.dismiss();
                }
            }
        }
    }

    /**
     * Posts one operation record per successful command. The callbacks are empty and getDialog
     * returns null, so no progress dialog is shown and a failure goes unnoticed on screen.
     */
    private void uploadBleOperationLog(int operation,int miles) {
        if(!TextUtils.isEmpty(orderId)){
            HashMap hashMap = new HashMap();
            hashMap.put("userId", AccountManager.getInstance().getUserId());
            hashMap.put("orderId", orderId);
            hashMap.put("operationType", operation+"");
            // obdMileage is sent only for positive values, so zero or negative mileage leaves the
            // field out.
            if(miles>0){
                hashMap.put("obdMileage", miles+"");
            }
            HttpRequestManager.postRequest(URLConstant.STORE_BLEOPENCLOSEDOOR_RECORD, hashMap, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public void doSuccess(BaseEntity rawOriginalBean) {
                }
                @Override
                public void doFailure(int errorCode, String message, String reason) {
                }
                @Override
                public Dialog getDialog() {
                    return null;
                }
            });
        }
    }

    /**
     * Unregisters from EventBus and the receiver before destroying the presenter, so no late event
     * or broadcast reaches a torn-down screen.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "destroy");
        unregisterReceiver(mBleStatusReceive);
        if (openCloseDoorDialog!=null&&openCloseDoorDialog.isShowing()) {
            openCloseDoorDialog.dismiss();
        }
        if (bleInstance != null) {
            bleInstance.destroy();
            bleInstance = null;
        }
        super.onDestroy();
    }

}
