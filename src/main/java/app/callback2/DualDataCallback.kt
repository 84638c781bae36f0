package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 双数据回调接口
 * @param T 返回的数据类型
 * @param K 附加数据类型
 */
interface DualDataCallback<T, K> {
    fun onSubscribe(d: Disposable?)
    /**
     * Both the main data and the extra K data may be null.
     */
    fun onSuccessWithData(data: T?, resultData: K?)
    fun onError(error: String?)
}
