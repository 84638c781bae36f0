/*
 * Shows approval items as child rows, each with a thumbnail, title, type label and remark.
 * createHolder inflates each row from one layout and bindData fills it. onItemBound then passes
 * the row position into setLineVisible, which shows or hides the row's divider line.
 */
package com.lordator.red.trail.ui.task.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.common.toThumbnailUrl
import app.model4.ApproveInfo

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide

/**
 * 任务列表数据adapter
 */
class TaskChildAdapter : BaseRecAdapter<ApproveInfo>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ApproveInfo> {
        return TaskChildHolder(inflateView(R.layout.item_task_list_child_view, viewGroup))
    }

    override fun onItemBound(
        viewHolder: BaseRecHolder<ApproveInfo>,
        position: Int
    ) {
        if (viewHolder is TaskChildHolder){
            viewHolder.setLineVisible(position != data?.size)
        }
    }
    class TaskChildHolder(containerView: View) : BaseRecHolder<ApproveInfo>(containerView) {

        @SuppressLint("SetTextI18n", "StringFormatInvalid")
        override fun bindData(data: ApproveInfo, position: Int) {
            // Glide loads the thumbnail URL that toThumbnailUrl builds from imgUrl, and shows
            // default_icon until the image is ready.
            Glide.with(context)
                .load(toThumbnailUrl(data.imgUrl))
                .placeholder(R.drawable.default_icon)
                .into(containerView.findViewById<ImageView>(R.id.ig_img))
            // A missing title shows "- -", but a missing type shows an empty string, so only the
            // title keeps visible placeholder text.
            if (!data.moduleName.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_title).text =
                    data.moduleName
            } else {
                containerView.findViewById<TextView>(R.id.tv_title).text = "- -"
            }
            if (!data.approveTypeStr.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_photo_type).text =
                    data.approveTypeStr
            } else {
                containerView.findViewById<TextView>(R.id.tv_photo_type).text = ""
            }
            // Both branches format through the child_remark string resource. When remark is null
            // or empty, "- -" fills the format argument, so the surrounding resource text is still
            // shown.
            if (!data.remark.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_explain).text =
                    String.format(context.getString(R.string.child_remark), data.remark)
            } else {
                containerView.findViewById<TextView>(R.id.tv_explain).text =
                    String.format(context.getString(R.string.child_remark), "- -")
            }
        }

        /**
         * The hidden state uses GONE rather than INVISIBLE, so a hidden divider takes no space in
         * the row.
         */
        fun setLineVisible(isShowLine:Boolean){
            if (isShowLine){
                containerView.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            }else{
                containerView.findViewById<View>(R.id.view_line).visibility = View.GONE
            }
        }
    }
}
