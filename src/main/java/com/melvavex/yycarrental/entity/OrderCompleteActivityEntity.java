/*
 * Holds one order-completion activity: picture URL, jump URL, show flag and start/end times kept
 * as strings. The outer getter replaces a missing activity with an empty one whose strings are
 * null and whose isShow is 0.
 */
package com.melvavex.yycarrental.entity;

public class OrderCompleteActivityEntity {

    private OrderCompleteActivity orderCompleteActivity;

    public OrderCompleteActivity getOrderCompleteActivity() {
        return orderCompleteActivity == null ? new OrderCompleteActivity() : orderCompleteActivity;
    }

    public static class OrderCompleteActivity {

        private String picUrl;
        private String jumpUrl;
        /**
         * Left at 0 when the response omits it.
         */
        private int isShow;
        private String startTime;
        private String endTime;

        public String getPicUrl() {
            return picUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getIsShow() {
            return isShow;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
