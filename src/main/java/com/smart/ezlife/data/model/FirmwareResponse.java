package com.smart.ezlife.data.model;

/**
 * Reply of device/userCheckFirmwareUpgrade: the firmware the device runs and the newest one
 * offered for it. newVer is empty when there is nothing newer.
 */
public class FirmwareResponse extends BaseData {
    private FirmwareInfo data;

    @Override
    public String toString() {
        return "FirmwareResponse{" +
                "data=" + data +
                '}';
    }

    public FirmwareInfo getData() {
        return data;
    }

    public static class FirmwareInfo {
        private String oldVer;//当前版本
        private String newVer;//最新版本
        private String updateDate;//更新日期
        private int size;//大小
        private String desc;//更新说明

        @Override
        public String toString() {
            return "FirmwareInfo{" +
                    "oldVer='" + oldVer + '\'' +
                    ", newVer='" + newVer + '\'' +
                    ", updateDate='" + updateDate + '\'' +
                    ", size=" + size +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        public String getOldVer() {
            return oldVer;
        }

        public String getNewVer() {
            return newVer;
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
    }
}
