package app.callback2

import io.reactivex.disposables.Disposable

/**
 * 添加OriginResultListener监听器
 * 用于传递解析后数据和原始数据
 */
interface OriginResultListener {
    fun onStart()
    /**
     * The Disposable handle may be null; implementations must allow for that.
     */
    fun onSubscribe(d: Disposable?)

    /**
     * 返回结果
     *
     * @param resultData       解析后的数据
     * @param resultOriginData 原始数据
     */
    fun onResult(resultData: String?, resultOriginData: String?)
}
