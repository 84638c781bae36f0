/*
 * Displays a list of task items, each row showing a title, secondary title and identifier value
 * plus an icon. The adapter inflates item_task_view for every row and hands binding to TaskHolder.
 * The holder fills each text view from the item, writes "- -" when a field is null or empty, and
 * loads the icon with Glide, picking a fallback drawable from the title. Views are fetched through
 * a per-holder map keyed by view id, so each id is searched for at most once until the cache is
 * cleared.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide
import app.task.TaskItem

class TaskAdapter : BaseRecAdapter<TaskItem>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TaskItem> {
        return TaskHolder(inflateView(R.layout.item_task_view, viewGroup))
    }

    class TaskHolder(containerView: View) : BaseRecHolder<TaskItem>(containerView) {


        override fun bindData(data: TaskItem, position: Int) {
            findCachedView(R.id.view_line)?.let {
                // Only the first row hides its divider, so no line appears above the list.
                it.visibility = if (position == 0) View.GONE else View.VISIBLE
            }
            // takeUnless gives null for both null and empty titles, which routes them to the run
            // branch; a title of "" therefore shows "- -".
            data.title.takeUnless { it.isNullOrEmpty() }?.let {
                findCachedView(R.id.tv_title)?.let { tv ->
                    ((tv) as TextView).text = data.title
                }
            } ?: run {
                findCachedView(R.id.tv_title)?.let { tv ->
                    ((tv) as TextView).text = "- -"
                }
            }
            data.secondaryTitle.takeUnless { it.isNullOrEmpty() }?.let {
                findCachedView(R.id.tv_content)?.let { tv ->
                    ((tv) as TextView).text = data.secondaryTitle
                }
            } ?: run {
                findCachedView(R.id.tv_content)?.let { tv ->
                    ((tv) as TextView).text = "- -"
                }
            }
            data.identifierValue.takeUnless { it.isNullOrEmpty() }?.let {
                findCachedView(R.id.tv_size)?.let { tv ->
                    ((tv) as TextView).text = data.identifierValue
                }
            } ?: run {
                findCachedView(R.id.tv_size)?.let { tv ->
                    ((tv) as TextView).text = "- -"
                }
            }

            // The title, not a separate status field, decides which error drawable Glide falls
            // back to.
            loadIcon(data.iconUrl, data.title, findCachedView(R.id.ig_icon) as ImageView?)
        }

        private fun loadIcon(url: String?, data: String?, imageView: ImageView?) {
            // With a null or empty url nothing is loaded and the image view is left as it was.
            if (!url.isNullOrEmpty() && imageView != null) {
                Glide.with(context).load(url).error(getStatusIcon(data)).into(imageView)
            }
        }

        //任务项标题状态图标
        private fun getStatusIcon(type:String?):Int{
            // Matching is exact on the whole string; null or unmatched titles get no_ti_jiao, as
            // do two named cases.
            return when (type) {
                "待随访" -> R.drawable.dai_sui_fang //待随访状态
                "随访中" -> R.drawable.sui_fang_zhong//随访中状态
                "未提交访视数" -> R.drawable.no_ti_jiao //未提交访视数
                "逾期访视" -> R.drawable.yu_qi //逾期访视
                "CRA未完成访视" -> R.drawable.no_ti_jiao //CRA未完成访视
                "有疑问图片访视数" -> R.drawable.have_yi_wen //有疑问图片访视数
                "CRA质疑" -> R.drawable.cra_zhi_yi //CRA质疑
                else -> R.drawable.no_ti_jiao
            }
        }

        /**
         * Created on first lookup in findCachedView rather than at construction.
         */
        private var views: HashMap<Int, View>? = null

        /**
         * 清除缓存的View
         */
        override fun clearViewCache() {
            views?.clear()
        }

        override fun findCachedView(resId: Int): View? {
            if (views == null) {
                views = HashMap()
            }
            // On a miss the view is searched under containerView and cached only when found, so an
            // id with no view is searched again on every call.
            return views!![resId]
                ?: containerView?.findViewById<View?>(resId)?.also { foundView ->
                    views!![resId] = foundView
                }
        }

    }
}
