/*
 * Binds one column: its title, its audio clips in a nested list, and its status labels. Each
 * holder makes one AudioVoiceAdapter, wires it to the inner RecyclerView once in init, and later
 * binds only swap its data. Partial updates arrive as payload strings. The holder turns them into
 * full or single-item refreshes of the inner adapter, so one clip can be redrawn without rebinding
 * the row.
 */
package com.lordator.red.trail.ui.submit.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppLog
import app.common.DensityUtils
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView
import com.lordator.red.trail.ui.parse.adapter.AudioVoiceAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import questionnaire.ColumnDataBean

class AfterAudioHolder(containerView: View) : BaseRecHolder<ColumnDataBean>(containerView) {

    private var audioAdapter: AudioVoiceAdapter? = AudioVoiceAdapter()

    init {
        // The inner list is vertical, with white 10dp gaps between clips.
        itemView.findViewById<RecyclerView>(R.id.rec_audio).layoutManager = LinearLayoutManager(context)

        itemView.findViewById<RecyclerView>(R.id.rec_audio)
            .addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                    .colorResId(R.color.white)
                    .size(DensityUtils.dp2px(10f)).build()
            )

        itemView.findViewById<RecyclerView>(R.id.rec_audio).adapter = audioAdapter
    }

    override fun bindData(data: ColumnDataBean, position: Int) {

        itemView.findViewById<TextView>(R.id.tv_title)?.text = data.columnName ?: ""

        audioAdapter?.setData(data.columnAudio)

        // Labels show only for a non-empty status list whose input type is neither 23 nor 11. For
        // example, type 11 with two statuses still hides the block.
        if (!data.statusList.isNullOrEmpty() &&
            data.columnInputType != 23 &&
            data.columnInputType != 11
        ) {
            // Holders are recycled, so old labels are cleared first. Without this, each bind would
            // add to the previous row's labels.
            itemView.findViewById<LinearLayout>(R.id.ll_status).removeAllViews()

            data.statusList?.forEach {

                val statusView = ModuleStatusNameView(context)
                statusView.setStatus(it.statusDes, it.statusColor)
                statusView.setMargin(0, 0, 0, 2)
                itemView.findViewById<LinearLayout>(R.id.ll_status).addView(statusView)
            }

            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.VISIBLE
        } else {

            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.GONE
        }
    }

    /**
     * Forwards item clicks on the inner audio list to the caller's listener.
     */
    fun setOnItemClickListener(onItemClickListener: BaseRecAdapter.OnItemClickListener) {
        audioAdapter?.setOnItemClickListener(onItemClickListener)
    }

    // Payloads: "audioRefresh", "refreshProgress:<index>" or "refreshState:<index>"
    override fun bindPayloads(data: ColumnDataBean, position: Int, payloads: Any) {
        super.bindPayloads(data, position, payloads)
        AppLog.logWithTag("updateDataTag", "payloads:${payloads}")
        val payload = payloads.toString()
        AppLog.logWithTag("updateDataTag", "toString:${payload}")

        // A whole-list refresh of the inner adapter, for when the clip list itself changed.
        if (payload == "audioRefresh") {

            audioAdapter?.notifyDataSetChanged()
        } else if (payload.contains("refreshProgress:")) {

            // The contains check guarantees a colon, so split[1] always exists. For example,
            // "refreshProgress:2" splits to ["refreshProgress", "2"], which gives index 2 and
            // payload "processPay" for that clip. "refreshProgress:" or a non-numeric suffix gives
            // a null index, and nothing is refreshed.
            val split = payload.split(":")
            AppLog.logWithTag("updateDataTag", "split:${split}")
            val s = split[1]
            AppLog.logWithTag("updateDataTag", "s:${s}")
            val index = s.toIntOrNull()
            AppLog.logWithTag("updateDataTag", "toIntOrNull:${index}")
            if (index != null) {
                audioAdapter?.notifyItemChangedWithPayloads(
                    index,
                    "processPay"
                )
            }
        } else if (payload.contains("refreshState:")) {

            // The same parsing as the progress branch, but the clip receives the "isPlay" payload,
            // e.g. "refreshState:0" updates the first clip's play state.
            val split = payload.split(":")
            AppLog.logWithTag("updateDataTag", "split:${split}")
            val s = split[1]
            AppLog.logWithTag("updateDataTag", "s:${s}")
            val index = s.toIntOrNull()
            AppLog.logWithTag("updateDataTag", "toIntOrNull:${index}")
            if (index != null) {
                audioAdapter?.notifyItemChangedWithPayloads(
                    index,
                    "isPlay"
                )
            }
        }
    }
}
