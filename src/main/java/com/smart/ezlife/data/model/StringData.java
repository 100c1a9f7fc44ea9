/*
 * Reply whose payload is one plain string, read through getData with no setter.
 */
package com.smart.ezlife.data.model;

public class StringData extends BaseData{
    private String data;

    @Override
    public String toString() {
        return "StringData{" +
                "data='" + data + '\'' +
                '}';
    }

    public String getData() {
        return data;
    }
}
