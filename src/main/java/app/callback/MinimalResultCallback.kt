/*
 * Observer base for RawResponse streams that hands every emitted response straight to onSuccess
 * with no result check or logging. Only stream failures reach showError, mapped to fixed texts by
 * exception type.
 */
package app.callback

import app.model.RawResponse
import io.reactivex.Observer as ResultObserver

abstract class MinimalResultCallback : ResultObserver<RawResponse> {
    override fun onNext(response: RawResponse) {
        onSuccess(response)
    }

    override fun onError(e: Throwable) {
        when (e) {
            is retrofit2.HttpException -> showError("服务器错误，请稍候重试")
            is IllegalStateException -> showError("数据转换错误")
            is NullPointerException -> showError("获取数据为空")
            else -> showError(e.message)
        }
    }

    override fun onComplete() {}

    /**
     * 成功回调
     */
    abstract fun onSuccess(response: RawResponse?)

    /**
     * 错误回调
     */
    abstract fun showError(message: String?)
}
