package app.callback2

import io.reactivex.disposables.Disposable as c

/**
 * 数据查询回调
 * @param T 返回的数据类型
 */
interface DataCallback<T> {
    /**
     * The c handle may be null; implementations must allow for that.
     */
    fun onSubscribe(d: c?)
    fun onSuccess(data: T?)
    fun onError(error: String?)
}
