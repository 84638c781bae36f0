/*
 * Drives a screen that checks account, phone and SMS code before moving on to
 * SettingForgetPassActivity. initData wires the send-code text and the next card to debounced
 * listeners, which call back into requestSmsCode and onNextClicked. A successful code request
 * starts a 60-second countdown that disables the send-code text. Verification runs local checks
 * first, then calls checkResetKeySms and passes the returned reset key and the entered phone
 * onward, finishing this screen. Network results arrive through LoadCallback, whose onSubscribe
 * hands each Disposable to addSubscription. The countdown runs on a main-looper Handler whose
 * pending posts are cleared in onDestroy.
 */
package com.lordator.red.trail.ui.login.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.LoadCallback
import app.common.DensityUtils
import app.common.ToastUtils
import app.login.LoginManager
import app.network.ApiClient
import app.network.DataRequester
import app.project.model.ResetKeyInfo
import io.reactivex.disposables.Disposable
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.activity.BaseActivity

class ForgetPassWordActivity : BaseActivity() {
    /**
     * Seconds left on the countdown; each tick decrements it first, and it goes back to 60 only
     * when it reaches 0.
     */
    private var countdown = 60
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posts itself every second: from 60 it shows 59s, 58s and so on, and at 0 the 0s text is
     * replaced at once by the get_verification_code label, so there are 60 ticks in all.
     */
    private val countdownRunnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            countdown--
            findViewById<TextView>(ViewIds.tv_send_code)?.text = "${countdown}s"

            if (countdown == 0) {
                // 恢复按钮
                findViewById<TextView>(ViewIds.tv_send_code)?.setTextColor(Color.parseColor("#4ABCBF"))
                findViewById<TextView>(ViewIds.tv_send_code)?.isClickable = true
                findViewById<TextView>(ViewIds.tv_send_code)?.text = getString(R.string.get_verification_code)
                // Reset here because startCountdown never sets this field, so the next run again
                // starts from 60.
                countdown = 60
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pass_word
    }
    override fun isEdgeToEdge(): Boolean {
        return true
    }


    override fun initView2() {
        //    沉浸式状态栏
        setStatusBarColor(R.color.white)
        initView()
    }

    private fun initView() {
        initToolbar()
    }

    /**
     * Both listeners use 300 ms; their casts need the send-code view to be a TextView and the card
     * to be a CardView.
     */
    override fun initData() {
        findViewById<TextView>(ViewIds.tv_send_code)?.let { view ->
            view.setOnClickListener(
                DebouncedSendCodeClickListener(
                    view,
                    300,
                    this
                )
            )
        }
        findViewById<CardView>(ViewIds.card_after)?.let { view ->
            view.setOnClickListener(
                DebouncedNextClickListener(
                    view,
                    300,
                    this
                )
            )
        }

    }

    /**
     * Sends the trimmed phone number; LoginManager refuses an empty or malformed one with
     * no_phone_number. If the field is missing, an empty string is passed.
     */
    internal fun requestSmsCode() {
        showLoadingDialog()
        val phone = if (findViewById<EditText>(ViewIds.et_phone) == null) {
            ""
        } else {
            findViewById<EditText>(ViewIds.et_phone).text.toString().trim()
        }

        LoginManager.instance.sendVerificationCode(
            phone,
            object : LoadCallback<String> {
                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    addSubscription(subscription)
                }

                override fun onSuccess(data: String?) {
                    dismissLoadingDialog()
                    // The countdown starts only after success; on error the send-code text stays
                    // clickable for another try.
                    startCountdown()
                }
            }
        )
    }

    internal fun onNextClicked() {
        verifyAndNext()
    }

    /**
     * This screen finishes after launching the next one, so going back skips it.
     */
    internal fun goToSettingPass(resetKey: String?, mobile: String?) {
        SettingForgetPassActivity.start(this, resetKey, mobile)
        finish()
    }

    private fun verifyAndNext() {
        val account =
            if (findViewById<EditText>(ViewIds.et_user) == null) "" else findViewById<EditText>(
                ViewIds.et_user
            ).text.toString().trim()
        val phone =
            if (findViewById<EditText>(ViewIds.et_phone) == null) "" else findViewById<EditText>(
                ViewIds.et_phone
            ).text.toString().trim()
        val code =
            if (findViewById<EditText>(ViewIds.ed_code) == null) "" else findViewById<EditText>(
                ViewIds.ed_code
            ).text.toString().trim()

        // Checks run in this order and stop at the first failure, so only one toast shows and no
        // request is sent unless all four pass.
        if (account.isEmpty()) {
            ToastUtils.show("账号不能为空")
            return
        }

        if (phone.isEmpty()) {
            ToastUtils.show( getString(R.string.no_phone_number))
            return
        }

        if (!DensityUtils.isValidPhone(phone)) {
            ToastUtils.show(getString(R.string.phone_number_format_error))
            return
        }

        if (code.isEmpty()) {
            ToastUtils.show("验证码不能为空")
            return
        }

        showLoadingDialog()

        // The loading dialog shown above is dismissed on both the error and the success path.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.getInstance().getApiService().checkResetKeySms(account, phone, code),
            object : LoadCallback<ResetKeyInfo> {
                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    addSubscription(subscription)
                }

                override fun onSuccess(data: ResetKeyInfo?) {
                    dismissLoadingDialog()
                    // The phone passed on is the one typed here, not one from the response;
                    // resetKey is null when data is null.
                    goToSettingPass(data?.resetKey, phone)
                }
            }
        )
    }

    private fun initToolbar() {
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.arrow_left)
        findViewById<Toolbar>(ViewIds.toolbar).title = ""
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun startCountdown() {
        // Blocks clicks while counting so a second request cannot start a second overlapping
        // countdown.
        findViewById<TextView>(ViewIds.tv_send_code)?.isClickable = false
        findViewById<TextView>(ViewIds.tv_send_code).setTextColor(Color.parseColor("#C1C1C1"))
        findViewById<TextView>(ViewIds.tv_send_code)?.text = "60s"

        // 每隔 1 秒执行一次倒计时
        handler.postDelayed(countdownRunnable, 1000)
    }

    // 注意：在 Activity 或 Fragment 销毁时，取消 Handler 回调
    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending post, so countdownRunnable cannot update views after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
