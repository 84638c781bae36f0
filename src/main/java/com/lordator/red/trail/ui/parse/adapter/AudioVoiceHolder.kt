/*
 * Binds one audio voice row: its name, a play or pause icon, the total duration and a playback
 * progress label. bindData draws the whole row. bindPayloads redraws only the progress label or
 * only the icon, chosen by the payload strings "processPay" and "isPlay", so progress updates can
 * skip rebinding the rest of the row.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common2.AudioVoiceModel
import com.google.android.exoplayer2.util.Util
import java.util.Formatter
import java.util.Locale

class AudioVoiceHolder(containerView: View) : BaseRecHolder<AudioVoiceModel>(containerView) {

    override fun bindData(data: AudioVoiceModel, position: Int) {
        containerView.findViewById<TextView>(R.id.tv_audio_name).text = data.audioName ?: ""
        val playView = containerView.findViewById<ImageView>(R.id.ig_play)
        playView.setImageResource(if (data.isPlaying) R.drawable.audio_voice_pause else R.drawable.audio_voice_start)
        // A null or empty audioTime shows "00:00" instead of a blank total.
        containerView.findViewById<TextView>(R.id.tv_total_size).text = if (data.audioTime.isNullOrEmpty()) "00:00" else data.audioTime
        val processView = containerView.findViewById<TextView>(R.id.tv_pro_size)
        val stringBuilder = StringBuilder()
        val formatter = Formatter(stringBuilder, Locale.getDefault())
        // ExoPlayer's formatter reads playerTime as milliseconds, so 65000 becomes "01:05"; a
        // slash is then appended, giving "01:05/".
        Util.getStringForTime(stringBuilder, formatter, data.playerTime)
        processView.text = stringBuilder.append("/").toString().trim()
        // The progress label shows while playing or once some progress exists, and hides only when
        // stopped at zero.
        processView.visibility = if (data.isPlaying || data.playerTime > 0) View.VISIBLE else View.GONE
    }

    override fun bindPayloads(data: AudioVoiceModel, position: Int, payloads: Any) {
        // Any payload other than these two strings leaves the row unchanged.
        if (payloads == "processPay") {
            val processView = containerView.findViewById<TextView>(R.id.tv_pro_size)
            val stringBuilder = StringBuilder()
            val formatter = Formatter(stringBuilder, Locale.getDefault())
            Util.getStringForTime(stringBuilder, formatter, data.playerTime)
            processView.text = stringBuilder.append("/").toString().trim()
            processView.visibility = if (data.isPlaying || data.playerTime > 0) View.VISIBLE else View.GONE
        }else if (payloads == "isPlay") {
            val playView = containerView.findViewById<ImageView>(R.id.ig_play)
            playView.setImageResource(if (data.isPlaying) R.drawable.audio_voice_pause else R.drawable.audio_voice_start)
        }
    }
}
