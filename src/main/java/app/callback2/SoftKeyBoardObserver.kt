/*
 * Infers soft keyboard visibility from changes in the activity window's visible height. The
 * constructor hooks a global layout listener on the decor view. On each layout pass it compares
 * the visible frame height with the last stored one and notifies whatever listener was set, either
 * directly or through attach.
 */
package app.callback2

import android.app.Activity
import android.graphics.Rect
import android.view.View

class SoftKeyBoardObserver(activity: Activity) {
    /**
     * Holds the last visible frame height in pixels, not a keyboard size. A value of 0 means no
     * baseline yet, so the first pass only records it.
     */
    private var keyboardHeight: Int = 0
    private var decorView: View? = null
    private var listener: OnSoftKeyBoardChangeListener? = null

    interface OnSoftKeyBoardChangeListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden(height: Int)
    }

    init {
        val window = activity.window
        decorView = window.decorView
        decorView!!.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            decorView!!.getWindowVisibleDisplayFrame(r)
            val height = r.height()
            println("" + height)
            if (keyboardHeight == 0) {
                keyboardHeight = height
            } else {
                if (keyboardHeight != height) {
                    // Changes of 200 px or less are ignored and keep the baseline. For example,
                    // with a baseline of 1800 and a frame of 1000, shown(800) fires and the
                    // baseline becomes 1000; going back to 1800 fires hidden(800).
                    if (keyboardHeight - height > 200) {
                        if (listener != null) {
                            listener!!.onKeyboardShown(keyboardHeight - height)
                        }
                        keyboardHeight = height
                        return@addOnGlobalLayoutListener
                    }
                    if (height - keyboardHeight > 200) {
                        if (listener != null) {
                            listener!!.onKeyboardHidden(height - keyboardHeight)
                        }
                        keyboardHeight = height
                    }
                }
            }
        }
    }

    fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        this.listener = onSoftKeyBoardChangeListener
    }

    companion object {
        fun attach(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
            SoftKeyBoardObserver(activity).setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
        }
    }
}
