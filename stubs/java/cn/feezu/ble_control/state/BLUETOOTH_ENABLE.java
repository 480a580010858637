// Stand-in for the feezu BLE control library's BLUETOOTH_ENABLE: whether the user let Bluetooth be
// switched on. See README.
package cn.feezu.ble_control.state;

public enum BLUETOOTH_ENABLE {
    UNABLE
}
