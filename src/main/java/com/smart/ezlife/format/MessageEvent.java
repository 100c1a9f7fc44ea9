package com.smart.ezlife.format;

/**
 * Event posted on the EventBus between screens and the MQTT service. The code says what happened
 * (1 language, 2 refresh, 3 MQTT message, 4 MQTT connected, 5 unit, 6 messages read, 7 data
 * cleared, 8 SMS paid), and data carries what goes with it, for example the MqttMessage of code 3.
 */
public class MessageEvent {
    private int code;
    private Object data;

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
