/*
 * Stand-in for the date picker view of the bottom date-picker library (no registry serves it):
 * three NumberPicker columns, year (1900 to this year), month and day, each followed by its label;
 * the day column follows the length of the chosen month. getDate() gives "year-month-day" without
 * zero padding (e.g. "1990-1-5"), the form the callers split and pad.
 */
package com.datepicker.lib.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerView extends LinearLayout {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final TextView[] labels = new TextView[3];

    public DatePickerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearPicker = addColumn(0, "年", 1900, today.get(Calendar.YEAR));
        monthPicker = addColumn(1, "月", 1, 12);
        dayPicker = addColumn(2, "日", 1, 31);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addColumn(int index, String label, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labels[index] = new TextView(getContext());
        labels[index].setText(label);
        labels[index].setPadding(8, 0, 24, 0);
        addView(labels[index], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Shows the given date; each part is kept inside its column's range. */
    public void setDate(int year, int month, int day) {
        set(yearPicker, year);
        set(monthPicker, month);
        fitDays();
        set(dayPicker, day);
    }

    private static void set(NumberPicker picker, int value) {
        picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), value)));
    }

    /** The chosen date as "year-month-day", e.g. "1990-1-5". */
    public String getDate() {
        return yearPicker.getValue() + "-" + monthPicker.getValue() + "-" + dayPicker.getValue();
    }

    public void setTextColor(int color) {
        // NumberPicker takes a text colour from API 29 on; older systems keep their theme colour.
        if (Build.VERSION.SDK_INT >= 29) {
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
            dayPicker.setTextColor(color);
        }
    }

    public void setLabelColor(int color) {
        for (TextView label : labels) {
            label.setTextColor(color);
        }
    }
}
