/*
 * Models a patient form as Gson-mapped data: the form holds modules, each module holds field
 * entries, and each field can carry text, audio, image and table values. Most string and list
 * properties have a getter that swaps a null backing field for an empty string or a new ArrayList
 * and stores it. Gson writes fields directly and skips these getters, so the defaulting happens on
 * the first read. Field entries clean up newlines before a value is stored through their
 * setFormatted methods.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * name:PatientForm<br>
 */
class PatientForm: IntHolder() {
    /**
     * This property has no annotation, so Gson matches it to the JSON key _id.
     */
    var _id: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    /**
     * 患者id
     */
    @SerializedName("PatientId") var patientId: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("TableId") var tableId: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    @SerializedName("TableName") var tableName: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    /**
     * Reading a null list stores a new empty ArrayList, so every later read returns that same
     * instance instead of a new list each time.
     */
    @SerializedName("ModuleCollection") var moduleCollection: List<ModuleData>? = null
        get() {
            if (field == null)
                field = ArrayList()
            return field
        }

    class ModuleData: IntHolder() {
        /**
         * 模块id
         */
        @SerializedName("TableId") var tableId: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 模块名称
         */
        @SerializedName("TableName") var tableName: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * field字段集合
         */
        @SerializedName("FieldCollection") var fieldCollection: List<FieldData>? = null
            get() {
                if (field == null)
                    field = ArrayList()
                return field
            }

        /**
         * This property is typed Any, so Gson fills it with its generic tree of maps, lists,
         * strings and numbers, and no getter gives it a default.
         */
        @SerializedName("ModuleCollection") var moduleCollection: Any? = null
    }

    class FieldData: IntHolder() {
        /**
         * 字段id
         */
        @SerializedName("FieldID") var fieldID: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段键值
         */
        @SerializedName("InputKey") var inputKey: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段名称
         */
        @SerializedName("FieldName") var fieldName: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 输入类型
         */
        @SerializedName("FieldInputType") var fieldInputType: Int = 0

        /**
         * 字段内容
         */
        @SerializedName("InputValue") var inputValue: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        @SerializedName("CurrentUnit") var currentUnit: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 语音内容
         */
        @SerializedName("InputAudio") var inputAudio: List<AudioVoiceModel>? = null

        /**
         * 字段内容
         */
        @SerializedName("InputImg") var inputImg: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段内容
         */
        @SerializedName("InputTableValue") var inputTableValue: List<InputTableRow>? = null
            get() {
                if (field == null)
                    field = ArrayList()
                return field
            }

        /**
         * Cleans a value for storage: null or empty gives "", and a value without "\n" comes back
         * unchanged. Otherwise, input type 5 turns each "\n" into "&br&" and any other type drops
         * it. For example, "a\nb" gives "a&br&b" for type 5 and "ab" for type 2.
         */
        private fun formatInputValue(inputValue: String?, fieldInputType: Int): String? {
            if (inputValue.isNullOrEmpty()) return ""

            if (inputValue.contains("\n")) {
                return if (fieldInputType == 5) {
                    inputValue.replace("\n", "&br&")
                } else {
                    inputValue.replace("\n", "")
                }
            }
            return inputValue
        }

        /**
         * Changes the given rows in place: each row's field entries run their inputValue and
         * inputKey through formatInputValue, using that entry's own fieldInputType. A null list
         * does nothing.
         */
        private fun formatTableValues(inputTableValue: List<InputTableRow>?) {
            inputTableValue?.forEach { it.fieldCollection?.forEach {
                it.inputValue = formatInputValue(it.inputValue, it.fieldInputType)
                it.inputKey = formatInputValue(it.inputKey, it.fieldInputType)
            } }
        }
        /**
         * Formats with the current fieldInputType, so that type must be set before this call or
         * the wrong newline rule applies.
         */
        fun setFormattedInputValue(inputValue: String?) {
            this.inputValue = formatInputValue(inputValue, fieldInputType)
        }

        /**
         * A null argument becomes a new empty list. Otherwise the passed list itself is formatted
         * in place and stored, so the caller's rows change too.
         */
        fun setFormattedTableValue(inputTableValue: List<InputTableRow>?) {
            val inputTableValueTemp = inputTableValue ?: ArrayList()

            formatTableValues(inputTableValueTemp)
            this.inputTableValue = inputTableValueTemp
        }

    }
}
