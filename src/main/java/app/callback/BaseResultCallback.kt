/*
 * Adapts an RxJava Observer of BaseResponse into two callbacks. onNext logs result and msg, then
 * passes a result of exactly 1 to onSuccess and any other result to handleResult, which by default
 * forwards msg to showError.
 */
package app.callback

import app.common.AppLog
import app.model.BaseResponse
import io.reactivex.Observer as ResultObserver

abstract class BaseResultCallback<T : BaseResponse<*>> : ResultObserver<T> {

    // 结果码处理，默认转为错误提示
    open fun handleResult(result: Int, message: String?) {
        showError(message)
    }

    override fun onNext(response: T) {
        AppLog.logWithTag("errTag", "callResult" + response.result)
        AppLog.logWithTag("errTag", "callMsg" + response.msg)
        if (response.result == 1) {
            onSuccess(response)
        } else {
            handleResult(response.result, response.msg)

        }
    }

    /**
     * Failures are mapped by exception type to fixed user-facing texts, and the first matching
     * branch wins; an unlisted type passes its own message, which may be null.
     */
    override fun onError(e: Throwable) {
        when (e) {
            is retrofit2.HttpException -> showError("服务器错误，请稍候重试")
            is IllegalStateException -> showError("数据转换错误")
            is NullPointerException -> showError("获取数据为空")
            else -> showError(e.message)
        }
    }

    /**
     * 成功回调
     */
    abstract fun onSuccess(response: T?)

    /**
     * 错误回调
     */
    abstract fun showError(message: String?)

    override fun onComplete() {}
}
