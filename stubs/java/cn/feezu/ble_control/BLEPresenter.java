// Stand-in for the feezu BLE control library's BLEPresenter: there is no car to talk to. An
// operation fails at once (code -1) when Android's BluetoothAdapter is missing or off, otherwise
// after the scan timeout with no car found (code -2); each as one BLEEvent.ControlResponseBean
// posted on the default EventBus from the main looper. See README.
package cn.feezu.ble_control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.feezu.ble_control.event.BLEEvent;
import cn.feezu.ble_control.state.BLUETOOTH_ENABLE;

import org.greenrobot.eventbus.EventBus;

public class BLEPresenter {
    private static final int CODE_BLUETOOTH_OFF = -1;
    private static final int CODE_CAR_NOT_FOUND = -2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private int scanTimeout = 10000;
    private boolean hasSendFinishEvent = true;

    private BLEPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** debug, protocol version, the car's MAC address, PIN and security code: no car answers them here. */
    public static BLEPresenter getInstance(boolean debug, String version, String macAddress, String pinCode,
                                           String securityCode, Context context) {
        return new BLEPresenter(context);
    }

    public void init() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    /** The time allowed for a connected car to answer; no car connects here. */
    public void setTimeout(int timeout) {
    }

    /** Starts a new operation, whose one result event is not sent yet. */
    public void setHasSendFinishEvent() {
        hasSendFinishEvent = false;
    }

    /** Starts the operation; false when Bluetooth is missing or off. */
    public boolean openBle(int operation) {
        handler.removeCallbacksAndMessages(null);
        if (adapter == null || !adapter.isEnabled()) {
            handler.post(() -> finish(CODE_BLUETOOTH_OFF, "蓝牙未开启"));
            return false;
        }
        handler.postDelayed(() -> finish(CODE_CAR_NOT_FOUND, "未搜索到车辆"), scanTimeout);
        return true;
    }

    /** The user refused to switch Bluetooth on: a waiting operation fails. */
    public void setIsBleOpen(BLUETOOTH_ENABLE state) {
        if (state == BLUETOOTH_ENABLE.UNABLE) {
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> finish(CODE_BLUETOOTH_OFF, "蓝牙未开启"));
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        hasSendFinishEvent = true;
    }

    private void finish(int code, String msg) {
        if (hasSendFinishEvent) {
            return;
        }
        hasSendFinishEvent = true;
        EventBus.getDefault().post(new BLEEvent.ControlResponseBean(false, code, msg, null));
    }
}
