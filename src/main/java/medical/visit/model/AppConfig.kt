/*
 * Remote app settings read by Gson: integer feature flags, two signing strings, menu groups and
 * two lists of text/value choices.
 */
package medical.visit.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class AppConfig : IntHolder() {
    @SerializedName("QuickPhoto") var quickPhoto = 0
    @SerializedName("LFReasonMust") var iLFReasonMust = 0
    @SerializedName("PerfectInfo") var perfectInfo = 0
    @SerializedName("OcrStatus") var ocrStatus = 0
    var TencentSign: String? = null
    var AliAppcode: String? = null
    /**
     * Reuses VersionInfo, so each group carries its own version and menu list.
     */
    @SerializedName("MenuGroups") var menuGroups: List<VersionInfo>? = null
    @SerializedName("CRAQuestionType") var craQuestionType: List<ChoiceItem>? = null
    @SerializedName("PassInstructType") var passInstructType: List<ChoiceItem>? = null

    /**
     * One text/value pair, shared by the question-type and instruct-type lists.
     */
    class ChoiceItem : IntHolder() {
        @SerializedName("Text") var text: String? = null
        @SerializedName("Value") var value: String? = null
    }
}
