/*
 * Sets a new password after a reset. Start puts a reset key and a mobile number in the intent, and
 * initListener reads them back. The number is shown on screen. A throttled tap on the confirm card
 * checks both password fields and sends the key and new password to the reset API. A loading
 * dialog covers the request, and on success the screen toasts the server message and closes.
 */
package com.lordator.red.trail.ui.login.activity

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.MessageResultCallback
import app.common.ActivityLauncher
import app.common.ToastUtils
import app.network.ApiClient
import app.network.DataRequester
import io.reactivex.disposables.Disposable
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

class SettingForgetPassActivity : BaseActivity() {

	companion object {
		/**
		 * Either value may be null. Each goes in as a string extra under the key that initListener
		 * reads.
		 */
		fun start(context: Context, resetKey: String?, mobile: String?) {
			ActivityLauncher.startActivity(context, SettingForgetPassActivity::class.java, *arrayOf(
				"RESET_KEY" to resetKey,
				"MOBILE" to mobile
			))
		}
	}

	private var resetKey: String? = null
	private var mobile: String? = null

	private val toolbar: Toolbar
		get() = findViewById(R.id.toolbar)
	private val tvUserMobile: TextView?
		get() = findViewById(R.id.tv_user_mobile)
	private val etPassword: EditText?
		get() = findViewById(R.id.et_password)
	private val etPasswordConfirm: EditText?
		get() = findViewById(R.id.et_password_confirm)
	private val cardConfirm: CardView?
		get() = findViewById(R.id.card_confirm)

	override fun useDarkStatusBarText(): Boolean = true

	override fun getLayoutId(): Int = R.layout.activity_setting_forget_pass

	override fun initListener() {
		// A missing extra leaves the field null, which reaches the reset request as is.
		resetKey = intent.getStringExtra("RESET_KEY")
		mobile = intent.getStringExtra("MOBILE")
	}

	override fun initData() {
		val view = cardConfirm
		if (view != null) {
			// Taps go through SettingForgetPassClickListener, which drops any tap within 300 ms of
			// the last accepted one before calling onConfirmClicked.
			view.setOnClickListener(SettingForgetPassClickListener(view, 300, this))
		}
	}

	override fun initView2() {
		setStatusBarColor(R.color.white)
		initView()
		fillMobile()
	}

	private fun initView() {
		initToolbar()
	}

	private fun fillMobile() {
		// When no number was passed, the layout's own text stays.
		if (!mobile.isNullOrEmpty()) {
			tvUserMobile?.text = mobile
		}
	}

	private fun initToolbar() {
		toolbar.setNavigationIcon(R.drawable.arrow_left)
		toolbar.title = ""
		setSupportActionBar(toolbar)
		toolbar.setNavigationOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				finish()
			}

		})
	}

	fun onConfirmClicked() {
		submitReset()
	}

	private fun submitReset() {
		// Both fields are trimmed first, so "  abc123 " counts as six characters. A missing view
		// gives an empty string, which then fails validation.
		val newPass = etPassword?.let { it.text.toString().trim() } ?: ""
		val confirmPass = etPasswordConfirm?.let { it.text.toString().trim() } ?: ""
		// The checks stop at the first failure, so only one toast shows. The order is new-password
		// length, then confirm length, then equality.
		if (!isValidPassword(newPass)) {
			ToastUtils.show("请输入6-16位新密码")
			return
		}
		if (!isValidPassword(confirmPass)) {
			ToastUtils.show("请输入6-16位确认密码")
			return
		}
		if (newPass != confirmPass) {
			ToastUtils.show("两次密码不一致")
			return
		}
		// Both onError and onSuccessWithMessage dismiss the dialog, so either outcome of the
		// request clears it.
		showLoadingDialog()
		DataRequester.getInstance().loadWithExtListener(
			ApiClient.apiService.resetPassword(resetKey, newPass),
			object : MessageResultCallback<Any> {
				override fun onError(errMsg: String?) {
					dismissLoadingDialog()
					ToastUtils.show(errMsg)
				}

				override fun onSubscribe(d: Disposable?) {
					addSubscription(d)
				}

				override fun onSuccessWithMessage(data: Any?, msg: String?) {
					dismissLoadingDialog()
					ToastUtils.show(msg)
					// The screen closes only on success. On error the user stays with the fields
					// still filled and can retry.
					finish()
				}
			}
		)
	}

	private fun isValidPassword(pass: String?): Boolean {
		// The length is taken after the caller's trim: 5 characters fails, 6 and 16 pass, and 17
		// fails.
		return !pass.isNullOrEmpty() && pass.length in 6..16
	}

}
