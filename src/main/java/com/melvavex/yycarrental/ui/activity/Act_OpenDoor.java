/*
 * Sends a remote unlock request for a rented car and offers a Bluetooth key when that request
 * fails. onCreate reads orderId and carId from the intent extras, and initViews wires the confirm
 * button, which decides whether the request carries a charge flag before calling opencloseDoor.
 * opencloseDoor posts the request with OpenCloseDoorDialog as its progress dialog, and that dialog
 * reports the outcome through openCloseDoorListener. On failure the listener can open
 * BleKeyActivity with Bluetooth data already stored for this order, or fetch that data first
 * through getCarBleInfoData. The charging order id kept in AccountManager is shared state between
 * taps: it decides whether the charge prompt appears again.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.CarBLEInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.OpenCloseDoorDialog;
import com.melvavex.yycarrental.ui.dialog.OpenDoorChargingDialog;
import com.melvavex.yycarrental.ui.dialog.UseBluetoothDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_OpenDoor extends BaseActivity {
    /**
     * Sent as the string "0" in the request's type field by opencloseDoor.
     */
    private final static int OPEN_DOOR_TYPE = 0;  //开锁标识

    /**
     * Both ids stay empty when the extras are missing, and the confirm button then shows a toast
     * instead of sending a request.
     */
    private String orderId = "";
    private String carId = "";
    /**
     * Replaced on every opencloseDoor call; the network callbacks and onDestroy read this field,
     * so it refers to the dialog of the latest request.
     */
    private OpenCloseDoorDialog openCloseDoorDialog = null;
    private LoadingDialog loadingDialog = null;

    private void initViews() {
        //titlebar
        TextView titleBarTitle = (TextView) findViewById(R.id.titleBar_title);
        titleBarTitle.setText("确认开门");

        loadingDialog = new LoadingDialog(this);

        TextView conditionBtn = (TextView) findViewById(R.id.openDoor_carConditionBtn);
        TextView confimOpenBtn = (TextView) findViewById(R.id.openDoor_confirmOpenBtn);
        confimOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(carId)) {
                    ToastUtil.showShortCenter("未获取到车辆信息");
                } else {
                    // When this order is already stored as the charging order, the charge check is
                    // skipped and the door is opened without the charge flag.
                    if (AccountManager.getInstance().getChargingOrderId().equals(orderId)) {
                        opencloseDoor(false);
                    } else {
                        // chargeState is a static field of Act_LeaseDetail, so it holds whatever
                        // value that screen last set; for 1 the request with charge=yes is sent
                        // only from the dialog's click callback.
                        if (Act_LeaseDetail.chargeState == 1) {
                            final OpenDoorChargingDialog openDoorChargingDialog = new OpenDoorChargingDialog(Act_OpenDoor.this);
                            openDoorChargingDialog.setOnChargingClickListener(new OpenDoorChargingDialog.OnChargingClickListener() {
                                @Override
                                public void onChargingClick() {
                                    opencloseDoor(true);
                                }
                            });
                            openDoorChargingDialog.show();
                        } else {
                            opencloseDoor(false);
                        }
                        // Runs whether or not the charge dialog was shown or confirmed, so the
                        // next tap for the same order goes straight to an uncharged request while
                        // this id stays stored.
                        AccountManager.getInstance().storeChargeingOrderId(orderId);
                    }
                }
            }
        });

        conditionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderId)) {
                    ToastUtil.showShortCenter("未获取到车辆信息");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("carConditionState", 1);
                    bundle.putString("orderId", orderId);
                    // The report screen is opened by its name string, with carConditionState 1 and
                    // the order id in the bundle.
                    JumpActController.jumpActivity(Act_OpenDoor.this, "CarConditionReportActivity", bundle);
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_opendoor);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                orderId = bundle.getString("orderId", "");
                carId = bundle.getString("carId", "");
            }
        }

        initViews();
    }

    /**
     * isCharge only adds charge=yes; userId, orderId, carId and type are always sent.
     */
    private void opencloseDoor(boolean isCharge) {
        openCloseDoorDialog = new OpenCloseDoorDialog(Act_OpenDoor.this, "开锁");
        openCloseDoorDialog.setOpenCloseDoorListener(openCloseDoorListener);

        HashMap<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("userId", AccountManager.getInstance().getUserId());
        keyValue.put("orderId", orderId);
        keyValue.put("carId", carId);
        keyValue.put("type", OPEN_DOOR_TYPE + "");
        if (isCharge) {
            keyValue.put("charge", "yes");
        }
        // The timeout is 20 * 1000 = 20000 ms, and getDialog hands openCloseDoorDialog to
        // NetWorkCallBack, so the outcome is shown in that same dialog.
        HttpRequestManager.postRequest(URLConstant.OPEN_CLOSE_CARDOOR, keyValue, 20 * 1000, new NetWorkCallBack<BaseEntity>(BaseEntity.class, false) {
            @Override
            public Dialog getDialog() {
                return openCloseDoorDialog;
            }

            @Override
            public void doFailure(int errorNo, String errorCode, String strMsg) {
                // Updates the dialog only while it is still visible, so a dismissed dialog is not
                // changed after the fact.
                if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                    openCloseDoorDialog.setFailState(true, errorCode, strMsg);
                }
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
                    openCloseDoorDialog.setSucState();
                }
                // Marks the order as picked up on the first successful unlock; later successes
                // find the flag already set and skip the write.
                if (!AccountManager.getInstance().orderIsPickCar(orderId)) {
                    AccountManager.getInstance().storeIsPickCar(orderId);
                }
            }
        });
    }

    /**
     * The dialog calls back here: success closes the screen, and failure picks between a Bluetooth
     * offer and a plain message.
     */
    private OpenCloseDoorDialog.OpenCloseDoorListener openCloseDoorListener = new OpenCloseDoorDialog.OpenCloseDoorListener() {
        @Override
        public void openCloseDoorSuc() {
            finish();
        }

        @Override
        public void openCloseDoorFailed(boolean isCanUseYwxBle, String errorCode, String errorMsg) {
            // Skips every dialog once the activity is finishing, because a dialog cannot be shown
            // for a closing window.
            if (!isFinishing()) {
                if (isCanUseYwxBle) {
                    // The Bluetooth hint is appended for every error code except "6004", including
                    // a null or empty code.
                    if (TextUtils.isEmpty(errorCode) || !errorCode.equals("6004")) {
                        errorMsg += ",请使用蓝牙钥匙开关车门";
                    }
                    UseBluetoothDialog useBluetoothDialog = new UseBluetoothDialog(Act_OpenDoor.this, errorMsg);
                    useBluetoothDialog.setUseBleClickListener(new UseBluetoothDialog.UseBleClickListener() {
                        @Override
                        public void useBleClick() {
                            // Stored key data is reused only when it belongs to this order and the
                            // pin, MAC address and security code are all non-empty; any other case
                            // fetches it again with tips on.
                            if (AccountManager.getInstance().isEqulBleOrderId(orderId)) {
                                String macAddress = AccountManager.getInstance().getMacAddress();
                                String securityCode = AccountManager.getInstance().getSecurityCode();
                                if (!TextUtils.isEmpty(AccountManager.getInstance().getPinCode()) && !TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(securityCode)) {
                                    Bundle bleBundle = new Bundle();
                                    bleBundle.putString("orderId", orderId);
                                    JumpActController.jumpActivity(Act_OpenDoor.this, "BleKeyActivity", bleBundle);
                                    finish();
                                } else {
                                    getCarBleInfoData(true, orderId);
                                }
                            } else {
                                getCarBleInfoData(true, orderId);
                            }
                        }
                    });
                    useBluetoothDialog.show();
                } else {
                    // Without Bluetooth support, only the server message is shown, with a single
                    // button that closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_OpenDoor.this);
                    builder.setMessage(errorMsg)
                            .setPositiveButton("知道了", null);
                    builder.create().show();
                }
            }
        }
    };

    /**
     * isShowTips controls three things at once: the loading dialog, the failure toast, and the
     * jump to BleKeyActivity after the data is stored.
     */
    private void getCarBleInfoData(final boolean isShowTips, final String orderId) {
        HashMap<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("userId", AccountManager.getInstance().getUserId());
        keyValue.put("orderId", orderId);

        HttpRequestManager.postRequest(URLConstant.GET_CAR_BLEINFO, keyValue, new NetWorkCallBack<CarBLEInfoEntity>(CarBLEInfoEntity.class) {
            @Override
            public Dialog getDialog() {
                return isShowTips ? loadingDialog : null;
            }

            @Override
            public void doFailure(int errorNo, String errorCode, String strMsg) {
                if (isShowTips) {
                    ToastUtil.showShortCenter(strMsg);
                }
            }

            @Override
            public void doSuccess(CarBLEInfoEntity entity) {
                String pinCode = entity.getData().getPinCode();
                String macAddress = entity.getData().getMacAddress();
                String securityCode = entity.getData().getSecurityCode();
                // The data is stored only when all three values are non-empty, keyed by orderId,
                // so isEqulBleOrderId matches this order on a later attempt.
                if (!TextUtils.isEmpty(pinCode) && !TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(securityCode)) {
                    AccountManager.getInstance().storeOrderIdAndYwxBleInfo(orderId, pinCode, macAddress, securityCode);
                    if (isShowTips) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        JumpActController.jumpActivity(Act_OpenDoor.this, "BleKeyActivity", bundle);
                        finish();
                    }
                } else {
                    if (isShowTips) {
                        ToastUtil.showShortCenter("未获取到蓝牙信息，蓝牙钥匙暂不可用");
                    }
                }
            }
        });

    }

    public void onTitleBackClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before destruction so that no window is left attached to a
        // destroyed activity.
        if (openCloseDoorDialog != null && openCloseDoorDialog.isShowing()) {
            openCloseDoorDialog.dismiss();
        }
        super.onDestroy();
    }

}
