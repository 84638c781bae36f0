/*
 * A lazily created singleton on top of DataRequester that sends login, push-configuration and SMS
 * requests through ApiClient.apiService. Each request is handed to loadWithSimpleListener together
 * with a LoadCallback. login and sendVerificationCode check their input first and report problems
 * to the listener without sending anything. fetchUserInfo registers the stored push id for the
 * logged-in user and ignores the result.
 */
package app.login

import io.reactivex.disposables.Disposable
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.MediaTypeUtils
import app.config.AppPreferences
import app.network.ApiClient
import app.network.DataRequester
import app.project.model.UserProfile
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import java.util.Objects

/**
 * 登录管理器。
 * 负责登录、获取人员信息等操作。
 */
class LoginManager : DataRequester() {

    companion object {
        private var instance2: LoginManager? = null
            get() {
                AppLog.logWithTag("dbTag", "PatientMode:$field")
                if (field == null) {
                    instance2 = LoginManager()
                }
                return field
            }
            private set

        val instance: LoginManager
            get() = instance2!!
    }

    private fun loginByPhone(mobile: String, code: String, loadListener: LoadCallback<UserProfile>?) {
        val observable = ApiClient.apiService.checkSms(
            mobile,
            code,
            AppPreferences.pushId
        )
        loadWithSimpleListener(observable, loadListener)
    }

    private fun loginByAccount(userName: String, pwd: String, loadListener: LoadCallback<UserProfile>?) {
        val observable = ApiClient.apiService.login(
            userName,
            pwd,
            AppPreferences.pushId
        )
        loadWithSimpleListener(observable, loadListener)
    }

    /**
     * With accountFlag true, the two strings are a user name and password; with false, they are a
     * mobile number and SMS code, and the error message is chosen the same way.
     */
    fun login(userName: String?, pwd: String?, accountFlag: Boolean, loadListener: LoadCallback<UserProfile>?) {
        if (userName.isNullOrEmpty() || pwd.isNullOrEmpty()) {
            if (accountFlag) {
                loadListener?.onError(MyApp.getInstance().getString(R.string.account_or_password_canot_be_empty))
            } else {
                loadListener?.onError(MyApp.getInstance().getString(R.string.phone_number_or_code_canot_be_empty))
            }
            return
        }
        if (accountFlag) {
            loginByAccount(userName, pwd, loadListener)
        } else {
            loginByPhone(userName, pwd, loadListener)
        }
    }

    fun fetchUserInfo() {
        val pushId = AppPreferences.pushId
        val loginInfo = AppConstants.ProjectStore.getLoginInfo()
        // Nothing is sent without a push id or login info; getLoginInfo may itself redirect to
        // login when the stored user info fails to parse.
        if (pushId.isNullOrEmpty() || loginInfo == null) {
            return
        }
        // The logged-in user's id and the push id are sent to setPushConfig.
        val observable = ApiClient.apiService.setPushConfig(
            loginInfo.userId,
            pushId
        )
        loadWithSimpleListener(observable, LoginCallback())
    }

    /**
     * fetchUserInfo 的回调，不处理结果
     */
    class LoginCallback : LoadCallback<Objects> {
        override fun onError(errorMessage: String?) {
        }

        override fun onSubscribe(disposable: Disposable?) {
        }

        override fun onSuccess(data: Objects?) {
        }
    }

    fun sendVerificationCode(mobile: String?, loadListener: LoadCallback<String>?) {
        if (mobile.isNullOrEmpty()) {
            loadListener?.onError(MyApp.getInstance().getString(R.string.no_phone_number))
            return
        }
        // An invalid number gets the same message as an empty one.
        if (!MediaTypeUtils.isPhoneNumber(mobile)) {
            loadListener?.onError(MyApp.getInstance().getString(R.string.no_phone_number))
            return
        }
        val observable = ApiClient.apiService.sendSms(mobile)
        loadWithSimpleListener(observable, loadListener)
    }
}
