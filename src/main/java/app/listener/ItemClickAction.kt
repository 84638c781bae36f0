/*
 * Mirrors the arguments of AdapterView's item click, which PhotoSourceDialog forwards unchanged.
 */
package app.listener

import android.view.View
import android.widget.AdapterView

/**
 * 选择框（底部菜单）的条目点击。
 */
fun interface ItemClickAction {
    fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
