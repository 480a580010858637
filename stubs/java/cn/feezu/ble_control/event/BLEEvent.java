// Stand-in for the feezu BLE control library's BLEEvent: the events it posts on the default
// EventBus. A run feeds the car's answer by posting a ControlResponseBean itself. See README.
package cn.feezu.ble_control.event;

public class BLEEvent {

    /** The result of one door/lock operation. */
    public static class ControlResponseBean {
        private final boolean status;
        private final int code;
        private final String msg;
        private final CarInfo carInfo;

        public ControlResponseBean(boolean status, int code, String msg, CarInfo carInfo) {
            this.status = status;
            this.code = code;
            this.msg = msg;
            this.carInfo = carInfo;
        }

        public boolean isStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public CarInfo getCarInfo() {
            return carInfo;
        }

        /** What the car reports about itself with a result. */
        public static class CarInfo {
            private final double totalMileage;

            public CarInfo(double totalMileage) {
                this.totalMileage = totalMileage;
            }

            public double getTotalMileage() {
                return totalMileage;
            }
        }
    }
}
