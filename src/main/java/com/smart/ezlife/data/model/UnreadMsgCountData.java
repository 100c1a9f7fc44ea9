/*
 * Reply with the unread message count. UnreadMsgCountBean is an inner class, so each instance
 * needs an enclosing UnreadMsgCountData.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class UnreadMsgCountData extends BaseData {

    public UnreadMsgCountBean data;

    public class UnreadMsgCountBean implements Serializable {
        public int count;

        @Override
        public String toString() {
            return "UnreadMsgCountBean{" +
                    "count=" + count +
                    '}';
        }
    }
}
