package com.lordator.red.trail.ui.settings.activity

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.common.DensityUtils
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

// AboutActivity：关于页，显示应用名称与版本号
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView2() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        findViewById<TextView?>(R.id.tv_title)?.text = "关于"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView?>(R.id.tv_app_name)?.text = getString(R.string.app_name)
        findViewById<TextView?>(R.id.tv_version)?.text = "V" + DensityUtils.getVersionName()
    }
}
