// Stand-in for Android-PickerView (com.bigkoo.pickerview, a fork), which no registry serves. In
// this fork the chosen time comes back as text: "yyyy-MM-dd HH:mm:ss", or only the shown fields
// when one of them holds an unknown-value option (see TimePickerBuilder.setUnknownOptions).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnTimeSelectListener {
    void onTimeSelect(String date, View v);
}
