/*
 * Wraps the caller's config callback for the request layer. On a non-null config it stores the
 * result in AppConstants.ConfigStore and then forwards it. A null config becomes an error that
 * uses a string resource. If the wrapped callback is null, every event is dropped after the store
 * step.
 */
package app.config

import io.reactivex.disposables.Disposable
import app.callback2.LoadCallback
import app.common.AppConstants
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import medical.visit.model.AppConfig

/**
 * 配置加载回调
 */
class ConfigLoadCallback(private val callback: LoadCallback<AppConfig>?) : LoadCallback<AppConfig?>  {

    override fun onSuccess(data: AppConfig?) {
        if (null == data) {
            callback?.onError(MyApp.getApplication().getString(R.string.pull_config_failed))
            return
        }

        AppConstants.ConfigStore.setConfig(data)

        callback?.onSuccess(data)
    }

    override fun onSubscribe(d: Disposable?) {
        callback?.onSubscribe(d)
    }

    override fun onError(message: String?) {
        callback?.onError(message)
    }

}
