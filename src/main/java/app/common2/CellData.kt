package app.common2

import app.state.IntHolder

/**
 * All seven fields start null and the setters store values unchecked, so a cell can hold any mix
 * of ids and values.
 */
class CellData : IntHolder() {
    private var Value: String? = null
    private var Unit: String? = null
    private var TableId: String? = null
    private var RowId: String? = null
    private var FieldId: String? = null
    private var DataId: String? = null
    /**
     * Its name starts lowercase, unlike the other fields, which matters to anything mapping fields
     * by name.
     */
    private var mongoId:String? = null


    fun getDataId(): String? {
        return DataId
    }

    fun getFieldId(): String? {
        return FieldId
    }


    fun getMongoId(): String? {
        return mongoId
    }

    fun getRowId(): String? {
        return RowId
    }

    fun getTableId(): String? {
        return TableId
    }

    fun getUnit(): String? {
        return Unit
    }

    fun getValue(): String? {
        return Value
    }


    fun setDataId(str: String?) {
        this.DataId = str
    }

    fun setFieldId(str: String?) {
        this.FieldId = str
    }

    fun setMongoId(mongoId: String?) {
        this.mongoId = mongoId
    }

    fun setRowId(str: String?) {
        this.RowId = str
    }

    fun setTableId(str: String?) {
        this.TableId = str
    }

    fun setUnit(str: String?) {
        this.Unit = str
    }

    fun setValue(str: String?) {
        this.Value = str
    }
}
