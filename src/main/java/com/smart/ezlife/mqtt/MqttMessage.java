/*
 * Plain holder for an MQTT message that SimpleMqttService builds from each incoming message:
 * topic, payload bytes, QoS, and a sender taken from the topic. The QoS setter rejects values
 * outside 0 to 2 through checkQos, while the other setters store their argument unchanged.
 */
package com.smart.ezlife.mqtt;

/**
 * 封装了 mqtt 需要的消息体
 */

public class MqttMessage {
    private int qos;
    private String topic;
    private byte[] payload;
    /**
     * Non-null by default; toMqttMessage fills it only for topics that have more than three
     * slash-separated parts.
     */
    private String sender = "";

    //默认三种QoS
    //0 只管丢，不需要确认接收
    public static final int QOS_AT_MOST_ONCE = 0;
    //1 消息至少送到一次
    public static final int QOS_AT_LEAST_ONCE = 1;
    //2 一次且只有一次
    public static final int QOS_EXACTLY_ONCE = 2;

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        checkQos(qos);
        this.qos = qos;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Decodes with the platform default charset, and the payload must be set first or the String
     * constructor throws NullPointerException.
     */
    public String getPayloadString() {
        return new String(payload);
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Accepts only 0, 1 and 2; for example, 3 or -1 throws IllegalArgumentException with no
     * message.
     */
    public static void checkQos(int qos) {
        //不允许其他的
        if (qos < QOS_AT_MOST_ONCE || qos > QOS_EXACTLY_ONCE) {
            throw new IllegalArgumentException();
        }
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }
}
