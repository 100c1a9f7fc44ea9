/*
 * Reply to a login request, carrying the app token, user id and account as strings through
 * read-only getters on LoginBean.
 */
package com.smart.ezlife.data.model;

import java.io.Serializable;

public class LoginData extends BaseData {
    /**
     * Null on a plain new instance because nothing here assigns it, so callers need a null check
     * before calling getAppToken.
     */
    private LoginBean data;

    @Override
    public String toString() {
        return "LoginData{" +
                "data=" + data +
                '}';
    }

    public LoginBean getData() {
        return data;
    }

    public static class LoginBean implements Serializable {
        private static final long serialVersionUID = 1354634678793211251L;

        private String appToken;
        private String userId;
        private String account;

        public String getAppToken() {
            return appToken;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public String toString() {
            return "LoginBean{" +
                    "appToken='" + appToken + '\'' +
                    ", userId='" + userId + '\'' +
                    ", account='" + account + '\'' +
                    '}';
        }
    }

}
