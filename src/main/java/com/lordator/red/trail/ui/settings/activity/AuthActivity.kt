package com.lordator.red.trail.ui.settings.activity

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.callback2.throttleClick
import app.common.AppConstants
import app.common.PermissionHelper
import app.common.ToastUtils
import com.facepp.library.OpenglActivity
import com.facepp.library.data.XmlConfig
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

// AuthActivity：人脸录入
// 通过 Face++ 采集当前用户的人脸，成功后把用户 id 记到 XmlConfig["userid"]，登录页的人脸登录以此为准
class AuthActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_auth

    override fun initView2() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        findViewById<TextView?>(R.id.tv_title)?.text = "人脸识别"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        showState()
    }

    override fun initData() {
        findViewById<CardView?>(R.id.card_auth)?.throttleClick { enrolFace() }
    }

    private fun showState() {
        val enrolled = !XmlConfig(this)["userid", ""].isNullOrEmpty()
        findViewById<TextView?>(R.id.tv_auth_state)?.text = if (enrolled) "已录入人脸" else "未录入人脸"
    }

    private fun enrolFace() {
        if (!PermissionHelper.instance.checkRequiredPermissions(this)) return
        val userId = AppConstants.ProjectStore.loginInfo?.userId
        if (userId.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.no_user_infor))
            return
        }
        startActivityForResult(
            Intent(this, OpenglActivity::class.java)
                .putExtra("isBackCamera", false)
                .putExtra("userid", userId),
            REQUEST_FACE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_FACE) return
        if (resultCode == RESULT_OK) {
            XmlConfig(this).put("userid", AppConstants.ProjectStore.loginInfo?.userId)
            ToastUtils.show("人脸录入成功")
        } else {
            ToastUtils.show("人脸录入失败")
        }
        showState()
    }

    companion object {
        const val REQUEST_FACE = 101
    }
}
