/*
 * Binds a PatientVisitDetail into a list row showing name, number and visit name, plus a nested
 * RecyclerView of the row's doubtImg entries. init creates the TaskChildAdapter once, so
 * setOnItemClickListener can pass the listener to it before or after any bind. Each bindData
 * either feeds doubtImg to that same adapter or hides the nested list.
 */
package com.lordator.red.trail.ui.task.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.task.adapter.TaskChildAdapter
import app.task.PatientVisitDetail

class TaskListHolder(containerView: View) : BaseRecHolder<PatientVisitDetail>(containerView) {
    /**
     * It is reused for every bind, so the listener set on it stays in place across rebinds.
     */
    private var childAdapter: TaskChildAdapter? = null

    init {
        containerView.findViewById<RecyclerView>(R.id.rec_child).apply {
            layoutManager = LinearLayoutManager(this@TaskListHolder.context)
            childAdapter = TaskChildAdapter()
            adapter = childAdapter
        }
    }

    fun setOnItemClickListener(onItemClickListener: BaseRecAdapter.OnItemClickListener) {
        childAdapter?.itemClickListener = onItemClickListener
    }


    /**
     * An empty name, number or visit name clears the text from the previous bind.
     */
    override fun bindData(data: PatientVisitDetail, position: Int) {
        if (!data.patientName.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_name).text = data.patientName
        } else {
            containerView.findViewById<TextView>(R.id.tv_name).text = ""
        }
        if (!data.patientNumber.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_number).text = data.patientNumber
        } else {
            containerView.findViewById<TextView>(R.id.tv_number).text = ""
        }

        if (!data.vistName.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_type).text = data.vistName
        } else {
            containerView.findViewById<TextView>(R.id.tv_type).text = ""
        }

        // An empty doubtImg only hides the nested list. The adapter keeps the previous row's data
        // until a non-empty list is set again.
        if (!data.doubtImg.isNullOrEmpty()) {
            containerView.findViewById<RecyclerView>(R.id.rec_child).visibility = View.VISIBLE
            childAdapter?.setData(data.doubtImg)
        } else {
            containerView.findViewById<RecyclerView>(R.id.rec_child).visibility = View.GONE
        }

    }
}
