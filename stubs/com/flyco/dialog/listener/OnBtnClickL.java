// Stand-in for FlycoDialog (com.flyco.dialog), which no registry serves: button click listener of
// NormalDialog.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
