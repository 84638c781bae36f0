/*
 * Holds one upload event parsed from JSON by Gson: who uploaded it and when, the operation applied
 * with its remark and colour, and the list of images involved.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class UploadRecord : IntHolder() {
    @SerializedName("UploadTime") var uploadTime: String? = null
    /**
     * Typed String here, while QuestionRecord and HistoryRecord read QuestionType as Int.
     */
    @SerializedName("QuestionType") var questionType: String? = null
    @SerializedName("UploadUser") var uploadUser: String? = null
    @SerializedName("UploadRole") var uploadRole: String? = null
    @SerializedName("ImgContents") var imgContents: List<ImageInfo>? = null
    @SerializedName("Operation") var operation: String? = null
    @SerializedName("OperationRemark") var operationRemark: String? = null
    @SerializedName("OperationColor") var operationColor: String? = null

    class ImageInfo : IntHolder() {
        @SerializedName("ImgName") var imgName: String? = null
        @SerializedName("ImgUrl") var imgUrl: String? = null
        @SerializedName("ImgId") var imgId: String? = null
        var ImgStatus: Int = 0
    }
}
