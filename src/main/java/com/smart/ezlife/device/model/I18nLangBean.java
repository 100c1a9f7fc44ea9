/*
 * Holds one language's translated name and message for a control; DeviceOperation.getI18NName
 * reads name from it. The class offers getters only.
 */
package com.smart.ezlife.device.model;

import java.io.Serializable;

public class I18nLangBean implements Serializable {
    private String name;
    private String msg;

    private static final long serialVersionUID = 1354635200993211251L;

    @Override
    public String toString() {
        return "I18nLangBean{" +
                "name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

}
