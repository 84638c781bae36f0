package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 数据查询回调
 * @param T 返回的数据类型
 */
interface DataCallback<T> {
    /**
     * The Disposable handle may be null; implementations must allow for that.
     */
    fun onSubscribe(d: Disposable?)
    fun onSuccess(data: T?)
    fun onError(error: String?)
}
