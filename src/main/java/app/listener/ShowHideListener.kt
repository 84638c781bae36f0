/*
 * The outcome of ParseDataListener.parseShowHide; both arguments are non-null.
 */
package app.listener

import app.common2.VisibilityRule

/**
 * 联动显示隐藏的结果。
 */
interface ShowHideListener {
    fun onSuccess(showHideEntity: VisibilityRule)
    fun onError(str: String)
}
