/*
 * Editor action listener that returns true, consuming the event, only when the key event is Enter.
 */
package com.lordator.red.trail.ui.parse.weight

import android.view.KeyEvent
import android.widget.TextView

object EditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return (event?.keyCode == KeyEvent.KEYCODE_ENTER)
    }
}
