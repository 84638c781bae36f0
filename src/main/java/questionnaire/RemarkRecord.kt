/*
 * Holds the remarks attached to a module, parsed from JSON by Gson as a list of nested items plus
 * an edit flag read as an integer.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class RemarkRecord : IntHolder() {
    /**
     * Null when the JSON has no Remark key, as opposed to an empty list for an empty array.
     */
    @SerializedName("Remark") var remark: List<RemarkItem>? = null
    @SerializedName("IsEdit") var isEdit: Int = 0

    class RemarkItem : IntHolder() {
        @SerializedName("ModuleRemark") var moduleRemark: String? = null
        var UpdateUser: String? = null
        @SerializedName("CreateUser") var createUser: String? = null
        var IsDeleted: Int = 0
        var UpdateTime: String? = null
        var DatastatusinfoId: String? = null
        @SerializedName("Type") var type: String? = null
        var IsDataEntity: Boolean = false
        var IsDelete: Boolean = false
        @SerializedName("CreateRolename") var createRolename: String? = null
        @SerializedName("Id") var id: String? = null
        @SerializedName("CreateTime") var createTime: String? = null
        @SerializedName("ModuleId") var moduleId: String? = null
        /**
         * Parsed as a 32-bit Int, so the JSON number must fit that range.
         */
        var Timestamp: Int = 0
        @SerializedName("CreateUserName") var createUserName: String? = null
    }
}
