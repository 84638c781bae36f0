package app.callback2

// ==================== 下载任务监听器 ====================

    /**
     * 下载任务监听器接口
     * 用于监听文件下载的各个阶段
     */
    interface DownloadTaskListener {

        /**
         * 准备下载回调
         */
        fun onStarted()

        /**
         * 连接成功回调
         * @param totalBytes 文件总大小（字节）
         */
        fun onConnected(totalBytes: Int)

        /**
         * 下载进度回调
         * @param soFarBytes 已下载字节数
         */
        fun onProgress(soFarBytes: Int)

        /**
         * 分块下载完成回调
         * @param id 标识
         */
        fun onBlockComplete(id: Int)

        /**
         * 下载完成回调
         */
        fun onCompleted()
    }
