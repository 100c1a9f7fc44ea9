/*
 * Reply with a user profile, made of a numeric id and four string fields readable only through
 * getters on ProfileBean.
 */
package com.smart.ezlife.data.model;

public class ProfileData extends BaseData {
    /**
     * Null on a plain new instance, since this class never assigns it.
     */
    private ProfileBean data;

    @Override
    public String toString() {
        return "ProfileData{" +
                "data=" + data +
                '}';
    }

    public ProfileBean getData() {
        return data;
    }

    /**
     * Unlike most beans here, ProfileBean does not implement Serializable, so writing it with Java
     * serialization throws NotSerializableException.
     */
    public static class ProfileBean {
        private long id;
        private String name;
        private String headImg;
        private String phoneNum;
        private String email;

        @Override
        public String toString() {
            return "ProfiledBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", headImg='" + headImg + '\'' +
                    ", phoneNum='" + phoneNum + '\'' +
                    ", email='" + email + '\'' +
                    '}';
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getEmail() {
            return email;
        }
    }
}
