/*
 * Holds the relative request paths of the server API as string constants, grouped by feature under
 * the dashed headings. No path has a leading slash; each is meant to follow a base that ends in a
 * slash, as ServerConfig.buildApiUrl appends it. So LOGIN becomes the base ending in ezlife/
 * followed by userManage/login, with exactly one slash between them.
 */
package com.smart.ezlife.config;

/**
 * Only static final constants, nothing computed. Changing a path here changes it for every caller
 * that uses the constant.
 */
public class ApiEndpoints {

    //------------------------------------user management------------------------------------------
    public static final String QUERY_VERIFY_CODE = "userManage/queryVerCode";
    /**
     * The user paths share the userManage/ prefix, written with the server's own casing, such as
     * queryVerCode and loginOut. The names must match the server exactly.
     */
    public static final String REGISTER_USER = "userManage/register";
    public static final String RESET_PASSWORD = "userManage/resetPwd";
    public static final String CHANGE_PASSWORD = "userManage/changePwd";
    public static final String LOGIN = "userManage/login";
    public static final String LOGOUT = "userManage/loginOut";
    /**
     * Listed under the user heading but uses the device/ prefix like the device group below.
     */
    public static final String QUERY_DEVICE = "device/queryDevice";
    public static final String GET_USER_INFO = "userManage/getUserInfo";
    public static final String GET_REMAINDER_SMS_COUNT = "userManage/getRemainderSmsCount";
    public static final String MODIFY_USER_INFO = "userManage/modifyUserInfo";


    //-----------------------------------------device management-----------------------------------
    public static final String BIND_DEVICE = "device/bindDevice";
    /**
     * The device group uses the device/ prefix, except GET_MQTT_SERVER, which is under mqtt/.
     */
    public static final String FIND_DEVICE_INFO = "device/findDeviceInfo";
    public static final String SET_DEVICE_CONFIG = "device/setDeviceConfig";
    public static final String UPDATE_ALIAS = "device/updateAlias";
    public static final String SORT_DEVICE = "device/sortDevice";
    /**
     * A different path from USER_CHECK_FIRMWARE_UPGRADE in the firmware group. The two constants
     * are not interchangeable.
     */
    public static final String CHECK_FIRMWARE_UPGRADE = "device/checkFirmwareUpgrade";
    public static final String RESTORE_DEVICE = "device/restore";
    public static final String UNBIND_DEVICE = "device/unBindDevice";
    public static final String DEVICE_TYPE_LIST = "device/typeList";
    /**
     * The only constant under the mqtt/ prefix.
     */
    public static final String GET_MQTT_SERVER = "mqtt/getServer";

    //-----------------------------------------delay task api---------------------------------------
    public static final String ADD_DELAY_TASK = "delay/addDelayTask";
    /**
     * Delay tasks and the countdown tasks below share the delay/ prefix. They differ only in the
     * segment after it.
     */
    public static final String QUERY_DELAY_TASK = "delay/queryDelayTask";
    public static final String DELETE_DELAY_TASK = "delay/delDelayTask";
    //-----------------------------------------count down api---------------------------------------
    public static final String ADD_COUNTDOWN_TASK = "delay/addCountDownTask";
    /**
     * Countdown tasks reuse the delay/ prefix, so addCountDownTask and addDelayTask are separate
     * endpoints on the same path root.
     */
    public static final String QUERY_COUNTDOWN_TASK = "delay/queryCountDownTask";
    public static final String DELETE_COUNTDOWN_TASK = "delay/delCountDownTask";

    //-----------------------------------------feedback task api---------------------------------------
    public static final String ADD_FEEDBACK = "feedback/addFeedback";

    //-----------------------------------------electric statistics task api---------------------------------------
    public static final String GET_ELECTRIC_STAT_SUM = "stat/getElectricStatSum";
    /**
     * The electric statistics, temperature, humidity and battery paths all sit under the stat/
     * prefix, as does the email export further down.
     */
    public static final String GET_ELECTRIC_STAT = "stat/getElectricStat";

    //-----------------------------------------temperature humidity api---------------------------------------
    public static final String GET_NEWEST_TEMP_HUMIDITY = "stat/getNewestTemperatureHumidity";
    /**
     * The temperature and humidity statistics come as separate paths and as a combined path,
     * alongside one for the newest reading.
     */
    public static final String GET_TEMPERATURE_STAT = "stat/getTemperatureStat";
    public static final String GET_HUMIDITY_STAT = "stat/getHumidityStat";
    public static final String GET_TEMP_HUMIDITY_STAT = "stat/getTemperatureHumidityStat";
    public static final String GET_BATTERY_STAT = "stat/getBatteryStat";

    //-----------------------------------------notifications---------------------------------------
    public static final String GET_MSG_LIST = "device/getMsgList";
    /**
     * Notification message paths are under device/, not a separate messaging prefix.
     */
    public static final String GET_UNREAD_MSG_COUNT = "device/getUnreadMsgCount";
    public static final String MARK_MSG_READ = "device/markMsgRead";
    public static final String CLEAR_MSG = "device/clearMsg";

    //-----------------------------------------share contact api---------------------------------
    public static final String GET_SHARE_CONTACT_LIST = "device/getShareDeviceContactList";
    /**
     * The share-contact paths, including this group's own verify-code path, are separate from
     * QUERY_VERIFY_CODE under userManage/.
     */
    public static final String ADD_SHARE_CONTACT = "device/addShareDeviceContact";
    public static final String GET_SHARE_CONTACT_VERIFY_CODE = "device/getShareDeviceContactVerifyCode";
    public static final String REMOVE_SHARE_CONTACT = "device/removeShareDeviceContact";
    public static final String UPDATE_SHARE_CONTACT = "device/updateShareDeviceContact";

    //-----------------------------------------statistics to email---------------------------------
    public static final String SEND_STAT_RECORD_TO_EMAIL = "stat/sendStatRecordToEmail";

    //-----------------------------------------firmware upgrade---------------------------------
    public static final String USER_CHECK_FIRMWARE_UPGRADE = "device/userCheckFirmwareUpgrade";
    /**
     * The firmware paths use the device/ prefix, like CHECK_FIRMWARE_UPGRADE above.
     */
    public static final String UPGRADE_FIRMWARE = "device/upgradeFirmware";
    //-----------------------------------------clear data---------------------------------
    public static final String CLEAR_DEVICE_DATA = "device/clearData";
    //-----------------------------------------sms recharge---------------------------------
    public static final String GET_SMS_RECHARGE_LIST = "store/getSmsRechargeList";
    /**
     * The SMS recharge flow lives under store/. The order is created by one path and paid through
     * one of two provider-specific paths, PayPal or Alipay.
     */
    public static final String CREATE_SMS_RECHARGE_ORDER = "store/createSmsRechargeOrder";
    public static final String PAYPAL_PAY_SMS_RECHARGE_ORDER = "store/paypalPaySmsRechargeOrder";
    public static final String ALIPAY_PAY_SMS_RECHARGE_ORDER = "store/alipayPaySmsRechargeOrder";
    public static final String GET_SMS_RECHARGE_RECORD_LIST = "store/getSmsRechargeRecordList";
    //-----------------------------------------secret key------------------------------------
    public static final String GET_SECRET_KEY = "security/getSecretKey";
    //-----------------------------------------check app upgrade------------------------------------
    public static final String CHECK_APP_UPGRADE = "security/checkAppUpgrade";
}
