package app.model3

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * Field names keep the JSON's underscores, except versionName and releaseDateFormat; every field
 * except is_Deleted is a nullable string defaulting to null.
 */
class AppVersionInfo : IntHolder() {

    var confirm_Status: String? = null
    var content: String? = null
    var create_Time: String? = null

    var create_User: String? = null
    var create_UserName: String? = null
    var features: String? = null
    var fileSize: String? = null
    var id: String? = null

    var is_Deleted: Boolean = false
    var project_Id: String? = null
    var release_Date: String? = null
    @SerializedName("release_DateFormat") var releaseDateFormat: String? = null
    var type: String? = null
    var update_Time: String? = null
    var update_User: String? = null
    var version: String? = null
    @SerializedName("version_Name") var versionName: String? = null
}
