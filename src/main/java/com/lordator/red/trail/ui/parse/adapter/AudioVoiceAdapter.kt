/*
 * Lists audio voice items in AudioVoiceHolder rows and can reset the playback state of every item
 * at once.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.ViewGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import app.common2.AudioVoiceModel

class AudioVoiceAdapter : BaseRecAdapter<AudioVoiceModel>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): AudioVoiceHolder {
        return AudioVoiceHolder(inflateView(R.layout.item_audio_voice_view, viewGroup))
    }

    fun clearSelection() {
        // Marks each item stopped with zero progress; a null list still triggers the full refresh.
        data?.forEach { item ->
            item.isPlaying = false
            item.playerTime = 0L
        }
        notifyDataSetChanged()
    }
}
