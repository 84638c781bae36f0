/*
 * Signals completion without a result, or failure with a nullable message.
 */
package app.callback2

/**
     * 简化的完成回调接口
     */
    interface CompletableCallback {
        fun onComplete()
        fun onError(errorMsg: String?)
    }
