/*
 * Returns the app's own versionName from the package manager, or an empty string when that lookup
 * throws.
 */
package com.fenneto.out.lightcontrol.utils;

import android.content.Context;

public class ActivityUtil {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
