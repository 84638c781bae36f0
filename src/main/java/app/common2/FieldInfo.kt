package app.common2

import app.state.IntHolder

/**
 * Each getter returns its field as stored, null until the matching setter runs; values are not
 * checked.
 */
class FieldInfo : IntHolder() {
    private var FieldId: String? = null
    private var FieldUnit: String? = null
    private var FieldValue: String? = null


    fun getFieldId(): String? {
        return FieldId
    }

    fun getFieldUnit(): String? {
        return FieldUnit
    }

    fun getFieldValue(): String? {
        return FieldValue
    }


    fun setFieldId(str: String?) {
        this.FieldId = str
    }

    fun setFieldUnit(str: String?) {
        this.FieldUnit = str
    }

    fun setFieldValue(str: String?) {
        this.FieldValue = str
    }
}
