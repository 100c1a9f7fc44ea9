/*
 * Models a downstream MQTT message sent to a device: command, message id, timestamp, protocol
 * version and a desired state map. The five-argument constructor sets every field at once; the
 * no-argument constructor leaves them all for the setters. The CMD_* constants name the request
 * commands and the bind response command.
 */
package com.smart.ezlife.data;

import java.io.Serializable;
import java.util.Map;

public class MqttDataDownBean implements Serializable {


    private static final long serialVersionUID = 1344634664693211251L;


    /** 操作请求命令 */
    public static final String CMD_REQ_CONTROL = "Req.Control";
    public static final String CMD_REQ_UPGRADE_FIRMWARE="Req.UpgradeFirmware";
    public static final String CMD_REQ_STATE = "Req.State";
    public static final String CMD_REQ_ELECTRIC_STATE = "Req.ElectricState";


    /** 订阅通道绑定命令 */
    public static final String CMD_RSP_BINDAPP = "Rsp.bindApp";



    /** 通讯命令 */
    private String cmd;

    /** 报文消息ID */
    private String msgId;


    /** 消息产生时间戳 */
    private int t;

    /** 通讯协议的版本号 */
    private String ver;

    /**
     * Requested state keyed by field name; it stays null unless set by the constructor or
     * setDesired.
     */
    private Map<String,Object> desired;

    public MqttDataDownBean() {
    }

    /**
     * t is an int here, while MqttDataBean carries t as a String.
     */
    public MqttDataDownBean(String cmd, String msgId, int t, String ver, Map<String, Object> desired) {
        this.cmd = cmd;
        this.msgId = msgId;
        this.t = t;
        this.ver = ver;
        this.desired = desired;
    }

    /**
     * Quotes t as though it were text, even though it is an int.
     */
    @Override
    public String toString() {
        return "MqttDataDownBean{" +
                "cmd='" + cmd + '\'' +
                ", msgId='" + msgId + '\'' +
                ", t='" + t + '\'' +
                ", ver='" + ver + '\'' +
                ", desired=" + desired +
                '}';
    }

    public String getCmd() {
        return cmd;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getT() {
        return t;
    }

    public String getVer() {
        return ver;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setDesired(Map<String, Object> desired) {
        this.desired = desired;
    }


    public Map<String, Object> getDesired() {
        return desired;
    }
}
