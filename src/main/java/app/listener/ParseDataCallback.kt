/*
 * The outcome of ParseDataListener.loadColumns: an options list or a message, neither of which is
 * nullable.
 */
package app.listener

import app.common2.SelectOption

/**
 * 下拉选项的加载结果。
 */
interface ParseDataCallback {
    fun onSuccess(list: List<SelectOption>)
    fun onError(message: String)
}
