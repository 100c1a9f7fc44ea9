/*
 * Reply describing an app version (version string, date, size, notes, download link and force
 * flag), all read through getters with no setters.
 */
package com.smart.ezlife.data.model;

public class VersionData extends BaseData {
    private VersionBean data;

    @Override
    public String toString() {
        return "VersionData{" +
                "data=" + data +
                '}';
    }

    public VersionBean getData() {
        return data;
    }

    /**
     * VersionBean is an inner, non-static class, so each instance holds a reference to its
     * enclosing VersionData and cannot be created without one.
     */
    public class VersionBean {
        private String vn;//版本号
        private String updateDate;//更新日期
        private int size;//大小
        private String desc;//更新说明
        private String downloadUrl;//下载地址
        private boolean forceFlag;//是否强制升级，false-否，true-是

        /**
         * Builds the file name from vn alone: vn 2.1.0 gives EZLife_v2.1.0.apk, and a null vn
         * gives EZLife_vnull.apk.
         */
        public String getApkName() {
            return "EZLife_v" + vn + ".apk";
        }

        @Override
        public String toString() {
            return "VersionBean{" +
                    "vn=" + vn +
                    ", updateDate='" + updateDate + '\'' +
                    ", size=" + size +
                    ", desc='" + desc + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", forceFlag=" + forceFlag +
                    '}';
        }

        public String getVn() {
            return vn;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public int getSize() {
            return size;
        }

        public String getDesc() {
            return desc;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public boolean isForceFlag() {
            return forceFlag;
        }
    }
}
