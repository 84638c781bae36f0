/*
 * A finished download delivers a version entity of type T and a file path, both nullable; a
 * failure delivers a message.
 */
package app.callback2

import io.reactivex.disposables.Disposable

/**
     * 版本下载回调接口
     * @param T 版本信息实体类型
     */
    interface VersionDownloadCallback<T> {
        fun onSubscribe(d: Disposable?)
        fun onDownloadComplete(entity: T?, filePath: String?)
        fun onError(msg: String?)
    }
