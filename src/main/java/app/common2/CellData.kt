/*
 * Carries one table cell's value and unit with the ids of its table, row, field and data record,
 * which Gson maps from capitalized JSON keys.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class CellData : IntHolder() {
    @SerializedName("Value") @JvmField var value: String? = null
    @SerializedName("Unit") @JvmField var unit: String? = null
    @SerializedName("TableId") @JvmField var tableId: String? = null
    @SerializedName("RowId") @JvmField var rowId: String? = null
    @SerializedName("FieldId") @JvmField var fieldId: String? = null
    @SerializedName("DataId") @JvmField var dataId: String? = null
    @JvmField var mongoId:String? = null


    fun getDataId(): String? {
        return dataId
    }

    fun getFieldId(): String? {
        return fieldId
    }


    fun getMongoId(): String? {
        return mongoId
    }

    fun getRowId(): String? {
        return rowId
    }

    fun getTableId(): String? {
        return tableId
    }

    fun getUnit(): String? {
        return unit
    }

    fun getValue(): String? {
        return value
    }


    fun setDataId(str: String?) {
        this.dataId = str
    }

    fun setFieldId(str: String?) {
        this.fieldId = str
    }

    fun setMongoId(mongoId: String?) {
        this.mongoId = mongoId
    }

    fun setRowId(str: String?) {
        this.rowId = str
    }

    fun setTableId(str: String?) {
        this.tableId = str
    }

    fun setUnit(str: String?) {
        this.unit = str
    }

    fun setValue(str: String?) {
        this.value = str
    }
}
