package app.listener

/**
 * ParseViewBuilder 生成表单后通知页面。
 */
interface FieldView {

    /**
     * 没有可生成的字段
     */
    fun onParseEmpty()

    /**
     * 表单已生成
     */
    fun onParseComplete()
}
