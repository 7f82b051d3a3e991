/*
 * Reports a call as a fast click when it comes under 500 ms after the previous call, on the
 * elapsed-realtime clock.
 */
package com.fenneto.out.lightcontrol.utils;

import android.os.SystemClock;

public class ClickUtils {
    private static final int MIN_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first call pass, since now - (-500) is at least 500.
     */
    private static long lastClickTime = -MIN_DELAY_TIME;

    /**
     * 距上次点击不足 500ms 为快速点击
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_DELAY_TIME;
        // Stored even for fast calls, so a steady burst of quick taps keeps counting as fast.
        lastClickTime = now;
        return fast;
    }
}
