package medical.visit.model

import app.state.IntHolder

class AppConfig : IntHolder() {
    var QuickPhoto = 0
    var LFReasonMust = 0
    var PerfectInfo = 0
    var TencentSign: String? = null
    var AliAppcode: String? = null
    /**
     * Entries are VersionInfo, so sorting them puts higher versions first.
     */
    var MenuGroups: List<VersionInfo>? = null
    var CRAQuestionType: List<ChoiceItem>? = null
    var PassInstructType: List<ChoiceItem>? = null

    class ChoiceItem : IntHolder() {
        var Text: String? = null
        var Value: String? = null
    }
}
