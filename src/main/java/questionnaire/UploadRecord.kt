package questionnaire

import app.state.IntHolder

class UploadRecord : IntHolder() {
    var UploadTime: String? = null
    /**
     * QuestionType is a String here but an Int in HistoryRecord and QuestionRecord, so convert
     * before comparing them.
     */
    var QuestionType: String? = null
    var UploadUser: String? = null
    var UploadRole: String? = null
    var ImgContents: List<ImageInfo>? = null
    var Operation: String? = null
    var OperationRemark: String? = null
    var OperationColor: String? = null

    class ImageInfo : IntHolder() {
        var ImgName: String? = null
        var ImgUrl: String? = null
        var ImgId: String? = null
        var ImgStatus: Int = 0
    }
}
