/*
 * There is no plain error method: non-success outcomes arrive as an integer code with a nullable
 * message, and T is contravariant.
 */
package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 带结果码的结果回调
 *
 * @param T 数据类型
 */
interface ResultCallback<in T> {
    fun onSubscribe(d: Disposable?)
    fun onSuccess(data: T?)
    fun onCodeResult(code: Int, msg: String?)
}
