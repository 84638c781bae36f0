/*
 * Defines a menu node that can nest, because childMenuList holds more MenuItem objects and so
 * forms a tree of any depth. Only two fields are annotated, and the rest read keys spelled as the
 * property names.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class MenuItem : IntHolder() {
    var id: String? = null
    var moduleId: String? = null
    var menuName: String? = null
    var activeName: String? = null
    var childMenuList: List<MenuItem>? = null
    var description: String? = null
    @SerializedName("OcrSupplier") var ocrSupplier:Int = 0
    var url: Any? = null
    var version: String? = null
    var visitId: String? = null
    @SerializedName("CheckModuleType") var checkModuleType:Int = 0
    var isMedicineRecycle:Int = 0
    var isRequired:Int = 0
}
