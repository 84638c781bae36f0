/*
 * Non-generic observer for SimpleResponse that routes by result: 1 goes to onSuccess and other
 * results go to showError. For 10 and 11, showError gets an empty string first. Result 10 then
 * toasts msg and restarts to login only when AppPreferences says the user is logged in, and 11
 * opens the update download with msg.
 */
package app.callback

import app.common.AppLog
import app.common.AppNavigator
import app.common.ToastUtils
import app.common.UpdateNavigator
import app.config.AppPreferences
import app.model.SimpleResponse
import io.reactivex.Observer as ResultObserver

abstract class NonGenericResultCallback : ResultObserver<SimpleResponse> {
    override fun onNext(response: SimpleResponse) {
        AppLog.logWithTag("errTag", "callResult" + response.result)
        AppLog.logWithTag("errTag", "callMsg" + response.msg)
        if (response.result == 1) {
            onSuccess(response)
        } else if (response.result == 10) {
            showError("")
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

    /**
     * Completion needs no action, because the outcome was already delivered through onNext or
     * onError.
     */
    override fun onComplete() {}

    /**
     * 成功回调
     */
    abstract fun onSuccess(response: SimpleResponse?)

    /**
     * 错误回调
     */
    abstract fun showError(message: String?)
}
