// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: an item that
// gives the text the options picker shows for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
