/*
 * Reads the DLE switch from the private "sp" preferences, false when never set.
 */
package com.fenneto.out.lightcontrol;

import android.content.Context;

public class SharedPreferenceHelper {

    /**
     * 是否启用 DLE（BLE 数据长度扩展），默认关闭
     */
    public static boolean isDleEnable(Context context) {
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean("dle_enable", false);
    }
}
