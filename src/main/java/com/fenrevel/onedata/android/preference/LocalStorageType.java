package com.fenrevel.onedata.android.preference;

/**
 * 持久化类型
 *
 */

public enum LocalStorageType {

    /**
     * Each constant needs a branch in GlobalStoragePlugin, or get returns null for it.
     */
    LAST_INSTALL,       //最后一次安装时间

    AUTO_INCREASE_ID    //Android 自增 Id

}
