/*
 * Shows a form field's audio clips in a list and plays one clip at a time through the shared
 * AudioPlayer. Tapping an item either pauses it, or starts it after resetting every other item,
 * and asks ViewVisibilityManager to pause other voice views. The player reports back to this view,
 * which finds the item by URL and refreshes only its row. setValue fills the adapter from a
 * ColumnValue, and getValue rebuilds one from the adapter's clip URLs and names plus the unit.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form.AudioListener
import app.form.AudioPlayer
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.AudioVoiceAdapter
import com.lordator.red.trail.ui.parse.base.BaseView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.AppLog
import app.common.DensityUtils
import app.forms.ViewVisibilityManager
import app.common2.AudioVoiceModel
import app.common2.ColumnValue

class ChAudioVoiceView(context: Context) : BaseView(context), BaseRecAdapter.OnItemClickListener, AudioListener {
    private var audioAdapter: AudioVoiceAdapter? = null


    override fun initViews() {
    }

    /**
     * The adapter is created here, so until bindViews runs, setValue, onItemClick and the player
     * callbacks do nothing because audioAdapter is null.
     */
    override fun bindViews(view: View) {
        tvTitle = view.findViewById(com.lordator.anesthesia.R.id.tv_title)
        view.findViewById<RecyclerView>(com.lordator.anesthesia.R.id.rec_audio).apply {
            layoutManager = LinearLayoutManager(this@ChAudioVoiceView.context)
            // Adds a white gap of 10 dp between rows.
            addItemDecoration(HorizontalDividerItemDecoration
                    .Builder(this@ChAudioVoiceView.context)
                    .colorResId(R.color.white)
                    .size(DensityUtils.dpToPx(10f))
                    .build())
            audioAdapter = AudioVoiceAdapter()
            audioAdapter?.setOnItemClickListener(this@ChAudioVoiceView)
            audioAdapter.also {
                adapter = it
            }
        }
    }

    override fun onItemClick(position: Int) {
        // A tap on an item that is not an AudioVoiceModel, or that has no audioUrl, changes
        // nothing.
        val model = audioAdapter?.getItemAt(position) as? AudioVoiceModel ?: return
        val url = model.audioUrl ?: return
        if (model.isPlaying) {//正在播放
            AudioPlayer.getInstance().pause()
            model.isPlaying = false
        } else {
            // Only one item may show as playing; the others also get playerTime reset to 0, so
            // their progress restarts.
            audioAdapter?.data?.forEach {
                if (it != model) {//把其他置为非播放状态
                    it.isPlaying = false
                    it.playerTime = 0
                }
            }
            // Passing this view as tag and listener sends onStart, onProgress and onCompletion for
            // this playback back here.
            AudioPlayer.getInstance().setPlayTag(this).addListener(this).play(url)
            model.isPlaying = true
            //有播放就要暂停其他的callback回调
            ViewVisibilityManager.pauseOtherVoices(context, this)
        }
        // A full refresh is used because several items may have changed.
        audioAdapter?.notifyDataSetChanged()
    }

    override fun setValue(columnValue: ColumnValue) {
        super.setValue(columnValue)
        val list = columnValue.inputAudio
        audioAdapter?.setData(list)
    }

    override fun getValue(): ColumnValue {
        val removeValue = StringBuffer()
        val removeKey = StringBuffer()
        val column = viewColumn
        audioAdapter?.data?.forEach { item ->
            removeValue.append(item.audioUrl ?: "").append(",")
            removeKey.append(item.audioName ?: "").append(",")
        }
        val removeKeyStr = removeKey.toString().trim()
        val removeValueStr = removeValue.toString().trim()
        val deleteNumValue = stripPattern(removeValueStr, ",")
        val deleteNumKey = stripPattern(removeKeyStr, ",")
        AppLog.logWithTag("audioVoiceTag", "removeKey:$deleteNumKey")
        AppLog.logWithTag("audioVoiceTag", "removeValue:$deleteNumValue")

        //获取单位
        val unitOptions = column?.unitOptions
        // The unit comes from the tvUnit text when that view exists, otherwise from the first unit
        // option's name, otherwise it is empty.
        val unit = if (tvUnit != null) tvUnit?.text.toString() else if (!unitOptions.isNullOrEmpty()) unitOptions[0].unitName.toString() else ""
        // The "select" placeholder text counts as no unit.
        val finalUnit = if (unit.isNotEmpty() && unit != context.getString(R.string.select)) unit else ""
        // A missing column gives null ids and 0 for isRequired and fieldInputType.
        val columnValue = ColumnValue(column?.fieldId, column?.fieldName, column?.enName, column?.columnName, column?.isRequired ?: 0, column?.fieldInputType
                ?: 0,
 deleteNumValue, deleteNumKey, finalUnit, ArrayList())
        columnValue.inputAudio = audioAdapter?.data
        AppLog.logWithTag("audioVoiceTag", "columnValue-InputAudio:${columnValue.inputAudio}")
        return columnValue
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_video_voice_view
    }

    override fun onStart(url: String?) {
        AppLog.logWithTag("playerExoTag", "stateLoading-url:$url")
    }

    override fun onBuffering(url: String?, totalSize: Long) {
    }

    override fun onProgress(url: String?, progress: Int) {
        AppLog.logWithTag("playerExoTag", "statePlaying-url:$url,progress:$progress")
        // Items with a null or empty URL are skipped, so a null url from the player matches
        // nothing.
        val model = audioAdapter?.data?.firstOrNull { !it.audioUrl.isNullOrEmpty() && url == it.audioUrl }
        model?.let {
            val currentTime = AudioPlayer.getInstance().currentPosition
            val sameTime = it.playerTime == currentTime
            if (!sameTime) {//相同时间不处理
                it.playerTime = currentTime
                // The "processPay" payload tells the adapter which part of the row to refresh.
                audioAdapter?.notifyItemChangedWithPayloads(it, "processPay")
            }
        }
    }

    override fun onCompletion(url: String?) {
        val model = audioAdapter?.data?.firstOrNull {
            val audioUrl = it.audioUrl
            !audioUrl.isNullOrEmpty() && url == audioUrl
        }
        model?.isPlaying = false
        // If no item matches, model is null and is still passed on.
        audioAdapter?.notifyItemChangedWithPayloads(model, "isPlay")
        AppLog.logWithTag("playerExoTag", "stateEnd-url:$url")
    }

    /**
     * Pauses the global player no matter which view started it, and unlike onItemClick it keeps
     * each item's playerTime.
     */
    fun resetSelection() {
        audioAdapter?.data?.forEach {
            it.isPlaying = false
        }
        audioAdapter?.notifyDataSetChanged()
        AudioPlayer.getInstance().pause()
    }

    fun stopAudioAdapter() {
        audioAdapter?.clearSelection()
    }
}
