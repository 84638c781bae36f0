/*
 * Runs RxJava observables that carry response wrappers and hands their results to caller-supplied
 * callbacks. Every load method except loadDataItems first checks the network. If it is down, the
 * method reports the app's intent_err string through the listener and returns without subscribing.
 * Otherwise it subscribes with work on the IO scheduler and delivery on the Android main thread.
 * It passes the Disposable to the listener so the caller can cancel. The base callback classes
 * decide what counts as success or failure; the overrides here only forward the data, messages or
 * codes they receive.
 */
package app.network

import app.callback.CodeResultCallback
import app.callback.LoggingResultCallback
import app.callback.BaseResultCallback
import app.callback.PlainResultCallback
import app.callback2.DataCallback
import app.callback2.DualDataCallback
import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.callback2.ResultCallback
import app.common.AppLog
import app.common.NetworkUtils
import app.model.BaseResponse
import app.model.DualResponse
import app.model.ItemsResponse
import app.model.ListResponse
import app.model.PagedResponse
import app.model.SingleResponse
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The class is open, and the companion creates one shared instance eagerly when the class loads.
 */
open class DataRequester {
    companion object {
        /**
         * The one shared requester, created with the class; reached as instance or getInstance().
         */
        @JvmField
        val instance = DataRequester()

        fun getInstance() = instance
    }

    /**
     * Reports both offline state and results through a status-style listener. Offline yields
     * onCodeResult(0, intent_err). Success passes response.data, which is null if the response
     * itself is null.
     */
    fun <T> loadWithStatusListener(
        baseData: Observable<BaseResponse<T>>,
        loadListener: ResultCallback<T>?
    ) {
        // When offline, the observable is never subscribed, so the listener gets no onSubscribe
        // call and no Disposable.
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onCodeResult(0, MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) lets
        // callbacks touch the UI. unsubscribeOn(io) makes disposal run on IO as well. Every chain
        // in this class uses this same scheduling.
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingResultCallback<BaseResponse<T>>() {
                // This is left empty, so anything LoggingResultCallback sends to showError is
                // dropped. Only what it passes to handleResult reaches the listener.
                override fun showError(message: String?) {
                }

                override fun handleResult(result: Int, message: String?) {
                    loadListener?.onCodeResult(result, message)
                }

                override fun onSuccess(response: BaseResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                // The caller receives the Disposable to cancel the request; this class keeps no
                // reference to it.
                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Both the offline case and base-class errors arrive as onError(message). Success delivers
     * response.data.
     */
    fun <T : Any> loadWithSimpleListener(
        baseData: Observable<BaseResponse<T>>,
        loadListener: LoadCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingResultCallback<BaseResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: BaseResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Same flow as loadWithSimpleListener, but success also passes the wrapper's message alongside
     * its data.
     */
    fun <T : Any> loadWithExtListener(
        baseData: Observable<BaseResponse<T>>,
        loadListener: MessageResultCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingResultCallback<BaseResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: BaseResponse<T>?) {
                    loadListener?.onSuccessWithMessage(response?.data, response?.message)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * For wrappers with two payloads, success delivers data and extra together. Either can be null
     * when the response is null.
     */
    fun <T : Any, K : Any> loadPaged(
        baseData: Observable<DualResponse<T, K>>,
        loadListener: DualDataCallback<T, K>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : LoggingResultCallback<DualResponse<T, K>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: DualResponse<T, K>?) {
                    loadListener?.onSuccessWithData(response?.data, response?.extra)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Uses CodeResultCallback as the base, so that class decides which ListResponse counts as an
     * error. T has no non-null bound here.
     */
    fun <T> loadListData(
        baseData: Observable<ListResponse<T>>,
        loadListener: DataCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CodeResultCallback<ListResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: ListResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * The base class is fully qualified because app.callback2.MessageResultCallback is imported
     * under the same simple name.
     */
    fun <T> loadOtherData(
        baseData: Observable<PagedResponse<T>>,
        loadListener: LoadCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : app.callback.MessageResultCallback<PagedResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: PagedResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Takes an unwrapped observable, so no base class screens the result. A plain Observer
     * forwards each item as it arrives.
     */
    fun <T : Any> loadRawData(
        baseData: Observable<T>,
        loadListener: LoadCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }

                // Every emitted item is logged and forwarded as a success. An observable that
                // emits twice therefore calls onSuccess twice.
                override fun onNext(t: T) {
                    AppLog.logTaggedError("otherDataTag", "t:$t")
                    loadListener?.onSuccess(t)
                }

                override fun onError(e: Throwable) {
                    AppLog.logTaggedError("otherDataTag", "e:$e")
                    // The listener gets only e.message, which may be null, and never the Throwable
                    // itself.
                    loadListener?.onError(e.message)
                }

                // Completion is ignored, so the listener cannot tell a finished stream that
                // emitted nothing from one still running.
                override fun onComplete() {
                }

            })
    }

    /**
     * The status-style variant for SingleResponse. Results and codes come through handleResult
     * from BaseResultCallback.
     */
    fun <T : Any> loadSingleWithStatus(
        baseData: Observable<SingleResponse<T>>,
        loadListener: ResultCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onCodeResult(0, MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResultCallback<SingleResponse<T>>() {
                override fun handleResult(result: Int, message: String?) {
                    loadListener?.onCodeResult(result, message)
                }

                // This is empty, so errors that BaseResultCallback routes here never reach the
                // listener.
                override fun showError(message: String?) {
                }

                override fun onSuccess(response: SingleResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Same as loadSingleWithStatus, but errors go to onError and there is no code callback.
     */
    fun <T> loadSingleData(
        baseData: Observable<SingleResponse<T>>,
        loadListener: LoadCallback<T>?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadListener?.onError(MyApp.getApplication().getString(R.string.intent_err))
            return
        }
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseResultCallback<SingleResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: SingleResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }
            })
    }

    /**
     * Has no network check. When offline, the listener hears only what PlainResultCallback passes
     * to showError after the request fails.
     */
    fun <T> loadDataItems(
        baseData: Observable<ItemsResponse<T>>,
        loadListener: LoadCallback<T>?
    ) {
        baseData
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : PlainResultCallback<ItemsResponse<T>>() {
                override fun showError(message: String?) {
                    loadListener?.onError(message)
                }

                override fun onSuccess(response: ItemsResponse<T>?) {
                    loadListener?.onSuccess(response?.data)
                }

                override fun onSubscribe(d: Disposable) {
                    loadListener?.onSubscribe(d)
                }

            })
    }
}
