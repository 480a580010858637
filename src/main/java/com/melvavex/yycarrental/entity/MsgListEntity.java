/*
 * Models one page of messages. Data carries the page number, the server's page count and a list of
 * MsgEntity items, each with an id, title, time, content and read flag. getIsRead turns the 0/1
 * flag into a boolean.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:消息列表数据
 */
public class MsgListEntity extends BaseEntity {

    /**
     * data(MessagePage): 返回数据
     * messageList(array[MessageInfo{}]): 消息列表
     * messageId(long): 消息id
     * title(String): 消息标题
     * time(String): 消息时间
     * content(String): 消息内容
     * isRead(int): 是否已读 0:否 1:是
     * pageNo(int): 当前页数
     * pageCount(int): 服务端总页数
     */
    private Data data;

    public Data getData() {
        // No fallback: this returns null when the response had no data, unlike getMessageList
        // below.
        return data;
    }

    public static class Data {

        private int pageNo;//当前页数
        private int pageCount;//服务端总页数
        private List<MsgEntity> messageList;//消息列表

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<MsgEntity> getMessageList() {
            // The new empty list is stored back into the field, so later calls return the same
            // list and items added to it persist.
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            return messageList;
        }


        public static class MsgEntity {
            private long messageId;//消息id
            private String title;//消息标题
            private String time;//消息时间
            private String content;//消息内容
            private int isRead;//是否已读 0:否 1:是

            public long getMessageId() {
                return messageId;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public boolean getIsRead() {
                // Only the value 1 counts as read. Zero or any other number gives false.
                return isRead == 1;
            }
        }
    }
}
