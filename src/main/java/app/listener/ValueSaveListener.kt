/*
 * Both outcomes carry a value, and only the success list may be null.
 */
package app.listener

import app.common2.FieldInfo

/**
 * 计算字段（requestValueSave）的结果。
 */
interface ValueSaveListener {
    fun onSuccess(data: List<FieldInfo>?)
    fun onError(msg: String)
}
