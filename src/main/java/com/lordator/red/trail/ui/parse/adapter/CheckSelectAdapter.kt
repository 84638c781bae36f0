/*
 * Shows a checklist of SelectOption rows in single-choice or multiple-choice mode, with an
 * optional image preview on each row. toggleSelect changes the isCheck and isNowClick flags across
 * the list and then redraws everything; isNowClick only sets whether a row's background is white
 * or grey. In multiple-choice mode the options matched by isExclusive act as a sole answer.
 * Checking one clears and greys the rest, and ordinary options ignore taps while one is checked.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callback2.throttleClickDefault
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common2.SelectOption

class CheckSelectAdapter : BaseRecAdapter<SelectOption>() {
    private var imgClickListener: ImgClickListener? = null


    fun getCheckedItems(): List<SelectOption>? {
        // Null when there is no list; otherwise the result may be empty.
        return data?.filter { it.isCheck == true }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): CheckSelectHolder {
        return CheckSelectHolder(inflateView(R.layout.item_pop_radio, viewGroup))
    }

    fun setImgClickListener(imgClickListener: ImgClickListener?) {
        this.imgClickListener = imgClickListener
    }

    override fun onItemBound(viewHolder: BaseRecHolder<SelectOption>, position: Int) {
        super.onItemBound(viewHolder, position)
        if (viewHolder is CheckSelectHolder) {
            // The listener keeps the bound position and looks the item up again at tap time, so a
            // missing item gives an empty list.
            viewHolder.setOnImgClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val selectOption = getItemAt(position)
                    val imgList = ArrayList<String>() // 初始化空列表
                    selectOption?.selectImg?.let { imgUrl ->
                        if (imgUrl.isNotEmpty()) {
                            imgList.add(imgUrl) // 仅当 imgUrl 有效时添加
                        }
                    }
                    // The listener is called even with an empty list, so callers also receive taps
                    // on rows without an image.
                    imgClickListener?.onImgClick(imgList) // 传递空数组或非空数组
                }
            })
        }
    }

    interface ImgClickListener {
        fun onImgClick(imgList: ArrayList<String>)
    }

    /**
     * 检查是否有冲突的选项被选中
     */
    private fun hasConflictSelected(): Boolean {
        return data?.any { isExclusive(it) && it.isCheck } ?: false
    }

    /**
     * Matches a fixed set of selectData labels, or isNull equal to 1.
     */
    private fun isExclusive(item: SelectOption): Boolean =
        item.selectData == "无" || item.selectData == "NA" || item.selectData == "ND" ||
                item.selectData == "UC" || item.selectData == "UK" || item.isNull == 1
    // 辅助方法
    private fun setAllSelected(isClear: Boolean, isNowSelect: Boolean) {
        // Sets isNowClick on every item, and unchecks all of them only when isClear is true.
        data?.forEach {
            it.isNowClick = isNowSelect
            if(isClear) it.isCheck = false
        }
    }
    /**
     * 切换选中状态（核心逻辑）
     */
    fun toggleSelect(position: Int, isSingle: Boolean) {
        val currentItem = getItemAt(position) ?: return
        // In single mode the tapped item always ends up checked, even if it already was, and every
        // row is shown as clickable.
        if(isSingle){
            // 单选：清除其他所有选中状态
            setAllSelected(true, true)
            currentItem.isCheck = true
            currentItem.isNowClick = true
        }else {
            // 多选：特殊处理無/NA选项
            if (isExclusive(currentItem)) {
                // Unchecking an exclusive option only makes every row clickable again. Checking
                // one unchecks and greys all the others, then the tapped row alone is marked
                // clickable again.
                if (currentItem.isCheck) {
                    // 取消当前选项，其他选项恢复可点击
                    setAllSelected(false, true)
                    currentItem.isCheck = false
                } else {
                    // 仅选中当前无/NA选项
                    setAllSelected(true, false)
                    currentItem.isCheck = true
                }
                currentItem.isNowClick = true
            } else { // 普通选项多选逻辑
                // 检查是否有冲突选项
                if (hasConflictSelected()) {
                    // This early return also skips notifyDataSetChanged, so nothing is redrawn.
                    return // 存在冲突时禁止普通选项操作
                }
                // 切换当前选项状态
                currentItem.isCheck = !currentItem.isCheck
                currentItem.isNowClick = true
            }
        }

        notifyDataSetChanged()
    }

    class CheckSelectHolder(containerView: View) : BaseRecHolder<SelectOption>(containerView) {
        override fun bindData(data: SelectOption, position: Int) {
            containerView.findViewById<ImageView>(R.id.ig_check).setImageResource(if (data.isCheck) R.drawable.check_select else R.drawable.check_normal)
            containerView.findViewById<ImageView>(R.id.img).visibility = if (data.selectImg.isNullOrEmpty()) View.GONE else View.VISIBLE
            containerView.findViewById<TextView>(R.id.tv_name).text = data.selectData?.toString()?.trim() ?: ""
            containerView.findViewById<LinearLayout>(R.id.ll_check).setBackgroundColor(Color.parseColor(if(data.isNowClick) "#ffffff" else "#e9eae8"))
        }

        fun setOnImgClickListener(clickListener: View.OnClickListener?): Unit? {
            // Returns null when the row has no img view, and in that case no listener is set.
            return containerView.findViewById<ImageView?>(R.id.img)?.throttleClickDefault(clickListener)
        }
    }
}
