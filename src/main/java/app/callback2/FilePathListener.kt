/*
 * Delivers a ready file path, which is never null, or a nullable error message.
 */
package app.callback2

// ==================== 文件路径监听器 ====================

/**
 * 文件路径监听器
 */
interface FilePathListener {
    fun onPathReady(path: String)
    fun onError(error: String?)
}
