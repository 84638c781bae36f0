/*
 * Shows a list of upload records as a timeline. Each outer row shows a record's user, role and
 * operation, question type, remark, time and date, plus a nested vertical list of its images run
 * by PicHistoryChildAdapter. When a row is bound, the outer adapter chooses which connector lines
 * show from the row's place in the list. It also installs a child listener that pairs the row
 * position with the tapped image index and forwards both to the ItemClickListener given through
 * setItemChildListener. Fields that are empty hide their views instead of showing blanks.
 */
package com.lordator.red.trail.ui.submit.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import app.common.DensityUtils
import app.common.TimeUtil
import questionnaire.UploadRecord

/**
 * @Class:PicHistoryAdapter
 * @Description:图片历史记录适配器
 */
class PicHistoryAdapter :
    BaseRecAdapter<UploadRecord>() {

    /**
     * Receives an image tap as the outer row position and the index of the image inside that row.
     */
    interface ItemClickListener {
        fun onChildClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * When this is null, image taps are dropped. It is read at tap time, so a listener set after
     * binding still receives taps.
     */
    private var itemChildListener: ItemClickListener? = null

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<UploadRecord> {
        return PicHistoryHolder(inflateView(R.layout.item_pic_new_hostory, viewGroup))
    }

    override fun onItemBound(viewHolder: BaseRecHolder<UploadRecord>, position: Int) {
        super.onItemBound(viewHolder, position)
        val data = data
        if (data != null && viewHolder is PicHistoryHolder) {
            // Example with 3 records: row 0 gets its top line hidden and its bottom line shown,
            // row 1 shows both, and row 2 hides its bottom line. With a single record, both lines
            // are hidden.
            viewHolder.setLineVisibility(position == data.size - 1, position == 0)
            // A new child listener is built on each bind so that it captures the position of this
            // bind and reports it as the group index.
            viewHolder.setChildItemListener(object : PicHistoryChildAdapter.ChildItemClickListener {
                override fun onChildClick(childPosition: Int) {
                    // 调用ItemClickListener的方法
                    itemChildListener?.onChildClick(position,childPosition)
                }
            })
        }
    }

    fun setItemChildListener(itemChildListener: ItemClickListener?) {
        this.itemChildListener = itemChildListener
    }


    class PicHistoryHolder(containerView: View) : BaseRecHolder<UploadRecord>(containerView) {

        /**
         * Created once per holder in init and reused across binds; bindData only swaps its item
         * list.
         */
        private var childAdapter: PicHistoryChildAdapter? = null


        /**
         * Any exception from parsing, such as a null or malformed color string, is caught so the
         * bind goes on. The text view then keeps whatever color it last had.
         */
        private fun setTypeColor(color: String?) {
            try {
                containerView.findViewById<TextView>(R.id.tv_type)
                    .setTextColor(Color.parseColor(color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sets up the nested image list once per holder: a vertical layout, 5dp transparent
         * dividers used as spacing, and a child adapter owned by this holder.
         */
        init {
            containerView.findViewById<RecyclerView>(R.id.rec_child)?.layoutManager =
                LinearLayoutManager(context)
            containerView.findViewById<RecyclerView>(R.id.rec_child).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                    .size(DensityUtils.dpToPx(5.0f)).colorResId(R.color.transparent)
                    .build()
            )
            childAdapter = PicHistoryChildAdapter()
            containerView.findViewById<RecyclerView>(R.id.rec_child)?.adapter = childAdapter
        }



        /**
         * The outer adapter replaces this listener on every bind.
         */
        fun setChildItemListener(childItemListener: PicHistoryChildAdapter.ChildItemClickListener?) {
            childAdapter?.setChildListener(childItemListener)
        }

        @SuppressLint("SetTextI18n")
        override fun bindData(data: UploadRecord, position: Int) {
            // Every optional view is set to VISIBLE or GONE on every bind, because a recycled
            // holder keeps the visibility left by the previous record.
            setTypeColor(data.operationColor)
            if (!data.uploadUser.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_name).apply {
                    setText(data.uploadUser)
                    visibility = View.VISIBLE
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            }
            if (!data.operation.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_operation).apply {
                    visibility = View.VISIBLE
                    if (!data.uploadRole.isNullOrEmpty()) {
                        // A role is joined to the operation with a space, so role "Admin" and
                        // operation "Upload" show as "Admin Upload".
                        text = "${data.uploadRole} ${data.operation}"
                    } else {
                        text = data.operation
                    }
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_operation).visibility = View.GONE
            }
            if (!data.questionType.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_type).apply {
                    visibility = View.VISIBLE
                    text = data.questionType
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_type).visibility = View.GONE
            }
            if (!data.operationRemark.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_operationRemark).apply {
                    visibility = View.VISIBLE
                    text = data.operationRemark
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_operationRemark).visibility = View.GONE
            }
            // The upload time feeds two views, time and date. Each view is hidden on its own when
            // TimeUtil returns null or empty for it, and both are hidden when there is no upload
            // time.
            if (!data.uploadTime.isNullOrEmpty()) {
                TimeUtil.instance.dateTimeToTime(data.uploadTime).run {
                    if (!this.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_time).apply {
                            text = this@run
                            visibility = View.VISIBLE
                        }
                    } else {
                        containerView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                    }
                }
                TimeUtil.instance.dateTimeToDate(data.uploadTime).run {
                    if (!this.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_date).apply {
                            text = this@run
                            visibility = View.VISIBLE
                        }

                    } else {
                        containerView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
                    }
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
            }
            // Gives the record's images to the nested adapter, replacing the images the recycled
            // holder showed before.
            childAdapter?.setData(data.imgContents)
        }

        /**
         * isNoShow hides the bottom line with GONE, which frees its space. isFirst hides the top
         * line with INVISIBLE, which keeps its space in the layout.
         */
        fun setLineVisibility(isNoShow: Boolean, isFirst: Boolean) {
            if (isFirst) {
                containerView.findViewById<View>(R.id.v_line_top).visibility = View.INVISIBLE
            } else {
                containerView.findViewById<View>(R.id.v_line_top).visibility = View.VISIBLE
            }
            if (!isNoShow) {
                containerView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            } else {
                containerView.findViewById<View>(R.id.v_line).visibility = View.GONE
            }
        }
    }
}
