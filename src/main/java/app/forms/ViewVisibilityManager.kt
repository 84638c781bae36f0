/*
 * Walks trees of form views to find, collect or show and hide BaseView widgets by column field id
 * or map name, and tracks each screen's audio players so that starting one stops the others.
 * Searches start at a root's direct children and descend only through BaseCheckView containers via
 * childLinearLayout; any other view ends that branch. Shared state lives in this object and is
 * keyed by context.toString(): rootViewMap must hold a root for a context before applyShowHide can
 * change it, and players must be registered before the pause and release methods reach them.
 */
package app.forms

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.VisibilityRule
import app.form.AudioPlayer
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.view.AudioPlayerView
import com.lordator.red.trail.ui.parse.weight.ChAudioVoiceView

/**
 * 模板显隐设置
 */
object ViewVisibilityManager {
    // Callers reach this object as ViewVisibilityManager.instance.
    @JvmField val instance = this
    /**
     * Grows only through addMultiWallId; nothing in this object removes entries.
     */
    val multiWallIds: MutableList<String> = mutableListOf()

    var isEnabled: Boolean = false

    /**
     * applyVisibilityToRoot walks the group stored here, not the one passed to it.
     */
    var rootViewMap: HashMap<String, ViewGroup> = hashMapOf()
    /**
     * A null or empty name never matches, even against an empty mapName.
     */
    private fun isMapNameMatch(viewResponse: String?, mapName: String?): Boolean {
        return viewResponse?.isNotEmpty() == true && viewResponse == mapName
    }

    /**
     * Same rule as isMapNameMatch, applied to field ids.
     */
    private fun isSameFieldId(viewResponse: String?, linedId: String?): Boolean {
        return viewResponse?.isNotEmpty() == true && viewResponse == linedId
    }

    /**
     * Returns the first BaseCheckView in depth-first order whose fieldId equals linedId, the outer
     * one winning when both match; plain BaseViews are never returned and never searched.
     */
    private fun findCheckViewByLineId(childAt: View, linedId: String): BaseCheckView? {
        AppLog.logTaggedError("YYY", "convertData: ")

        if (childAt is BaseCheckView) {
            val baseCheckView = childAt
            val viewLinked = baseCheckView.viewColumnData
            val viewResponse = viewLinked?.fieldId
            if (viewResponse?.isNotEmpty() == true && viewResponse == linedId) {
                return baseCheckView
            } else {
                val linearLayout = baseCheckView.childLinearLayout
                if (linearLayout != null) {
                    val childCount = linearLayout.childCount
                    for (i in 0 until childCount) {
                        val childView = linearLayout.getChildAt(i)
                        val checkView = findCheckViewByLineId(childView, linedId)
                        if (checkView != null) {
                            return checkView
                        }
                    }
                } else {
                    return null
                }
            }
        } else {
            return null
        }

        return null
    }

    private fun setViewVisible(ischeck: Boolean, view: View) {

        // false gives GONE, so a hidden field also gives up its layout space.
        view.visibility = if (ischeck) View.VISIBLE else View.GONE
    }

    /**
     * A null or empty id is never contained, so an empty entry from a trailing comma such as "a,"
     * matches nothing.
     */
    private fun containsId(viewResponse: String?, stringArray: List<String>): Boolean {
        var isContains = false
        for (item in stringArray) {
            if (viewResponse?.isNotEmpty() == true && viewResponse == item) {
                isContains = true
                break
            }
        }

        return isContains
    }

    /**
     * isHide goes straight to setViewVisible, so true shows matched views and false hides them. A
     * check view's children are visited whether or not it matched.
     */
    private fun applyVisibility(childAt: View?, stringArray: List<String>, isHide: Boolean) {
        if (childAt == null) {
            return
        }
        AppLog.logTaggedError("YYY", "convertData: ")
        if (childAt is BaseView) {
            val baseView = childAt
            val viewLinked = baseView.viewColumnData
            val viewResponse = viewLinked?.fieldId
            if (containsId(viewResponse, stringArray)) {
                setViewVisible(isHide, childAt)
            }
            if (baseView is BaseCheckView) {
                val linearLayout = baseView.childLinearLayout
                if (linearLayout != null) {
                    val childCount = linearLayout.childCount
                    for (i in 0 until childCount) {
                        val childView = linearLayout.getChildAt(i)
                        applyVisibility(childView, stringArray, isHide)
                    }
                }
            }
        }
    }

    private fun applyVisibilityToRoot(rootView: ViewGroup?, stringArray: List<String>, isHide: Boolean) {
        if (rootView == null) {
            return
        }

        // The passed root supplies only the context key; with no stored root for that context
        // nothing changes.
        val viewRoot = rootViewMap[rootView.context.toString()]
        if (viewRoot != null) {
            val childCount = viewRoot.childCount
            for (t in 0 until childCount) {
                val childAt = viewRoot.getChildAt(t)
                if (childAt != null) {
                    applyVisibility(childAt, stringArray, isHide)
                }
            }
        }
    }

