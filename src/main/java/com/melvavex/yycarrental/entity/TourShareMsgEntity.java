/*
 * Holds a share title and body; unlike the response types it does not extend BaseEntity.
 * getTourShareMsg() returns a fresh empty TourShareMsg when the field is null. The title and
 * content inside it can still be null.
 */
package com.melvavex.yycarrental.entity;

public class TourShareMsgEntity {
        /*分享信息*/
        private TourShareMsg tourShareMsg;

        public TourShareMsg getTourShareMsg() {
                return tourShareMsg == null ? new TourShareMsg() : tourShareMsg;
        }

        public static class TourShareMsg {
                /*分享标题*/
                private String title;
                /*分享内容*/
                private String content;

                public String getTitle() {
                        return title;
                }

                public String getContent() {
                        return content;
                }
        }
}
