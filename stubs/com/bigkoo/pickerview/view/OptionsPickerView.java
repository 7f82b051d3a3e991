// Option-picker stand-in for com.bigkoo.pickerview, which no registry here serves: one NumberPicker a
// column in an AlertDialog whose buttons are the cancel and submit texts.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final OnOptionsSelectChangeListener changeListener;
    private final String cancelText, submitText;
    private final boolean dialog;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private int selected1, selected2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, OnOptionsSelectChangeListener changeListener,
                             String cancelText, String submitText, boolean dialog) {
        this.context = context;
        this.listener = listener;
        this.changeListener = changeListener;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.dialog = dialog;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    /** The second column shows options2.get(i) for entry i of the first. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        selected1 = option1;
        selected2 = option2;
    }

    public boolean isDialog() {
        return dialog;
    }

    /** Opens the options at the selected entries; submit reports the pickers' values and keeps them selected. */
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        final NumberPicker picker1 = column(layout, options1, selected1);
        final NumberPicker picker2 = options2 == null ? null : column(layout, options2.get(selected1), selected2);
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> {
            if (picker == picker1 && picker2 != null) fill(picker2, options2.get(newValue), picker2.getValue());
            if (changeListener != null) changeListener.onOptionsSelectChanged(picker1.getValue(), picker2 == null ? 0 : picker2.getValue(), 0);
        };
        picker1.setOnValueChangedListener(onChange);
        if (picker2 != null) picker2.setOnValueChangedListener(onChange);
        // The options open in an AlertDialog whatever isDialog() says, unlike the library, which
        // shows them in a panel at the bottom of the activity when isDialog is false.
        new AlertDialog.Builder(context).setView(layout).setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, (d, which) -> {
                    selected1 = picker1.getValue();
                    selected2 = picker2 == null ? 0 : picker2.getValue();
                    // options3 is always 0 here, since this stub has at most two columns, where
                    // the library takes a third.
                    listener.onOptionsSelect(selected1, selected2, 0, layout);
                }).show();
    }

    private NumberPicker column(LinearLayout layout, List<?> items, int value) {
        NumberPicker picker = new NumberPicker(context);
        fill(picker, items, value);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows items in the picker, at value (or its last entry if value is past it). */
    private static void fill(NumberPicker picker, List<?> items, int value) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(Math.min(value, texts.length - 1));
    }
}
