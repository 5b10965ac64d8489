/*
 * Shared string constants for the core: the library version, log tag and worker thread name, the
 * request keys for app and device ids, the test and production server domains plus the
 * remote-config path, and the fully qualified adapter class names that AviaEventExtraTool loads by
 * reflection.
 */
package com.ralrano.aviaunifiedevent.core.privates;

/**
 * AviaUnifiedEvent libray 常量
 */
public class AviaUnifiedEventConstantPrivate {

    /**
     * 部分AviaUnifiedEvent常量
     */
    public static String STRING_NULL = "null";
    public static String AVIA_UNIFIED_EVENT_VERSION = "1.1.0";
    public static String LOG_TAG = "[AviaUnifiedEvent]";
    /**
     * AviaThreadManager gives this name to every worker thread it creates.
     */
    public static String THREAD_NAME = "com.ralrano.unified.event";


    /**
     * 生成app_id键值
     */
    public static String AUE_START_APP_ID_KEY = "app_id";

    /**
     * 生成device_id键值
     */
    public static String AUE_START_DEVICE_ID_KEY = "device_id";


    /**
     * AviaUnifiedEvent 测试地址
     */
    public static final String AUE_SERVER_TEST_DOMAIN = "http://api-test.example";

    /**
     * AviaUnifiedEvent 正式地址
     */
    public static final String AUE_SERVER_PRODUCT_DOMAIN = "https://api.example";

    /**
     * AUE 拉取服务器配置地址
     */
    public static final String AUE_URL_FETCH_REMOTE_CONFIG = "/amp-udp-tracking/api/v1/gray/status";


    /**
     * AUE适配器类名
     */
    public static String CLASS_NAME_OD_ADAPTER = "com.ralrano.aviaunifiedevent.adapter.onedata.AviaEventAdapterOneData";
    /**
     * Like the line above, each adapter name must match a real class exactly, because a mismatch
     * makes ClassForPlatform return null for that platform.
     */
    public static String CLASS_NAME_AF_ADAPTER = "com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaEventAdapterAppsFlyer";
    public static String CLASS_NAME_FB_ADAPTER = "com.ralrano.aviaunifiedevent.adapter.facebook.AviaEventAdapterFacebook";
}
