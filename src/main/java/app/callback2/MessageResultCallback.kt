/*
 * Success delivers nullable data together with a message; it also takes a subscription handle and
 * errors, and is contravariant in T.
 */
package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 结果回调接口（带消息）
 * @param T 返回的数据类型
 */
interface MessageResultCallback<in T> {
    fun onSubscribe(d: Disposable?)
    fun onSuccessWithMessage(data: T?, message: String?)
    fun onError(error: String?)
}
