/*
 * Lists projects, each row showing a title above a wrapping grid of logos served by a nested
 * LogoAdapter. Each holder builds the nested list once in init, and bindData then swaps in the
 * project's name and logo data. onItemBound gives the nested adapter a click listener that
 * forwards the outer bindPosition to this adapter's itemClickListener. A tap on any logo therefore
 * reports the project row, not the logo.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.item_select_child.*
import project.model.ProjectCatalog
import app.common.AppLog

class SelectChildAdapter : BaseRecAdapter<ProjectCatalog.Project>() {

    override fun onItemBound(
        viewHolder: BaseRecHolder<ProjectCatalog.Project>,
        bindPosition: Int
    ) {
        super.onItemBound(viewHolder, bindPosition)
        if (viewHolder is SelectChildHolder) {
            // A fresh listener is set on each bind, so the captured bindPosition belongs to the
            // project the holder is showing now. The logo's own position argument is not passed
            // on.
            viewHolder.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    AppLog.logWithTag("selectTag", "viewHolder-position:$bindPosition")
                    itemClickListener?.onItemClick(bindPosition)
                }
            })
        }
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<ProjectCatalog.Project> {
        return SelectChildHolder(inflateView(R.layout.item_select_child, viewGroup))
    }

    class SelectChildHolder(containerView: View) :
        BaseRecHolder<ProjectCatalog.Project>(containerView) {

        private var logoAdapter: LogoAdapter? = null

        /**
         * The layout manager and LogoAdapter are created once per holder and reused across binds;
         * later binds only change the nested adapter's data.
         */
        init {
            // ROW with WRAP lays the logos out left to right and starts a new line when the width
            // runs out. FLEX_START aligns the items of each line to its start edge.
            val flexboxLayoutManager = FlexboxLayoutManager(context).apply {
                // 设置主轴排列方式
                flexDirection = FlexDirection.ROW
                // 设置是否换行
                flexWrap = FlexWrap.WRAP
                // 设置子元素在侧轴垂直对齐方式
                alignItems = AlignItems.FLEX_START
            }
            rec_logo?.setHasFixedSize(true)
            rec_logo.layoutManager = flexboxLayoutManager
            logoAdapter = LogoAdapter()
            rec_logo.adapter = logoAdapter
        }

        override fun bindData(data: ProjectCatalog.Project, position: Int) {
            if (data.projectName.isNullOrEmpty()) {
                tv_title?.text = "- -"
            } else {
                tv_title?.text = data.projectName
            }
            renderLogos(data.projectLogo)
        }

        private fun renderLogos(lists: List<ProjectCatalog.Logo>?) {
            // An empty or null list only hides the nested list; the LogoAdapter keeps its previous
            // logos until a later bind calls setData.
            if (lists.isNullOrEmpty()) {
                rec_logo.visibility = View.GONE
                return
            }
            rec_logo.visibility = View.VISIBLE
            logoAdapter?.setData(lists)
        }

        fun setItemClickListener(onItemClickListener: OnItemClickListener) {
            logoAdapter?.setOnItemClickListener(onItemClickListener)
        }
    }
}
