package app.photo

/**
 * Description Photo & Photo adapter callback
 */
interface PhotoCallback  {
    /**
     * Receives the selected index; this interface enforces no range on it.
     */
    fun onPositionSelected(position: Int)

    /**
     * 数据是否可编辑
     *
     * @return true:可编辑
     */
    fun isEditable(): Boolean

    /**
     * 是否支持选中照片
     *
     * @return Whether allow multiple images selection.
     */
    fun isMultiSelect(): Boolean
}
