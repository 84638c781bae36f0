package app.remote

import io.reactivex.disposables.Disposable
import app.callback.MinimalResultCallback
import app.callback2.LoadCallback
import app.network.ApiClient
import app.model3.ApiResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginService {

    companion object {
        private var instance: LoginService? = null
            get() {
                // Created lazily on first read, so get() never returns null.
                if (field == null) {
                    field = LoginService()
                }

                return field
            }

        fun get(): LoginService {
            return instance!!
        }
    }
    fun login(loadListener: LoadCallback<String>?) {
        val grantType = "client_credentials"
        val clientId = "YOUR_CLIENT_ID"
        val secret = "YOUR_CLIENT_SECRET"
        val call = ApiClient.apiService
                .grantToken(grantType, clientId, secret)

        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MinimalResultCallback() {
                    // The listener is optional, and every callback is skipped when it is null.
                    override fun showError(message: String?) {
                        loadListener?.onError(message)
                    }

                    override fun onSuccess(response: ApiResponse<Any>?) {
                        // A null response is reported as an error with an empty message.
                        if (response == null) {
                            loadListener?.onError("")
                        } else {
                            // Code and message are joined by a space: code 200 with message "OK"
                            // gives "200 OK".
                            loadListener?.onSuccess("${response.code} ${response.message}")
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        loadListener?.onSubscribe(d)
                    }
                })
    }
}
