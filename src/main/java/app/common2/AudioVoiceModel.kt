/*
 * Describes one audio clip by name, duration text and URL, plus playback flags marked transient so
 * that Java serialization and Gson skip them.
 */
package app.common2

import app.state.IntHolder

/**
 * 声音类
 */
class AudioVoiceModel : IntHolder() {

    var audioName: String? = null
    var audioTime: String? = null
    var audioUrl: String? = null
    /**
     *
     * @return false=停止， true=播放
     */
    @Transient
    var isPlaying = false
    @Transient
    var playerTime: Long = 0

    override fun toString(): String {
        // Prints isPlaying under the label isPlay.
        return "AudioVoiceModel(isPlay=" + isPlaying + ", audioTime=" + audioTime +
                ", playerTime=" + playerTime +
                ", audioName=" + audioName +
                ", audioUrl=" + audioUrl + ")"
    }


}
