/*
 * Observer base for DataResponse streams that logs result, msg and the payload serialized by
 * JsonHelper before routing. Result 1 reaches onSuccess. Results 10 and 11 first call handleResult
 * with an empty message, then 10 toasts msg and 11 opens the update download. Every other result
 * passes its msg to handleResult, whose default forwards it to showError.
 */
package app.callback

import app.common.AppLog
import app.common.AppNavigator
import app.common.ToastUtils
import app.common.UpdateNavigator
import app.config.AppPreferences
import app.config.JsonHelper
import app.model.DataResponse
import io.reactivex.Observer as ResultObserver

abstract class LoggingResultCallback<T : DataResponse<*>> : ResultObserver<T> {

    // 结果码处理，默认转为错误提示
    open fun handleResult(result: Int, message: String?) {
        showError(message)
    }

    override fun onNext(response: T) {
        AppLog.logWithTag("errTag", "callResult" + response.result)
        AppLog.logWithTag("errTag", "callMsg" + response.msg)
        AppLog.logWithTag("errTag", "callMsg" + JsonHelper.getInstance().toJsonSafe(response.data))
        if (response.result == 1) {
            onSuccess(response)
        } else if (response.result == 10) {
            handleResult(response.result, "")
            ToastUtils.show(response.msg)
           // The toast shows for every result 10, but the restart to login happens only while
           // AppPreferences reports a logged-in session.
           if (AppPreferences.isLoggedIn){
               AppNavigator.restartToLogin()
           }
        } else if (response.result == 11) {
                handleResult(response.result, "")
                UpdateNavigator.openUpdateDownload(response.msg)
        } else {
            handleResult(response.result, response.msg)

        }
    }

    override fun onError(e: Throwable) {
        // The failure message is logged before mapping. toString turns a null message into the
        // text "null" rather than failing.
        AppLog.logWithTag("errTag", "e:" + e.message.toString())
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
