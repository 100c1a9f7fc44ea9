/*
 * Models an upstream MQTT message as parsed from JSON: command name, message id, status code,
 * timestamp, protocol version, reported state map and device id. The CMD_* constants are the
 * command strings this class defines for such messages. DeviceBean.initStatus parses a message
 * into this class and passes its reported map to each device operation. Apart from the constants,
 * the class is plain fields with setters and getters.
 */
package com.smart.ezlife.data;

import java.io.Serializable;
import java.util.Map;

public class MqttDataBean implements Serializable {


    private static final long serialVersionUID = 1357680664693211251L;


    /** 操作应答命令 */
    public static final String CMD_RSP_CONTROL = "Rsp.Control";
    public static final String CMD_RSP_UPGRADE_FIRMWARE="Rsp.UpgradeFirmware";
    public static final String CMD_RSP_STATE = "Rsp.State";
    public static final String CMD_RSP_ELECTRIC_STATE = "Rsp.ElectricState";

    /** 设备通知状态改变命令 */
    public static final String CMD_REPORT_STATE = "Report.State";
    public static final String CMD_REPORT_THERMOMETER = "Report.Thermometer";

    /** 订阅通道绑定命令 */
    public static final String CMD_REQ_BIND_APP = "Req.bindApp";

    /**
     * 设备连接通知
     */
    public static final String CMD_CONNECTED = "Report.Connected";

    /**
     * 设备断线通知
     */
    public static final String CMD_DISCONNECTED = "Report.Disconnected";


    /** 通讯命令 */
    private String cmd;

    /** 报文消息ID */
    private String msgId;

    /**
     * 状态码
     */
    private int code;

    /** 消息产生时间戳 */
    private String t;


    /** 通讯协议的版本号 */
    private String ver;

    /**
     * Device state keyed by field name. DeviceBean.initStatus hands this whole map to each
     * DeviceOperation.setCmd; it stays null if the message has none.
     */
    private Map<String,Object> reported;

    //设备ID
    private String deviceID;

    public MqttDataBean() {
    }

    /**
     * Labels itself "MqttDataBeanImp" rather than the class name, so a log search for the class
     * name will not find these lines.
     */
    @Override
    public String toString() {
        return "MqttDataBeanImp{" +
                "cmd='" + cmd + '\'' +
                ", msgId='" + msgId + '\'' +
                ", code=" + code +
                ", t='" + t + '\'' +
                ", ver='" + ver + '\'' +
                ", reported=" + reported +
                ", deviceID='" + deviceID + '\'' +
                '}';
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * t is a String here but an int in MqttDataDownBean, so values moving between the two need
     * conversion.
     */
    public void setT(String t) {
        this.t = t;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setReported(Map<String, Object> reported) {
        this.reported = reported;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getCmd() {
        return cmd;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getCode() {
        return code;
    }

    public String getT() {
        return t;
    }

    public String getVer() {
        return ver;
    }

    public Map<String, Object> getReported() {
        return reported;
    }

    public String getDeviceID() {
        return deviceID;
    }


}
