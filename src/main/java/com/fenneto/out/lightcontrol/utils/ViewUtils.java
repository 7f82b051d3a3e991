/*
 * Makes a dialog whose only content is a spinning ProgressBar and which the user cannot cancel;
 * the factory builds it but does not show it.
 */
package com.fenneto.out.lightcontrol.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ViewUtils {

    /**
     * 圆形进度对话框
     */
    public static class ProgressView extends Dialog {
        public ProgressView(Context context) {
            super(context);
            setContentView(new ProgressBar(context));
            setCancelable(false);
        }
    }

    public static ProgressView ProgressBarCircleDialog(Context context) {
        return new ProgressView(context);
    }
}
