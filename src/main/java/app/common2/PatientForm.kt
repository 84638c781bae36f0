package app.common2

import app.state.IntHolder

/**
 * name:PatientForm<br>
 */
class PatientForm: IntHolder() {
    /**
     * Each String getter here turns null into "" and stores it. Reads never return null, and the
     * first read changes the field.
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
    var PatientId: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    var TableId: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    var TableName: String? = null
        get() {
            if(field == null) {
                field = ""
            }
            return field
        }

    /**
     * Null is replaced by a new ArrayList on first read and kept, so later reads return that same
     * list.
     */
    var ModuleCollection: List<ModuleData>? = null
        get() {
            if (field == null)
                field = ArrayList()
            return field
        }

    class ModuleData: IntHolder() {
        /**
         * 模块id
         */
        var TableId: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 模块名称
         */
        var TableName: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * field字段集合
         */
        var FieldCollection: List<FieldData>? = null
            get() {
                if (field == null)
                    field = ArrayList()
                return field
            }

        /**
         * This has no null-replacing getter, so unlike the other collections it can read as null.
         */
        var ModuleCollection: Any? = null
    }

    class FieldData: IntHolder() {
        /**
         * 字段id
         */
        var FieldID: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段键值
         */
        var InputKey: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段名称
         */
        var FieldName: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 输入类型
         */
        var FieldInputType: Int = 0

        /**
         * 字段内容
         */
        var InputValue: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        var CurrentUnit: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 语音内容
         */
        var InputAudio: List<AudioVoiceModel>? = null

        /**
         * 字段内容
         */
        var InputImg: String? = null
            get() {
                if(field == null) {
                    field = ""
                }
                return field
            }

        /**
         * 字段内容
         */
        var InputTableValue: List<InputTableRow>? = null
            get() {
                if (field == null)
                    field = ArrayList()
                return field
            }

        /**
         * Null or empty gives "". For type 5, "a\nb" becomes "a&br&b"; for other types it becomes
         * "ab". Only \n is handled, so \r stays.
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
         * Edits every cell of every row in place, formatting both value and key by each cell's own
         * input type. Null rows or cell lists are skipped.
         */
        private fun formatTableValues(inputTableValue: List<InputTableRow>?) {
            inputTableValue?.forEach { it.fieldCollection?.forEach {
                it.inputValue = formatInputValue(it.inputValue, it.fieldInputType)
                it.inputKey = formatInputValue(it.inputKey, it.fieldInputType)
            } }
        }
        /**
         * Formats by the current FieldInputType, so set that first or the newline rule may differ.
         */
        fun setFormattedInputValue(inputValue: String?) {
            this.InputValue = formatInputValue(inputValue, FieldInputType)
        }

        /**
         * Null becomes an empty list. The given list is stored as is, after its cells are
         * formatted.
         */
        fun setFormattedTableValue(inputTableValue: List<InputTableRow>?) {
            val inputTableValueTemp = inputTableValue ?: ArrayList()

            formatTableValues(inputTableValueTemp)
            this.InputTableValue = inputTableValueTemp
        }

    }
}
