/*
 * Lists remark entries with author, role, date and text. A delete icon is shown on an entry only
 * when three things hold together: the list was loaded with isEdit true, edit mode is on, and the
 * logged-in user's id equals the entry's creator. setData stores the isEdit flag before passing
 * the list to the base adapter. setEditStatus switches edit mode and rebinds every row, so icons
 * appear or vanish together. A tap on an icon reports the row position through RemarkListener.
 */
package com.lordator.red.trail.ui.submit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

import app.common.AppConstants.ProjectStore
import app.callback2.throttleClick
import questionnaire.RemarkRecord.RemarkItem

class RemarkAdapter : BaseRecAdapter<RemarkItem>() {
    /**
     * Switched by setEditStatus.
     */
    private var isEditStatus = false
    /**
     * Set on each data load through setData.
     */
    private var isEdit = false

    fun interface RemarkListener {
        fun onDelete(position: Int)
    }

    fun setEditStatus(editStatus: Boolean) {
        isEditStatus = editStatus
        // A full rebind is needed because delete visibility is only worked out in onItemBound.
        notifyDataSetChanged()
    }

    private var onItemDeleteListener: RemarkListener? = null

    fun setOnItemDeleteListener(onItemDeleteListener: RemarkListener?) {
        this.onItemDeleteListener = onItemDeleteListener
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<RemarkItem> {
        return RemarkHolder(inflateView(R.layout.item_remark,viewGroup))
    }

    /**
     * When getItemAt returns null for the position, the delete icon keeps whatever visibility it
     * had before.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<RemarkItem>, position: Int) {
        if (viewHolder is RemarkHolder){
            viewHolder.setDeleteClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    onItemDeleteListener?.onDelete(position)
                }
            })
            getItemAt(position)?.let { viewHolder.setDeleteVisibility(it, isEdit,isEditStatus) }
        }
    }

    /**
     * The flag is stored before super.setData so that any rebinding that follows already sees the
     * new value.
     */
    fun setData(lists: List<RemarkItem>?, isEdit: Boolean) {
        this.isEdit = isEdit
        super.setData(lists)
    }

    class RemarkHolder(containerView: View) :
        BaseRecHolder<RemarkItem>(containerView) {
        override fun bindData(data: RemarkItem, position: Int) {
            containerView.findViewById<TextView>(R.id.tv_name).setText(data.createUserName)
            containerView.findViewById<TextView>(R.id.tv_role_name).setText(data.createRolename)
            containerView.findViewById<TextView>(R.id.tv_date).setText(data.createTime)
            containerView.findViewById<TextView>(R.id.tv_remark).setText(data.moduleRemark)

        }
        fun setDeleteClickListener(clickListener: View.OnClickListener) {
            containerView.findViewById<ImageView>(R.id.im_delete)?.throttleClick(clickListener)
        }

        /**
         * Example: with isEdit true and edit mode on, the icon still stays GONE when the logged-in
         * user id differs from the entry's createUser.
         */
        fun setDeleteVisibility(data: RemarkItem, isEdit: Boolean,isEditStatus:Boolean) {
            if (isEdit && isEditStatus && ProjectStore.getLoginInfo()?.userId == data.createUser) {
                containerView.findViewById<ImageView>(R.id.im_delete)?.visibility =View.VISIBLE
            } else {
                containerView.findViewById<ImageView>(R.id.im_delete)?.visibility =View.GONE
            }
        }

    }
}
