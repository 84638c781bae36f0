package app.callback2

/**
 * 文件传输监听器
 * 用于监听传输的进度和结果
 */
interface FileTransferListener {
    /**
     * 传输进度回调
     * @param progress 进度
     */
    fun onProgress(progress: Int)

    /**
     * 传输成功回调
     * @param path 文件路径
     */
    fun onPathReady(path: String)

    /**
     * 传输失败回调
     * @param error 错误信息
     */
    fun onError(error: String?)
}
