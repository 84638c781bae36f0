/*
 * Delivers a list of file paths and signals completion through a separate call.
 */
package app.callback2

/**
 * 多文件路径回调接口
 * 用于处理多文件选择的回调
 */
interface PathsCallback {
    fun onPathsReady(paths: List<String>)
    fun onComplete()
}
