/*
 * Describes one form field and its entered value, mapped to JSON keys through Gson annotations.
 * The text value, key and image read back as an empty string instead of null, and the table rows
 * read back as an empty list. Quotes are stripped from the text value both when it is stored and
 * when it is read. Selection state and tag are transient, so Gson leaves them out.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

open class ColumnValue (
    fieldID: String?, mapName:String?, enName:String?, columnName:String?, isRequired:Int,
    fieldInputType:Int, inputValue:String?, inputKey:String?,inputImg:String?, currentUnit:String?,
    inputTableValue:List<InputTableRow>?
)
    : IntHolder(), Cloneable {

    ///输入框类型
    @SerializedName("FieldInputType") var fieldInputType: Int = fieldInputType

    ///字段英文名
    @SerializedName("EnName") var enName:String? = enName

    ///字段名称
    @SerializedName("FieldName") var fieldName:String? = mapName

    ///字段Id
    @SerializedName("FieldID") var fieldID: String? = fieldID

    ///字段原名
    @SerializedName("ColumnName") var columnName: String? = columnName

    ///0，非必填 1，必填
    @SerializedName("IsRequired") var isRequired  = isRequired


    /**
     * 输入文本字符串，读取和写入时去掉双引号和单引号
     */
    @SerializedName("InputValue") var inputValue: String? = inputValue
        get() = field.let {
            // Null or empty reads as an empty string; otherwise every double and single quote is
            // removed, so a stored a"b'c reads as abc.
            if (it.isNullOrEmpty()) "" else Regex("\"").replace(it, "").let { word ->
                Regex("'").replace(word, "")
            }
        }
        set(inputValue)  {
            // Null is stored as null, and the getter still turns it into an empty string.
            field = inputValue?.let {
                //过滤双引号和单引号
               if (it.isNotEmpty()){
                   Regex("\"").replace(it, "").let { word->
                       Regex("'").replace(word, "")
                   }
               }else{
                   it
               }
            }
        }

    /**
     * 表格行数据
     */
    @SerializedName("InputTableValue") var inputTableValue: MutableList<InputTableRow>? = inputTableValue?.toMutableList()
        get() = field ?: mutableListOf()


    /**
     * 如果是单选，入库传值
     * 多选:传值是名字1,名字2
     */
    @SerializedName("InputKey") var inputKey: String? = inputKey
        get() = if (field.isNullOrEmpty()) "" else field

    /**
     * 输入图片
     */
    @SerializedName("InputImg") var inputImg: String? = inputImg
        get() = if (field.isNullOrEmpty()) "" else field

    ///单位名称
    @SerializedName("CurrentUnit") var currentUnit: String? = currentUnit


    ///语音数据集合
    @SerializedName("InputAudio") var inputAudio: MutableList<AudioVoiceModel>? = null

    /// 是否已选中
    @Transient
    var isSelected = false  // 默认未选中

    ///临时标记，不参与序列化
    @Transient
    var tag: String? = null


    /**
     * Builds a blank field with empty strings, both flags zero and no rows, going through the
     * constructor below, which sets the image to empty.
     */
    constructor(): this("","","","",0,0,"","","",null){

    }


    /**
     * Takes the same arguments as the primary constructor minus the image, which is passed as an
     * empty string.
     */
    constructor(
        fieldID: String?,mapName: String?,enName:String?, columnName: String?, isRequired: Int,fieldInputType:Int,
        inputValue: String?, inputKey: String?, currentUnit: String?, inputTableValue: List<InputTableRow>?
    ):
            this(fieldID,mapName,enName, columnName, isRequired,fieldInputType,inputValue, inputKey,"", currentUnit, inputTableValue)


    /**
     * Object.clone copies references, so the copy shares the table and audio lists with this
     * object.
     */
    public override fun clone(): ColumnValue {
        return try {
            super.clone() as ColumnValue
        } catch (e: Exception) {
            // On failure the trace is printed and a blank field is returned instead of a copy.
            e.printStackTrace()
            ColumnValue()
        }
    }

    /**
     * Value, key and table go through their getters, so null prints as empty.
     */
    override fun toString(): String {
        return "ColumnValue(EnName=$enName,FieldId=$fieldID, FieldName=$fieldName," +
                "CurrentUnit=$currentUnit, InputTableValue=$inputTableValue" +
                ",InputKey:$inputKey,InputValue:$inputValue,InputAudio:$inputAudio" +
                ")"
    }


}
