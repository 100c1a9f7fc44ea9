/*
 * Common base of every reply type here, carrying the message, response code and t value, with
 * three checks that each compare code against one fixed number.
 */
package com.smart.ezlife.data.model;

public class BaseData {//数据基类
    private String msg;//返回消息
    private int code;//响应码
    private int t;//时间戳

    @Override
    public String toString() {
        return "BaseData{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", t=" + t +
                '}';
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only 200 counts as success; 201 and 103 both return false here.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isTokenInvalidate() {
        return 201 == code;
    }

    public boolean isKeyInvalidate() {
        return 103 == code;
    }
}
