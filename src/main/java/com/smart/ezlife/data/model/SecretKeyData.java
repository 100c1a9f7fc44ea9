/*
 * Reply carrying two strings, secretKey and key, read through getters with no setters; both stay
 * null unless they are filled when the object is built.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class SecretKeyData extends BaseData {
    private SecretKeyBean data;

    @Override
    public String toString() {
        return "SecretKeyData{" +
                "data=" + data +
                '}';
    }

    /**
     * Returns null on a plain new instance, so callers need a null check before reading either
     * key.
     */
    public SecretKeyBean getData() {
        return data;
    }

    public static class SecretKeyBean implements Serializable {
        private String secretKey;//密钥
        private String key;

        @Override
        public String toString() {
            return "SecretKeyData{" +
                    "secretKey='" + secretKey + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getKey() {
            return key;
        }
    }

}
