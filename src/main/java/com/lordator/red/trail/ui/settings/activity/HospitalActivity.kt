package com.lordator.red.trail.ui.settings.activity

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConstants
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.settings.adapter.HospitalAdapter

// HospitalActivity：切换医院
// 列出当前项目的 hospitalDDL；点选的医院排到第一位并保存项目（我的账号页显示第一家医院），然后关闭
class HospitalActivity : BaseActivity() {

    private val adapter = HospitalAdapter()

    override fun getLayoutId(): Int = R.layout.activity_hospital

    override fun initView2() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ac_default_back)
        toolbar.title = ""
        findViewById<TextView?>(R.id.tv_title)?.text = "切换医院"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rec_hospital).apply {
            layoutManager = LinearLayoutManager(this@HospitalActivity)
            adapter = this@HospitalActivity.adapter
        }
    }

    override fun initListener() {
        adapter.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectHospital(position)
            }
        })
    }

    override fun initData() {
        adapter.setData(AppConstants.ProjectStore.project?.hospitalDDL?.filterNotNull()?.toMutableList())
    }

    private fun selectHospital(position: Int) {
        val project = AppConstants.ProjectStore.project ?: return
        val hospital = adapter.getItemAt(position) ?: return
        val list = project.hospitalDDL?.filterNotNull()?.toMutableList() ?: return
        list.remove(hospital)
        list.add(0, hospital)
        project.hospitalDDL = list
        AppConstants.ProjectStore.setProject(project)
        finish()
    }
}
