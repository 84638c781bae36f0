/*
 * Pairs a field id with its value and unit, which Gson reads from the keys FieldId, FieldValue and
 * FieldUnit. The explicit accessors wrap @JvmField fields, which get no generated ones.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class FieldInfo : IntHolder() {
    @SerializedName("FieldId") @JvmField var fieldId: String? = null
    @SerializedName("FieldUnit") @JvmField var fieldUnit: String? = null
    @SerializedName("FieldValue") @JvmField var fieldValue: String? = null


    fun getFieldId(): String? {
        return fieldId
    }

    fun getFieldUnit(): String? {
        return fieldUnit
    }

    fun getFieldValue(): String? {
        return fieldValue
    }


    fun setFieldId(str: String?) {
        this.fieldId = str
    }

    fun setFieldUnit(str: String?) {
        this.fieldUnit = str
    }

    fun setFieldValue(str: String?) {
        this.fieldValue = str
    }
}
