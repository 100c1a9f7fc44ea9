/*
 * Reply giving connection details for an MQTT broker (host, user name and password), read through
 * getters on MqttBean with no setters.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class MqttData extends BaseData {
    /**
     * Stays null on a plain new instance, so connecting code must check it before reading the host
     * or the credentials.
     */
    private MqttBean data;

    @Override
    public String toString() {
        return "MqttData{" +
                "data=" + data +
                '}';
    }

    public MqttBean getData() {
        return data;
    }

    //mqtt服务器连接信息
    public static class MqttBean implements Serializable {
        private static final long serialVersionUID = 1121634678793211251L;

        private String uname;
        private String host;
        private String pwd;

        @Override
        public String toString() {
            return "MqttBean{" +
                    "uname='" + uname + '\'' +
                    ", host='" + host + '\'' +
                    ", pwd='" + pwd + '\'' +
                    '}';
        }

        public String getUname() {
            return uname;
        }

        public String getHost() {
            return host;
        }

        public String getPwd() {
            return pwd;
        }
    }

}
