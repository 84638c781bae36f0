/*
 * Observer base for CodeResponse streams that adds session and update handling to success and
 * error routing. Result 10 shows msg as a toast and restarts to login without calling handleResult
 * or showError. Result 11 calls handleResult with an empty message, then opens the update download
 * with msg.
 */
package app.callback

import app.common.AppLog
import app.common.AppNavigator
import app.common.ToastUtils
import app.common.UpdateNavigator
import app.model.CodeResponse
import io.reactivex.Observer as ResultObserver

/**
 * Routes each response by result code: exactly 1 goes to onSuccess. Any other code but 10 goes
 * through handleResult once, so subclasses can react to specific codes.
 */
abstract class CodeResultCallback<T : CodeResponse<*>> : ResultObserver<T> {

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
            when (response.result) {
                10 -> {
                    ToastUtils.show(response.msg)
                    AppNavigator.restartToLogin()
                }

                11 -> {
                    // The empty message keeps the default handleResult from showing msg as an
                    // error, because msg is handed to the update download instead.
                    handleResult(response.result, "")
                    UpdateNavigator.openUpdateDownload(response.msg)
                }

                else -> handleResult(response.result, response.msg)
            }
        }
    }

    override fun onError(e: Throwable) {
        // Failures are mapped by exception type to fixed texts. Other types pass their own
        // message, which may be null.
        when (e) {
            is retrofit2.HttpException -> showError("服务器错误，请稍候重试")
            is IllegalStateException -> showError("数据转换错误")
            is NullPointerException -> showError("获取数据为空")
            else -> showError(e.message)
        }
    }

    override fun onComplete() {
        AppLog.logWithTag("errTag", "onComplete")
    }

    /**
     * 成功回调
     */
    abstract fun onSuccess(response: T?)

    /**
     * 错误回调
     */
    abstract fun showError(message: String?)
}
