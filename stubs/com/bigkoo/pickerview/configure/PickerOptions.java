// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the settings
// the builders collect and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.List;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar startDate;
    public Calendar endDate;
    /** Fork: values offered on every time wheel besides the numbers (e.g. "UK"). */
    public List<String> unknownOptions;
    /** Fork: a view shown below the wheels. */
    public View bottomView;

    public int option1;
    public int option2;

    public String textContentTitle = "";
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public int textSizeContent = 18;
    public boolean cancelable = true;
    public boolean isDialog;
}
