package com.lordator.red.trail.ui.settings.activity

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.MessageResultCallback
import app.callback2.throttleClick
import app.common.AppConstants
import app.common.ToastUtils
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import io.reactivex.disposables.Disposable

// UpdateUserPwdActivity：修改密码
// 旧密码 + 新密码 + 确认密码，校验后调用 User/SetPassword，成功提示服务端消息并关闭
class UpdateUserPwdActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_update_user_pwd

    override fun initView2() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        findViewById<TextView?>(R.id.tv_title)?.text = "修改密码"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<CardView?>(R.id.card_confirm)?.throttleClick { submitPassword() }
    }

    private fun inputOf(id: Int): String = findViewById<EditText?>(id)?.text?.toString()?.trim() ?: ""

    private fun submitPassword() {
        val oldPass = inputOf(R.id.et_old_password)
        val newPass = inputOf(R.id.et_password)
        val confirmPass = inputOf(R.id.et_password_confirm)
        if (oldPass.isEmpty()) {
            ToastUtils.show("请输入旧密码")
            return
        }
        // Same rule as the forgotten-password screen: 6 to 16 characters, both entries equal.
        if (newPass.length !in 6..16) {
            ToastUtils.show("请输入6-16位新密码")
            return
        }
        if (confirmPass.length !in 6..16) {
            ToastUtils.show("请输入6-16位确认密码")
            return
        }
        if (newPass != confirmPass) {
            ToastUtils.show("两次密码不一致")
            return
        }
        showLoadingDialog()
        DataRequester.instance.loadWithExtListener(
            ApiClient.apiService.setPassword(AppConstants.ProjectStore.loginInfo?.userId, newPass, oldPass),
            object : MessageResultCallback<String> {
                override fun onSubscribe(d: Disposable?) {
                    addSubscription(d)
                }

                override fun onSuccessWithMessage(data: String?, message: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(message)
                    finish()
                }

                override fun onError(error: String?) {
                    dismissLoadingDialog()
                    ToastUtils.show(error)
                }
            })
    }
}
