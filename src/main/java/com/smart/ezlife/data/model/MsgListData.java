/*
 * Reply holding a public list of messages, each with public fields and a viewType that ties it to
 * MessageAdapter's row kinds.
 */
package com.smart.ezlife.data.model;

import com.smart.ezlife.adapter.MessageAdapter;

import java.io.Serializable;
import java.util.List;

public class MsgListData extends BaseData {
    public List<MsgBean> data;

    /**
     * Each message defaults to TYPE_MESSAGE; because viewType is public, list code can give other
     * entries in the same list a different type.
     */
    public static class MsgBean implements Serializable {
        public int id;
        public String title;
        public String content;
        public int isRead;
        /**
         * 消息时间
         */
        public int time;
        /**
         * 列表项类型
         */
        public int viewType = MessageAdapter.TYPE_MESSAGE;

        @Override
        public String toString() {
            return "MsgBean{" +
                    "time=" + time +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", isRead=" + isRead +
                    '}';
        }
    }
}