    /**
     * When the match sits inside a check view, that check view is returned instead, so a top-level
     * call yields the outermost BaseView on the path to the match.
     */
    private fun findBaseViewRecursive(childAt: View?, mapName: String): BaseView? {
        if (childAt == null) {
            return null
        }
        AppLog.logTaggedError("YYY", "convertData: $mapName")

        if (childAt is BaseView) {
            val baseView = childAt
            val viewLinked = baseView.viewColumnData
            val viewResponse = viewLinked?.mapName
            if (isMapNameMatch(viewResponse, mapName)) {
                return baseView
            }
            if (baseView is BaseCheckView) {
                val linearLayout = baseView.childLinearLayout
                if (linearLayout != null) {
                    val childCount = linearLayout.childCount
                    for (z in 0 until childCount) {
                        val newChildView = linearLayout.getChildAt(z)
                        if (findBaseViewRecursive(newChildView, mapName) != null) {
                            return baseView
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * A matching container is added and its children are still searched, so a container and a
     * nested view sharing a fieldId are both collected, outer first.
     */
    private fun appendViewsByFieldId(viewList: MutableList<BaseView>, childAt: View, fieldId: String?) {
        if (childAt is BaseView) {
            val baseView = childAt
            val viewLinked = baseView.viewColumnData
            val viewResponse = viewLinked?.fieldId
            if (isSameFieldId(viewResponse, fieldId)) {
                viewList.add(baseView)
            }
            if (baseView is BaseCheckView) {
                val linearLayout = baseView.childLinearLayout
                if (linearLayout != null) {
                    val childCount = linearLayout.childCount
                    for (z in 0 until childCount) {
                        val newChildView = linearLayout.getChildAt(z)
                        appendViewsByFieldId(viewList, newChildView, fieldId)
                    }
                }
            }
        }
    }

    /**
     * 按显隐规则显示或隐藏对应id的控件
     */
    fun applyShowHide(showHideEntity: VisibilityRule, rootView: ViewGroup?) {
        //隐藏id集合有值则取出id集合
        val hide = showHideEntity.getHide()
        // Hide runs before show, so an id listed in both ends up visible.
        if (!hide.isNullOrEmpty()) {
            val hideIds: MutableList<String> = ArrayList()
            if (hide.contains(",")) {
                // Ids are not trimmed: "a, b" yields "a" and " b", and " b" does not match id "b".
                val split = hide.split(",")
                hideIds.addAll(split)
            } else {
                hideIds.add(hide)
            }

            AppLog.logTaggedError(
                "SHOW",

                "隐藏的id集合: $hideIds"
            )
            applyVisibilityToRoot(rootView, hideIds, false)
        }


        //显示id集合有值则取出id集合
        val show = showHideEntity.getShow()
        if (!show.isNullOrEmpty()) {
            val showIds: MutableList<String> = ArrayList()
            if (show.contains(",")) {
                val split = show.split(",")
                showIds.addAll(split)
            } else {
                showIds.add(show)
            }

            AppLog.logTaggedError(
                "SHOW",

                "显示的id集合: $showIds"
            )
            applyVisibilityToRoot(rootView, showIds, true)
        }
    }

    /**
     * The id is unwrapped with !! only inside the loop: a null id throws once the root has a
     * child, and an empty root returns null.
     */
    fun findLinkedCheckView(rootView: ViewGroup, linedId: String?): BaseCheckView? {
        AppLog.logTaggedError(
            "xyz-2018-0413",
            "多层显示隐藏View的子类: " + rootView.childCount
        )

        val traverselRootViewChildCount = rootView.childCount //所有一级view组件
        for (i in 0 until traverselRootViewChildCount) {
            val childAt = rootView.getChildAt(i) //遍历每一层, 因为可能这一层没找到
            val checkView = findCheckViewByLineId(childAt, linedId!!)
            if (checkView != null) {
                return checkView
            }
        }

        return null
    }

    /**
     * Returns the first visible match in depth-first order. Check views are matched by
     * viewColumnData.fieldId, other views by value.getFieldID(). A hidden check view's children
     * are still searched. Non-BaseView children are skipped.
     */
    fun findValueById(rootView: ViewGroup?, id: String?): ColumnValue? {
        if (rootView == null) {
            return null
        }
        val childCount = rootView.childCount
        for (i in 0 until childCount) {
            val childAt = rootView.getChildAt(i)
            if (childAt is BaseView) {
                if (childAt is BaseCheckView) {
                    val baseView = childAt
                    val viewColumnData = baseView.viewColumnData
                    // A null id matches a visible check view whose fieldId is also null.
                    if (viewColumnData != null && viewColumnData.fieldId == id && childAt.getVisibility() == View.VISIBLE) {
                        return baseView.getValue()
                    }
                    val linearLayout = childAt.childLinearLayout
                    val columnValue = findValueById(linearLayout, id)
                    if (columnValue != null) {
                        return columnValue
                    }
                } else {
                    val baseView = childAt
                    // Plain views are compared by their value's fieldID, not viewColumnData, and
                    // their children are never searched.
                    if (baseView.getValue().fieldID == id && baseView.getVisibility() == View.VISIBLE) {
                        return baseView.getValue()
                    }
                }
            }
        }
        return null
    }

    /**
     * mapName!! throws on null once the root has a child; an empty root returns null.
     */
    fun findViewByMapName(rootView: ViewGroup?, mapName: String?): BaseView? {
        if (rootView == null) {
            return null
        }
        val childCount = rootView.childCount
        for (i in 0 until childCount) {
            val childAt = rootView.getChildAt(i)

            val baseView = findBaseViewRecursive(childAt, mapName!!)
            if (baseView != null) {
                return baseView
            }
        }

        return null
    }

    /**
     * Returns null only for a null group, otherwise a list in depth-first order that may be empty;
     * a null or empty fieldId collects nothing.
     */
    fun collectViewsByFieldId(
        fieldId: String?,
        viewGroup: ViewGroup?
    ): MutableList<BaseView>? {
        if (viewGroup == null) {
            return null
        }
        val result = ArrayList<BaseView>()
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt != null) {
                appendViewsByFieldId(result, childAt, fieldId)
            }
        }
        return result
    }

    fun stopChAudioVoices(viewGroup: ViewGroup?) {
        if (viewGroup == null) {
            return
        }

        for (i in 0 until viewGroup.childCount) {
            val w = viewGroup.getChildAt(i)
            if (w == null) {
                continue
            }

            // A ChAudioVoiceView is stopped without searching its children; only BaseCheckView
            // containers are descended into.
            if (w is ChAudioVoiceView) {
                (w as ChAudioVoiceView).stopAudioAdapter()
            } else if (w is BaseCheckView) {
                val linearLayout = (w as BaseCheckView).childLinearLayout ?: continue
                stopChAudioVoices(linearLayout)
            } else {
                continue
            }
        }
    }

    fun addMultiWallId(multiWallId: String?) {

        // Null or empty ids are ignored and repeats are skipped, so the list holds distinct ids.
        if (multiWallId.isNullOrEmpty()) {
            return
        }
        if (!multiWallIds.contains(multiWallId)) {
            multiWallIds.add(multiWallId)
        }
    }

    /**
     * Both maps share the context.toString() key used by rootViewMap, and entries stay until
     * releaseAudioPlayers runs for that context.
     */
    private val audioPlayersByContext = HashMap<String, MutableList<AudioPlayerView>>()
    private val voicePlayersByContext = HashMap<String, MutableList<ChAudioVoiceView>>()

    /**
     * The list is created on the first registration for a key; there is no duplicate check, so
     * registering a player twice stores it twice.
     */
    fun registerAudioPlayer(context: Context, audioPlayer: AudioPlayerView) {
        val contextKey = context.toString()
        val players = audioPlayersByContext[contextKey] ?: ArrayList()
        players.add(audioPlayer)
        audioPlayersByContext[contextKey] = players
    }

    fun registerVoicePlayer(context: Context, audioPlayer: ChAudioVoiceView) {
        val contextKey = context.toString()
        val players = voicePlayersByContext[contextKey] ?: ArrayList()
        players.add(audioPlayer)
        voicePlayersByContext[contextKey] = players
    }

    /**
     * Every other AudioPlayerView of the same context pauses, and every voice view there resets
     * its selection.
     */
    fun pauseOtherPlayers(context: Context, audioPlayer: AudioPlayerView) {
        val contextKey = context.toString()
        val players = audioPlayersByContext[contextKey]
        if (players != null) {
            for (player in players) {
                if (player != audioPlayer) {
                    player.pauseIfPlaying()
                }
            }
        }

        val voicePlayers = voicePlayersByContext[contextKey]
        if (voicePlayers != null) {
            for (voicePlayer in voicePlayers) {
                voicePlayer.resetSelection()
            }
        }
    }

    /**
     * 暂停语音模式播放的音频
     */
    fun pauseOtherVoices(context: Context, audioPlayer: ChAudioVoiceView) {
        // Mirror of pauseOtherPlayers: every AudioPlayerView pauses, and only the voice views
        // other than audioPlayer reset.
        val contextKey = context.toString()
        val players = audioPlayersByContext[contextKey]
        if (players != null) {
            for (player in players) {
                player.pauseIfPlaying()
            }
        }

        val voicePlayers = voicePlayersByContext[contextKey]
        if (voicePlayers != null) {
            for (voicePlayer in voicePlayers) {
                if (voicePlayer != audioPlayer) {
                    voicePlayer.resetSelection()
                }
            }
        }
    }

    /**
     * Releases this context's players and removes their lists from both maps. It also releases the
     * shared AudioPlayer instance, whatever the context.
     */
    fun releaseAudioPlayers(context: Context) {
        val contextKey = context.toString()
        // Voice views are only dropped from the map; release() is called on the AudioPlayerView
        // list alone.
        voicePlayersByContext.remove(contextKey)
        val players = audioPlayersByContext.remove(contextKey)
        if (players != null) {
            for (player in players) {
                player.release()
            }
        }

        AudioPlayer.getInstance().release()
    }
}
