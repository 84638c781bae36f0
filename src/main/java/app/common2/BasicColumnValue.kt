/*
 * Extends ColumnValue with a nested list of further column values. Every constructor argument
 * passes unchanged to the superclass, so this class adds only that list and its own toString.
 */
package app.common2

class BasicColumnValue(
    fieldID: String?,
    mapName: String?,
    enName: String?,
    columnName: String?,
    isRequired: Int,
    fieldInputType: Int,
    inputValue: String?,
    inputKey: String?,
    currentUnit: String?,
    inputTableValue: List<InputTableRow>?
) : ColumnValue(
    fieldID,
    mapName,
    enName,
    columnName,
    isRequired,
    fieldInputType,
    inputValue,
    inputKey,
    currentUnit,
    inputTableValue
) {

    @JvmField var columnValueList: List<ColumnValue>? = null

    /**
     * In the no-arg form every String argument is empty, both ints are 0 and the table value is
     * null.
     */
    constructor() : this(
        "", "", "", "", 0, 0, "", "", "", null
    )

    fun getColumnValueList(): List<ColumnValue>? {
        return columnValueList
    }

    fun setColumnValueList(columnValueList: List<ColumnValue>?) {
        this.columnValueList = columnValueList
    }

    /**
     * fieldName and inputAudio are read from ColumnValue; they are not constructor arguments here.
     */
    override fun toString(): String {
        return "BasicColumnValue(FieldName=$fieldName, InputTableValue=$inputTableValue," +
                "InputKey:$inputKey,InputValue:$inputValue,InputAudio:$inputAudio" +
                ",columnValueList=$columnValueList" +
                ")"
    }


}
