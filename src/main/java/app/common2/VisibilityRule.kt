/*
 * Holds two strings naming the fields to show and to hide. Both fields are private, so other code
 * reads and writes them only through these getters and setters.
 */
package app.common2

import app.state.IntHolder

class VisibilityRule : IntHolder() {
    /**
     * 显示字段
     */
    private var show: String? = null
    /**
     * 隐藏字段
     */
    private var hide: String? = null

    fun getHide(): String? {
        return hide
    }

    fun getShow(): String? {
        return show
    }

    fun setHide(hide: String?) {
        this.hide = hide
    }

    fun setShow(show: String?) {
        this.show = show
    }
}
