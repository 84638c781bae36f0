/*
 * Runs an API call on the main dispatcher and routes its outcome to a success or a failure
 * callback. launchOtherUI checks connectivity first, then launches the suspend block. A returned
 * ApiResponse goes to resultData, and thrown errors are turned into ApiException. resultData
 * treats code 1 as success and anything else as a failure carrying the response's code and msg.
 */
package app.download

import app.common.AppLog
import app.common.DensityUtils
import app.model3.ApiResponse
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

inline fun <T> CoroutineScope.launchOtherUI(
    crossinline  block: suspend () -> ApiResponse<T>, //请求体
    crossinline successBlock: (T) -> Unit, //成功回调
    crossinline failBlock:(ApiException) -> Unit //失败回调
) {
    // With no network the failure callback runs synchronously on the caller's thread, and no
    // coroutine is launched.
    if(!DensityUtils.isNetworkAvailable()){

        failBlock(
            ApiException(
                MyApp.application.getString(R.string.intent_err)
            )
        )
        return
    }

    launch(Dispatchers.Main) {
        // 使用 Result<T> 来捕获可能的异常
        runCatching {
            block() // 这里包裹可能出现异常的代码
        }.onSuccess {
            // 成功处理
            AppLog.logWithTag("errTag","it:$it")
            it.resultData({t -> successBlock(t)}, {e: ApiException -> failBlock(e)})
        }.onFailure {
            // 异常处理
            if (it is CancellationException) throw it
            AppLog.logWithTag("errTag","it:$it")
            // Cancellation was rethrown above; HTTP status errors keep their status code, and any
            // other failure gets the default code -1.
            if(it is HttpException){
                val code=it.code();
                failBlock(
                    ApiException(
                        code,
                        "服务器连接异常，请稍候重试"
                        )
                    )
            }else{
                failBlock(
                    ApiException(
                        "服务器连接异常，请稍候重试"
                    )
                )
            }
        }
    }

}

/**
 * 处理请求体结果返回
 */
inline fun <T> ApiResponse<T>.resultData(
    crossinline block: (T) -> Unit,
    crossinline failBlock: (ApiException) -> Unit
) {

    AppLog.logWithTag("launchTag", "code:$code,data:$data")
    // 1 表示请求成功，其余均视为失败
    when(code){
        1 -> {
            block(data as T)
        } else->{
        failBlock(ApiException(code,msg))
    }
    }
}
