/*
 * Gson model reading a JSON "FileSize" object whose value field holds a Long size.
 */
package graphics.path

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class FileSizeHolder : IntHolder() {
    @SerializedName("FileSize") var fileSize: FileSizeHolder.SizeValue? = null

    class SizeValue : IntHolder() {
        var value: Long = 0
    }
}
