// Option-picker stand-in for com.bigkoo.pickerview, which no registry here serves: called on submit.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
