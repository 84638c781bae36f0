/*
 * Runs the login screen, where a user signs in with an account and password or with a phone number
 * and a verification code, or gets in again through a biometric prompt or a face scan. Manual
 * login goes through LoginManager.login, then saveLoginAndEnter stores the profile in
 * AppPreferences and ProjectStore, and selectProject then picks the next screen. The passwordMode
 * flag decides both the field setup and the kind of login request. The countdown state is driven
 * by a main-looper Handler, and onDestroy clears that Handler.
 */
package com.lordator.red.trail.ui.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.common.AppConstants
import app.common.AppLog
import app.common.ProvinceLoader
import app.common.ToastUtils
import app.config.AppPreferences
import app.config.JsonHelper
import app.dialog.AgreementDialog
import app.login.LoginManager
import app.project.model.AccountCredentials
import app.project.model.ProjectConfig
import app.project.model.UserProfile

import io.reactivex.disposables.Disposable

import app.network.ApiClient
import app.network.DataRequester
import app.callback2.CompletableCallback
import app.callback2.LoadCallback
import app.callback2.throttleClick

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.utils.BiometricUtils
import com.facepp.library.OpenglActivity
import com.facepp.library.data.XmlConfig

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * True means account and password mode; false means phone and verification code mode. It is
     * flipped only by toggleLoginMode.
     */
    private var passwordMode: Boolean = true
    /**
     * Saved user name and password pairs from ProvinceLoader, used to fill in the password field
     * when the typed account matches one of them exactly.
     */
    private val accounts = mutableListOf<AccountCredentials>()
    /**
     * Seconds left before the send-code button works again. The task sets it back to 60 when it
     * reaches zero, so the next countdown starts full.
     */
    private var countdown = 60
    private val handler = Handler(Looper.getMainLooper())
    private val countdownTask = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Ticks go 60→59 on the first run, which shows "59s". After 60 runs it reaches 0, and
            // the "0s" text is at once replaced by the normal label.
            countdown--
            tv_send_code?.text = "$countdown" + "s"
            if (countdown == 0) {
                tv_send_code?.setTextColor(Color.parseColor("#4ABCBF"))
                tv_send_code?.isClickable = true
                tv_send_code?.text = getString(R.string.get_verification_code)
                // Nothing is posted again on this branch, so the loop ends here until
                // startCountdown posts the task again.
                countdown = 60
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    /**
     * Builds the fields for the current mode before restoreSavedLogin writes the saved login name
     * into them. The agreement check runs last.
     */
    override fun initView2() {
        setStatusBarColor(R.color.white)
        initView()
        restoreSavedLogin()
        checkPrivacyAgreement()
    }

    override fun initData() {
        // Each button sends its clicks through throttleClick to this activity's onClick.
        btn_login?.throttleClick(this)
        tv_forget_pass?.throttleClick(this)
        tv_kjdl?.throttleClick(this)
        tv_send_code?.throttleClick(this)
        tv_zwdl?.throttleClick(this)
        tv_phone_number?.throttleClick(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            com.lordator.anesthesia.R.id.btn_login -> login()
            com.lordator.anesthesia.R.id.tv_forget_pass -> startActivity(Intent(this, ForgetPassWordActivity::class.java))
            // This label switches between the two login modes and does not start a login itself.
            com.lordator.anesthesia.R.id.tv_phone_number -> toggleLoginMode()
            com.lordator.anesthesia.R.id.tv_send_code -> sendVerificationCode()
            com.lordator.anesthesia.R.id.tv_zwdl -> biometricLogin()
            com.lordator.anesthesia.R.id.tv_kjdl -> scanFace()
        }
    }

    private fun toggleLoginMode() {
        passwordMode = !passwordMode
        updateLoginViews()
    }

    private fun initView() {
        updateLoginViews()
        loadProvinces()
    }

    private fun restoreSavedLogin() {
        fillSavedAccount()
    }

    /**
     * Locks the send-code label while showing "60s" itself. The first tick, one second later, then
     * shows 59.
     */
    @SuppressLint("SetTextI18n")
    private fun startCountdown() {
        tv_send_code?.isClickable = false
        tv_send_code.setTextColor(Color.parseColor("#C1C1C1"))
        tv_send_code?.text = "60s"
        handler.postDelayed(countdownTask, 1000L)
    }

    private fun updateLoginViews() {
        if (passwordMode) {
            tv_title.text = "账号登录"
            tv_send_code.visibility = View.GONE
            tv_phone_number.text = getString(R.string.login_by_phone_number)
            et_pwd.hint = getString(R.string.input_password)
            et_username.hint = getString(R.string.input_account)
            // Password mode hides the typed characters. Phone mode below uses TYPE_CLASS_NUMBER
            // for both fields, and the autofill watcher uses that value to know it is in phone
            // mode.
            et_pwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            et_username.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            tv_title.text = "手机验证码登录"
            tv_send_code.visibility = View.VISIBLE
            tv_phone_number.setText(R.string.login_by_user_name)
            et_pwd.hint = getString(R.string.input_verification_code)
            et_username.hint = getString(R.string.input_phone_number)
            et_pwd.inputType = InputType.TYPE_CLASS_NUMBER
            et_username.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    private fun checkPrivacyAgreement(){
        // The dialog is shown only when isFirstApp is false. Back and outside touches cannot
        // dismiss it.
        if (!AppPreferences.isFirstApp){
            val agreementDialog = AgreementDialog(this)
            agreementDialog.setCanceledOnTouchOutside(false)
            agreementDialog.setCancelable(false)
            agreementDialog.show()
        }
    }

    private fun login() {
        hideKeyboard()
        showLoadingDialog()
        // toString never returns null here, so both values are at least empty strings, trimmed of
        // surrounding spaces.
        val account: String? = et_username?.text.toString().trim()
        val pwd: String? = et_pwd?.text.toString().trim()
        btn_login?.setText(R.string.login_ing)
        // passwordMode is sent with the two fields so one call covers both password login and code
        // login.
        LoginManager.instance.login(account, pwd, passwordMode, object : LoadCallback<UserProfile> {
            override fun onSubscribe(disposable: Disposable?) {
                addSubscription(disposable)
            }

            override fun onSuccess(data: UserProfile?) {
                // A success with no profile is handled like an error: the button label is restored
                // and a fixed failure message is shown.
                if (data == null) {
                    resetLoginAndShowError("登录失败")
                    return
                }
                saveLoginAndEnter(data)
            }

            override fun onError(msg: String?) {
                resetLoginAndShowError(msg)
            }

        })
    }

    /**
     * Shared failure path: it undoes the "logging in" label and the loading dialog that login set
     * up.
     */
    private fun resetLoginAndShowError(error: String?) {
        btn_login?.setText(R.string.login)
        dismissLoadingDialog()
        ToastUtils.show(error)
    }

    /**
     * Used by both manual login and biometric unlock. setLoginInfo must run before selectProject,
     * because selectProject returns silently when ProjectStore.loginInfo is null.
     */
    private fun saveLoginAndEnter(data: UserProfile) {
        AppPreferences.userInfo = JsonHelper.getInstance().toJsonSafe(data)
        AppPreferences.isLoggedIn = true
        AppPreferences.setAutomaticLogin()
        AppConstants.ProjectStore.setLoginInfo(data)
        LoginManager.instance.fetchUserInfo()
        btn_login?.setText(R.string.login)
        dismissLoadingDialog()
        selectProject()
    }

    /**
     * 加载省数据，获取用户名
     */
    private fun loadProvinces() {
        // Clearing first keeps repeated loads from adding duplicate entries.
        accounts.clear()
        lifecycleScope.launch {
            // The file is read on the IO dispatcher. The rest of the coroutine runs on
            // lifecycleScope's main thread, so views are touched safely.
            val provincesJson = withContext(Dispatchers.IO) {
                ProvinceLoader.loadProvinces(baseContext)
            }
            AppLog.logWithTag("loginProvincesTag", "provincesJson:$provincesJson")
            provincesJson?.let {
                accounts.addAll(it)
            }
            AppLog.logWithTag("loginProvincesTag", "accountMap:${accounts.isEmpty()}")
            // The watcher is added only when there are saved accounts to match against.
            if (accounts.isNotEmpty()) {
                et_username.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // In phone mode the second field takes a verification code, so no saved
                        // password is filled in.
                        if (et_pwd.inputType == InputType.TYPE_CLASS_NUMBER) return
                        if (s != null) {
                            val input = s.toString()
                            // Only exact, non-empty matches count. For example, typing "abc" with
                            // a saved entry ("abc", "p1") sets the password field to "p1". A null
                            // saved password becomes an empty string.
                            val accountList = accounts.filter {
                                input.isNotEmpty() && !it.userName.isNullOrEmpty() && it.userName == input
                            }
                            if (accountList.isNullOrEmpty()) return
                            et_pwd.setText(accountList[0].password?:"")
                        }
                    }

                })
            }
        }
    }

    /**
     * 选择项目
     */
    private fun selectProject() {
        // Without login info there is nothing to choose from, so it returns with no message.
        val loginUserInfo = AppConstants.ProjectStore.loginInfo?:return
        val projectList: List<ProjectConfig>? = loginUserInfo.project
        if (projectList == null || projectList.isEmpty()) {
            ToastUtils.show("项目列表为空")
            return
        }
        //只有一个项目，默认选择
        if (projectList.size == 1) {
            val project = projectList[0]
            AppConstants.ProjectStore.setProject(project)
            AppPreferences.setUpdateUserTime()
            val projectType = project.projectType
            // Projects of type 4 need a user token from syncUserData before MainActivity opens.
            // Other types go there straight away.
            if (projectType == 4) {
                syncUserData()
            } else {
                goToMainActivity()
            }
        } else {
            //选择项目
            startActivity(Intent(this, SelectProjectActivity::class.java).putExtra("isLogin", true))
            // Finishing removes the login screen from the back stack, so SelectProjectActivity,
            // opened with isLogin set, takes over.
            finish()
        }
    }

    private fun sendVerificationCode() {
        showLoadingDialog()
        // The phone number is taken from the same field that holds the account in password mode.
        val phone: String = et_username?.text.toString().trim()
        LoginManager.instance.sendVerificationCode(phone, object : LoadCallback<String> {
            override fun onSubscribe(disposable: Disposable?) {
                addSubscription(disposable)
            }

            override fun onSuccess(data: String?) {
                dismissLoadingDialog()
                // The countdown starts only after a successful send. On error the label stays
                // clickable so the user can retry.
                startCountdown()
            }

            override fun onError(msg: String?) {
                dismissLoadingDialog()
                ToastUtils.show(msg)
            }

        })
    }

    private fun syncUserData() {
        showLoadingDialog()
        // Requests a token using the stored user id and the project id that selectProject just
        // set.
        DataRequester.instance
                .loadOtherData(ApiClient.apiService
                        .getUserToken(AppConstants.ProjectStore.loginInfo?.userId, AppConstants.ProjectStore.project?.id), object : LoadCallback<String> {
                    override fun onSubscribe(disposable: Disposable?) {
                        addSubscription(disposable)
                    }

                    override fun onSuccess(data: String?) {
                        dismissLoadingDialog()
                        // An empty token leaves any earlier stored token in place, and
                        // MainActivity still opens.
                        if (!data.isNullOrEmpty()) {
                            AppPreferences.loginToken = data
                        }
                        goToMainActivity()
                    }

                    override fun onError(msg: String?) {
                        dismissLoadingDialog()
                        ToastUtils.show(msg)
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful face scan opens MainActivity directly, skipping saveLoginAndEnter and
        // project selection.
        if (requestCode == REQUEST_FACE && resultCode == RESULT_OK) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * 自动填充账号
     */
    private fun fillSavedAccount() {
        val loginUserInfo = AppConstants.ProjectStore.loginInfo
        // With no stored login there is nothing to prefill or unlock.
        loginUserInfo?: return
        if (!loginUserInfo.loginName.isNullOrEmpty()) {
            et_username.setText(loginUserInfo.loginName)
        }
        // Automatic biometric unlock needs both the global flag and the user's biometric setting.
        if (AppConstants.flag && AppPreferences.isBiometricEnabled()) {
            biometricUnlock()
        }
    }

    /**
     * 生物解锁登录（指纹）
     */
    private fun biometricUnlock() {
        val canBiometric = BiometricUtils.canUseBiometric(this)
        AppLog.logWithTag("biometricTag", "canBiometric:$canBiometric")
        if (!canBiometric) {
            ToastUtils.show("该手机没有可用指纹信息")
            return
        }
        // The stored profile is read again when the prompt completes, in case it was cleared while
        // the prompt was open.
        BiometricUtils.openCanBiometric(this, object : CompletableCallback {
            override fun onError(msg: String?) {
                ToastUtils.show(msg)
            }

            override fun onComplete() {
                val userInfo = AppConstants.ProjectStore.loginInfo
                if (userInfo == null) {
                    ToastUtils.show(getString(R.string.login_out_reset))
                    return
                }
                ToastUtils.show(getString(R.string.unlock_successful))
                // No network login happens here: the stored profile is saved again and project
                // selection follows as after a password login.
                saveLoginAndEnter(userInfo)
            }

        })
    }

    /**
     * 生物登录（指纹登录）
     */
    private fun biometricLogin() {
        // The manual button checks for a stored profile before any prompt and shows its own
        // message when none exists.
        val userInfo = AppConstants.ProjectStore.loginInfo
        AppLog.logWithTag("biometricTag", "userInfo:$userInfo")
        if (userInfo == null) {
            ToastUtils.show(getString(R.string.no_user_infor))
            return
        }
        biometricUnlock()
    }

    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    private fun scanFace() {
        val xmlConfig = XmlConfig(this)
        // The user id is read with an empty default, so a device with no enrolled face gets the
        // no-face toast.
        val userId = xmlConfig["userid", ""]
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, R.string.no_face, Toast.LENGTH_SHORT).show()
            return
        }
        // The HashMap goes into the Intent as a Serializable extra next to the other scan options.
        val resolution = HashMap<String, Int>()
        resolution["width"] = 1080
        resolution["height"] = 1920
        startActivityForResult(Intent(this, OpenglActivity::class.java)
                .putExtra("isStartRecorder", false)
                .putExtra("is3DPose", false)
                .putExtra("isdebug", false)
                .putExtra("ROIDetect", false)
                .putExtra("is106Points", false)
                .putExtra("isBackCamera", false)
                .putExtra("faceSize", 200)
                .putExtra("interval", 100)
                .putExtra("resolution", resolution)
                .putExtra("isFaceProperty", false)
                .putExtra("isOneFaceTrackig", false)
                .putExtra("userid", userId)
                .putExtra("trackModel", ""), REQUEST_FACE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending countdownTask so it cannot run on views after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Links the face-scan request in scanFace to its result check in onActivityResult.
         */
        const val REQUEST_FACE = 100
    }

}
