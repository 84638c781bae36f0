// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which no registry
// serves: one or two linked wheels (the second shows the list belonging to the first's choice);
// confirm reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<T> options1Items;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        wheel1 = addWheel(null);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> refreshSecond(wheel2 == null ? 0 : wheel2.getValue()));
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        if (options2Items != null && wheel2 == null) {
            wheel2 = addWheel(null);
        }
        if (wheel2 != null) {
            wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        }
        setItems(wheel1, texts(options1Items), mPickerOptions.option1);
        refreshSecond(mPickerOptions.option2);
    }

    private void refreshSecond(int index) {
        if (wheel2 == null || options2Items == null) {
            return;
        }
        int first = wheel1.getValue();
        List<T> items = first < options2Items.size() ? options2Items.get(first) : null;
        setItems(wheel2, texts(items), index);
    }

    @Override
    protected void returnData(View clickView) {
        if (mPickerOptions.optionsSelectListener == null) {
            return;
        }
        int option2 = wheel2 != null && options2Items != null ? wheel2.getValue() : 0;
        // The third index is always 0 because this stub has no third wheel, while the library
        // offers up to three linked wheels.
        mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, 0, clickView);
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
