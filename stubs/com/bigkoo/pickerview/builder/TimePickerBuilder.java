// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, a fork), which no
// registry serves. setUnknownOptions and setBottomView are the fork's additions.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.List;

public class TimePickerBuilder {

    private final PickerOptions mPickerOptions = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.timeSelectListener = listener;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        mPickerOptions.type = type;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mPickerOptions.startDate = startDate;
        mPickerOptions.endDate = endDate;
        return this;
    }

    /** Fork: extra values (such as "UK" for unknown) offered at the end of every shown wheel. */
    public TimePickerBuilder setUnknownOptions(List<String> options) {
        mPickerOptions.unknownOptions = options;
        return this;
    }

    /** Fork: a view placed below the wheels; null for none. */
    public TimePickerBuilder setBottomView(View view) {
        mPickerOptions.bottomView = view;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        mPickerOptions.isDialog = isDialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mPickerOptions);
    }
}
