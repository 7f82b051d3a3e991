// Option-picker stand-in for com.bigkoo.pickerview, which no registry here serves: called when a column changes.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
