package app.listener

/**
 * 收集表单值时的校验提示（必填为空、单位为空、选项重复等）。
 */
interface NullCheckListener {

    /**
     * @param message 提示文字
     * @param type 校验类型
     * @return true 时中止收集
     */
    fun onNull(message: String, type: Int): Boolean
}
