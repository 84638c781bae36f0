/*
 * A RecyclerView adapter for submitted column data. It builds a table, audio or default list
 * holder from the view type, binds default items with the range value that matches their column
 * id, and passes clicks from each holder to listeners set by the caller, tagged with the bound
 * position. setRangeValues should run before holders are created, because the add-row flag is read
 * only at creation. The audio lookup and reset both walk the data list that comes from the base
 * adapter.
 */
package com.lordator.red.trail.ui.submit.adapter

import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.parse.adapter.TableRecycleListAdapter
import com.lordator.red.trail.ui.submit.holder.AfterAudioHolder
import com.lordator.red.trail.ui.submit.holder.AfterSubmitHolder
import com.lordator.red.trail.ui.submit.holder.AfterTableHolder
import questionnaire.ColumnDataBean
import questionnaire.TableRecord.RangeValue

class AfterSubmitAdapter : BaseRecAdapter<ColumnDataBean>() {
    companion object {
        /**
         * View-type codes matched in createHolder; any other value gets the default list holder.
         */
        const val TYPE_TABLE = 1
        const val TYPE_AUDIO = 2
    }

    @JvmField var jumpClickItemListener: JumpClickListener? = null

    /**
     * Searched by columnId when default items are bound; while null, every item is bound with a
     * null range value.
     */
    private var rangeValueList: List<RangeValue>? = null
    /**
     * Passed to each AfterTableHolder as it is created, so holders created before a later change
     * keep the old value.
     */
    private var isAddTableRow = 0

    @JvmField var tableChildClickListener: TableChildClickListener? = null

    interface JumpClickListener {
        fun onJumpClick(position: Int)
    }

    interface TableChildClickListener {
        fun onTableClick(position: Int)
        fun onTableChildItemClick(position: Int, childPosition: Int)
    }

    /**
     * Linear scan that returns the first entry whose non-empty columnId equals rangeId. For
     * example, rangeId "a" against entries with columnId "" and "a" returns the second one; a null
     * or empty rangeId, or no list, returns null.
     */
    private fun getItemRangeValue(rangeId: String?): RangeValue? {
        if (rangeId.isNullOrEmpty()) return null
        val targetList = rangeValueList ?: return null
        // 遍历匹配：columnId 相等且非空
        targetList.forEach {
            val currentId = it.columnId
            if (!currentId.isNullOrEmpty() && rangeId == currentId) {
                return it // 直接返回匹配项，减少遍历次数
            }
        }
        return null
    }

    //通过音频查询到指定文件
    fun getAudioItemByListener(audioUrl: String?): ColumnDataBean? {
        // Returns the first item whose columnAudio holds an entry with a non-empty audioUrl equal
        // to the argument. A null argument never matches, since it can only equal a non-empty id
        // if it is itself non-empty.
        data?.forEach {
          val list=  it.columnAudio
            AppLog.logWithTag("playerExoTag","getAudioItemList-columnAudio:$list")
            if(list.isNullOrEmpty()){
                // Skips only this item and moves on to the next one.
                return@forEach
            }
            if(list.any { c ->
                    val currentId = c.audioUrl
                    (!currentId.isNullOrEmpty() &&audioUrl == currentId)
                }
            ){
                return it
            }
        }
        return null
    }

    fun getChildItemData(
        itemData:   ColumnDataBean,
        childPos:   Int
    ):ColumnDataBean.TableRowBean? {
        // 空安全判断 + 边界判断（避免数组越界）
        val list = itemData.tableColumnData
        // For example, childPos 3 on a three-row table returns null, as does -1.
        if (list != null && childPos >= 0 && childPos < list.size) {
            return list[childPos]
        }
        return null
    }


    private var audioItemListener: AudioItemClickListener? = null

    interface AudioItemClickListener {
        /**
         * 音频子项点击回调
         * @param groupPosition 父项位置
         * @param childPosition 父项内的子项索引
         */
        fun onAudioItemClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * 设置音频子项点击监听
     * @param listener 监听器实例
     */
    fun setAudioItemClickListener(listener: AudioItemClickListener?) {
        audioItemListener = listener
    }

    /**
     * 音频状态重置方法
     * 遍历所有音频数据，重置播放时长和播放状态，并刷新 UI
     */
    fun resetAllAudioState() {
        // Changes the audio entries in place, so any other holder of the same objects sees the
        // reset; groups with null columnAudio are skipped.
        data?.forEach { group ->
            group.columnAudio?.forEach { audio ->
                audio.playerTime = 0L
                audio.isPlaying = false
            }
        }
        // 刷新列表
        notifyDataSetChanged()
    }

    fun setJumpClickItemListener(listener: JumpClickListener?) {
        jumpClickItemListener = listener
    }

    /** 设置范围值数据 */
    fun setRangeValues(list: List<RangeValue>?, isAddTableRow: Int) {
        // Only stores the values and triggers no refresh, so items already bound keep their old
        // range value until they are bound again.
        this.rangeValueList = list
        this.isAddTableRow = isAddTableRow
    }


    fun setTableChildClickListener(listener: TableChildClickListener) {
        this.tableChildClickListener = listener
    }


    override fun onItemBound(
        holder: BaseRecHolder<ColumnDataBean>,
        position: Int
    ) {
        // Holders of any other type get no listeners here.
        when (holder) {
            is AfterSubmitHolder -> {
                // 项数据为空时，直接返回
                val item = getItemAt(position) ?: return
                // 核心业务逻辑：传递数据
                holder.bindDetail(item, getItemRangeValue(item.columnId))
                holder.setJumpClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        // Reports the position captured when this holder was bound.
                        jumpClickItemListener?.onJumpClick(position)
                    }


                })
            }

            is AfterTableHolder -> {
                holder.setAddClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        tableChildClickListener?.onTableClick(position)
                    }

                })
                holder.setItemClickListener(object : TableRecycleListAdapter.ItemChildClickListener {


                    override fun onImageClick(imageStr: String) {

                    }

                    /**
                     * 表格子项点击回调
                     * @param childPosition 子项位置
                     */
                    override fun onChildItemClick(childPosition: Int, childChildPosition: Int) {
                        // Only the group position and the first child index are forwarded;
                        // childChildPosition is not passed on.
                        tableChildClickListener?.onTableChildItemClick(position, childPosition)

                    }

                    override fun onDataItemClick(dataPosition: Int) {

                    }


                })
            }
            is AfterAudioHolder -> {
                holder.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {

                    override fun onItemClick(pos3: Int) {
                        // pos3 is the index inside this group's audio list, paired with the group
                        // position for the listener.
                        audioItemListener?.onAudioItemClick(position, pos3)
                    }


                })
            }
        }

    }

    override fun createHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecHolder<ColumnDataBean> {
        return when (viewType) {
            TYPE_TABLE -> {
                // 加载表格子项布局
                val itemView = inflateView(R.layout.item_fieldlist_table, parent)
                // Receives the add-row flag as it is at creation time.
                AfterTableHolder(itemView, isAddTableRow)
            }

            TYPE_AUDIO -> {
                val itemView = inflateView(R.layout.item_field_audio, parent)
                AfterAudioHolder(itemView)
            }

            else -> {
                // 加载默认布局
                val itemView = inflateView(R.layout.item_field_list, parent)
                AfterSubmitHolder(itemView)
            }
        }
    }

}
