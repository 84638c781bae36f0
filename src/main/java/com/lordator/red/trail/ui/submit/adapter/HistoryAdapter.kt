/*
 * Shows a list of HistoryRecord entries, one inflated row per record, through the BaseRecAdapter
 * and BaseRecHolder base classes. createHolder builds a HistoryHolder for each row. Its bindData
 * turns the record's type codes into a label with getHistoryText, then chooses which row groups to
 * show and what text to put in them from that label. onItemBound passes each bound position and
 * the current list size to updateDividers, which hides the top or bottom divider line for matching
 * positions.
 */
package com.lordator.red.trail.ui.submit.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import questionnaire.HistoryRecord

class HistoryAdapter : BaseRecAdapter<HistoryRecord>() {

    /**
     * Every row uses the same layout, item_history_fragment, so viewType is ignored.
     */
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<HistoryRecord> {
        return HistoryHolder(inflateView(R.layout.item_history_fragment, viewGroup))
    }

    class HistoryHolder(containerView: View) : BaseRecHolder<HistoryRecord>(containerView) {

        @SuppressLint("SetTextI18n")
        override fun bindData(data: HistoryRecord, position: Int) {
            // The system prompt group is hidden first on every bind. Only the "回复质疑"/"修改" branch
            // with changeType 2 makes it visible again.
            containerView.findViewById<LinearLayout>(R.id.ll_system_prompt).visibility = View.GONE
            // The time is split on spaces: the first part goes to tv_date and the second to
            // tv_time, so "A B" shows "A" and "B". Any further parts are dropped. A value with no
            // space leaves both views unchanged.
            try {
                val createTime = data.createTime
                if (!createTime.isNullOrEmpty()) {
                    if (createTime.contains(" ")) {
                        val split = createTime.split(" ")
                        containerView.findViewById<TextView>(R.id.tv_date)?.text = split[0]
                        containerView.findViewById<TextView>(R.id.tv_time)?.text = split[1]
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // When operatorName is null or empty, tv_operator keeps whatever text it already
            // holds.
            if (!data.operatorName.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_operator)?.text = data.operatorName
            }
            // The label is shown after the role name. The same label, compared against fixed
            // literals, then picks the layout branch below. A branch is reached only if the
            // resource text equals one of those literals, and "- -" always falls through to else.
            val historyText = getHistoryText(data.historyType, data.changeType)
            containerView.findViewById<TextView>(R.id.tv_roleName)?.text = "${data.roleName}$historyText"
            when (historyText) {
                "提出质疑" -> {
                    // A raised query shows both the field-name group and the type group, filled
                    // from columnName and questionStr. The description group appears only when
                    // there is a description.
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.VISIBLE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tv_zyzd_name).text = "质疑字段:"
                    containerView.findViewById<TextView>(R.id.tv_zyzd_value).text = data.columnName
                    containerView.findViewById<TextView>(R.id.tv_zylx_name).text = "质疑类型:"
                    containerView.findViewById<TextView>(R.id.tv_zylx_value).text = data.questionStr
                    if (!data.description.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_description_name).text = "描述:"
                        containerView.findViewById<TextView>(R.id.tv_description_value).text = data.description
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    }
                }
                "取消质疑" -> {
                    // A cancelled query shows only the optional description group.
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.GONE
                    if (!data.description.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_description_name).text = "描述:"
                        containerView.findViewById<TextView>(R.id.tv_description_value).text = data.description
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    }
                }
                "回复质疑", "修改" -> {
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.VISIBLE
                    // The field name with a trailing colon labels the value line.
                    containerView.findViewById<TextView>(R.id.tv_zylx_name).text = "${data.columnName}:"
                    //是否质疑修改为空
                    if (data.isModify == 0 && historyText == "回复质疑") {
                        containerView.findViewById<TextView>(R.id.tv_zylx_value).text = "未作修改"
                        containerView.findViewById<TextView>(R.id.tv_zylx_name).visibility = View.GONE
                    } else {
                        containerView.findViewById<TextView>(R.id.tv_zylx_name).visibility = View.VISIBLE
                        // This builds "old"改为"new" with quotes. For example, oldValue "5" and
                        // newValue "8" give "5"改为"8" in quotes. An empty or null oldValue and a
                        // null newValue become a single space, while an empty newValue stays
                        // empty.
                        containerView.findViewById<TextView>(R.id.tv_zylx_value).text =
                            "${"\""}${if (!data.oldValue.isNullOrEmpty()) data.oldValue else " "}${"\""}${"改为"}${"\""}${
                                data.newValue ?: " "
                            }${"\""}"
                    }
                    if (!data.description.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_description_name).text = "说明:"
                        containerView.findViewById<TextView>(R.id.tv_description_value).text = data.description
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    }
                    // changeType 2 adds a prompt built from roleName. Any other value keeps the
                    // prompt group hidden.
                    if (data.changeType == 2) {
                        containerView.findViewById<TextView>(R.id.tv_system_prompt).text = "系统提示:"
                        containerView.findViewById<TextView>(R.id.tv_system_value).text =
                            "${data.roleName}修改数据请重新检查"
                        containerView.findViewById<LinearLayout>(R.id.ll_system_prompt).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_system_prompt).visibility = View.GONE
                    }
                }
                "录入", "补填" -> {
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tv_zylx_name).text = "${data.columnName}:"
                    // Entry and fill-in rows show only oldValue in quotes, not an old-to-new pair.
                    containerView.findViewById<TextView>(R.id.tv_zylx_value).text = "${"\""}${data.oldValue}${"\""}"
                    if (!data.description.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_description_name).text = "说明:"
                        containerView.findViewById<TextView>(R.id.tv_description_value).text = data.description
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    }
                }
                "", "通过" -> {
                    // All three groups are hidden first. The description group is then shown again
                    // only when a description exists, under the "说明:" label.
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    if (!data.description.isNullOrEmpty()) {
                        containerView.findViewById<TextView>(R.id.tv_description_name).text = "说明:"
                        containerView.findViewById<TextView>(R.id.tv_description_value).text = data.description
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.VISIBLE
                    } else {
                        containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                    }
                }
                else -> {
                    // Any unmatched label, including "- -", hides all three optional groups. The
                    // system prompt stays hidden from the start of bindData.
                    containerView.findViewById<LinearLayout>(R.id.ll_name_group01).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zylx_group2).visibility = View.GONE
                    containerView.findViewById<LinearLayout>(R.id.ll_zyms_group3).visibility = View.GONE
                }
            }
        }

        /**
         * historyType picks the label directly, except type 4, which defers to changeType. For
         * example, historyType 4 with changeType 3 gives R.string.respond_to_questions. An unknown
         * code at either level returns "- -".
         */
        private fun getHistoryText(historyType: Int, changeType: Int): String {
            return when (historyType) {
                1 -> context.resources.getString(R.string.through)
                2 -> context.resources.getString(R.string.put_question)
                3 -> context.resources.getString(R.string.cancel_question)
                4 -> when (changeType) {
                    1 -> context.resources.getString(R.string.entry)
                    2 -> context.resources.getString(R.string.modify)
                    3 -> context.resources.getString(R.string.respond_to_questions)
                    4 -> context.resources.getString(R.string.fill_to_fill)
                    else -> "- -"
                }
                5 -> context.resources.getString(R.string.back)
                else -> "- -"
            }
        }

        /**
         * Position 0 hides the top divider view. A position equal to lists hides the bottom one.
         * Neither view is made visible here.
         */
        fun updateDividers(position: Int, lists: Int) {
            when (position) {
                0 -> containerView.findViewById<TextView>(R.id.tv_view_top).visibility = View.GONE
                lists -> containerView.findViewById<TextView>(R.id.tv_bottom).visibility = View.GONE
            }
        }
    }

    /**
     * Nothing happens when the holder is not a HistoryHolder or data is null. Otherwise the list
     * size is passed as the lists argument of updateDividers.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<HistoryRecord>, i: Int) {
        if (viewHolder is HistoryHolder) {
            data?.let {
                viewHolder.updateDividers(i, it.size)
            }
        }
    }
}
