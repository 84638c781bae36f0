/*
 * Observer base for MessageResponse streams with no handleResult hook, so every non-success result
 * reaches showError directly. Results 10 and 11 first call showError with an empty string, which
 * lets the subclass end its error state without a visible message. Result 10 then toasts msg and
 * restarts to login only when logged in, and 11 opens the update download with msg.
 */
package app.callback

import app.common.AppLog
import app.common.AppNavigator
import app.common.ToastUtils
import app.common.UpdateNavigator
import app.config.AppPreferences
import app.model.MessageResponse
import io.reactivex.Observer as ResultObserver

abstract class MessageResultCallback<T : MessageResponse<*>> : ResultObserver<T> {
    override fun onNext(response: T) {
        AppLog.logWithTag("errTag", "callResult" + response.result)
        AppLog.logWithTag("errTag", "callMsg" + response.msg)
        if (response.result == 1) {
            onSuccess(response)
        } else if (response.result == 10) {
            showError("")
            // When no session is logged in, result 10 ends after the empty showError and msg is
            // not shown.
            if (AppPreferences.isLoggedIn) {
                ToastUtils.show(response.msg)
                AppNavigator.restartToLogin()
            }
        } else if (response.result == 11) {
            showError("")
            UpdateNavigator.openUpdateDownload(response.msg)
        } else {
            showError(response.msg)
        }
    }

    override fun onError(e: Throwable) {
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
