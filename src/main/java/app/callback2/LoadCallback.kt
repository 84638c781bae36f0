/*
 * Contravariant in T: receives a subscription handle, a nullable result, or an error message.
 */
package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 简单回调接口
 * @param T 返回的数据类型
 */
interface LoadCallback<in T> {
    fun onSubscribe(d: Disposable?)
    fun onSuccess(data: T?)
    fun onError(message: String?)
}
