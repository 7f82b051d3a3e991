package com.fenneto.out.lightcontrol.utils;

public class BaseUtil {
    /**
     * SharedPreferences key: logged in
     */
    public static final String KEY_LOGINE = "key_login";
}
