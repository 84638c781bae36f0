// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, a fork), which no
// registry serves: number wheels for the shown fields (year, month, day, hour, minute, second),
// kept inside the range date; days follow the month. In this fork each wheel may also offer the
// unknown-value options, the result is text, and setDateEnabled greys the wheels out.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimePickerView extends BasePickerView {

    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final NumberPicker[] wheels = new NumberPicker[6];
    /** Lowest number each wheel shows at the moment. */
    private final int[] low = new int[6];
    /** Count of numbers each wheel shows at the moment (the unknown options follow them). */
    private final int[] count = new int[6];
    /** Chosen year, month (1-12), day, hour, minute, second. */
    private final int[] sel = new int[6];
    /** Chosen unknown option per wheel, or null when a number is chosen. */
    private final String[] selUnknown = new String[6];
    private final List<String> unknown;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        unknown = pickerOptions.unknownOptions != null ? pickerOptions.unknownOptions : Collections.<String>emptyList();
        start = pickerOptions.startDate != null ? pickerOptions.startDate : new GregorianCalendar(1900, 0, 1);
        end = pickerOptions.endDate != null ? pickerOptions.endDate : new GregorianCalendar(2100, 11, 31);
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(LABELS[i]);
            final int index = i;
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged(index, newVal));
            if (!pickerOptions.type[i]) {
                wheels[i].setVisibility(View.GONE);
                wheelsLayout.getChildAt(wheelsLayout.indexOfChild(wheels[i]) + 1).setVisibility(View.GONE);
            }
        }
        if (pickerOptions.bottomView != null) {
            contentContainer.addView(pickerOptions.bottomView);
        }
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        sel[0] = date.get(Calendar.YEAR);
        sel[1] = date.get(Calendar.MONTH) + 1;
        sel[2] = date.get(Calendar.DAY_OF_MONTH);
        sel[3] = date.get(Calendar.HOUR_OF_DAY);
        sel[4] = date.get(Calendar.MINUTE);
        sel[5] = date.get(Calendar.SECOND);
        for (int i = 0; i < 6; i++) {
            selUnknown[i] = null;
            refreshWheel(i);
        }
    }

    /** Fork: false greys the wheels out and stops them from turning (an option outside is chosen). */
    public void setDateEnabled(boolean enabled) {
        for (int i = 0; i < wheelsLayout.getChildCount(); i++) {
            View child = wheelsLayout.getChildAt(i);
            child.setEnabled(enabled);
            child.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    private void onWheelChanged(int i, int index) {
        if (index < count[i]) {
            sel[i] = low[i] + index;
            selUnknown[i] = null;
        } else {
            selUnknown[i] = unknown.get(index - count[i]);
        }
        // Months depend on the year (range ends), days on the year and the month.
        for (int j = i + 1; i < 2 && j <= 2; j++) {
            refreshWheel(j);
        }
    }

    private void refreshWheel(int i) {
        int lo;
        int hi;
        boolean yearKnown = selUnknown[0] == null;
        boolean monthKnown = selUnknown[1] == null;
        int startY = start.get(Calendar.YEAR);
        int endY = end.get(Calendar.YEAR);
        int startM = start.get(Calendar.MONTH) + 1;
        int endM = end.get(Calendar.MONTH) + 1;
        switch (i) {
            case 0:
                lo = startY;
                hi = endY;
                break;
            case 1:
                lo = yearKnown && sel[0] == startY ? startM : 1;
                hi = yearKnown && sel[0] == endY ? endM : 12;
                break;
            case 2:
                lo = 1;
                hi = monthKnown ? new GregorianCalendar(yearKnown ? sel[0] : 2000, sel[1] - 1, 1)
                        .getActualMaximum(Calendar.DAY_OF_MONTH) : 31;
                if (yearKnown && monthKnown && sel[0] == startY && sel[1] == startM) {
                    lo = start.get(Calendar.DAY_OF_MONTH);
                }
                if (yearKnown && monthKnown && sel[0] == endY && sel[1] == endM) {
                    hi = Math.min(hi, end.get(Calendar.DAY_OF_MONTH));
                }
                break;
            case 3:
                lo = 0;
                hi = 23;
                break;
            default:
                lo = 0;
                hi = 59;
                break;
        }
        sel[i] = Math.max(lo, Math.min(hi, sel[i]));
        low[i] = lo;
        count[i] = hi - lo + 1;
        List<String> items = new ArrayList<>();
        for (int v = lo; v <= hi; v++) {
            items.add(String.valueOf(v));
        }
        items.addAll(unknown);
        int index = selUnknown[i] != null ? count[i] + unknown.indexOf(selUnknown[i]) : sel[i] - lo;
        setItems(wheels[i], items.toArray(new String[0]), index);
    }

    @Override
    protected void returnData(View clickView) {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        boolean anyUnknown = false;
        for (int i = 0; i < 6; i++) {
            anyUnknown |= mPickerOptions.type[i] && selUnknown[i] != null;
        }
        String time;
        if (!anyUnknown) {
            time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", sel[0], sel[1], sel[2], sel[3], sel[4], sel[5]);
        } else {
            // Only the shown fields, the unknown ones as their option text: "2020-UK-UK".
            StringBuilder date = new StringBuilder();
            StringBuilder clock = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                if (!mPickerOptions.type[i]) {
                    continue;
                }
                StringBuilder part = i < 3 ? date : clock;
                if (part.length() > 0) {
                    part.append(i < 3 ? '-' : ':');
                }
                part.append(selUnknown[i] != null ? selUnknown[i] : String.format(Locale.US, i == 0 ? "%04d" : "%02d", sel[i]));
            }
            time = date.length() > 0 && clock.length() > 0 ? date + " " + clock : date.toString() + clock;
        }
        mPickerOptions.timeSelectListener.onTimeSelect(time, clickView);
    }
}
