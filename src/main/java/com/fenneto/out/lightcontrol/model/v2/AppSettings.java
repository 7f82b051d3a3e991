package com.fenneto.out.lightcontrol.model.v2;

/**
 * Application settings
 */
public abstract class AppSettings {

    /**
     * 是否启用设备在线状态监测功能
     */
    public static boolean ONLINE_STATUS_ENABLE;
}
