/*
 * Holds one form field's configuration as Gson-mapped properties. Every value has exactly one
 * stored property with a @SerializedName key, and the alternate names read that same property (two
 * of them also write it). The class has a no-argument constructor, so a key missing from the JSON
 * keeps its initial value: 0 for the Int flags and counts, null for strings and lists. Child
 * fields, table columns and sub-columns nest as further ViewColumn lists, and compareTo orders
 * table columns by sort.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 字段定义：一个表单控件的配置（控件类型、名称、选项、单位、取值范围、联动），由服务端 JSON 解析而来
 * (TypeToken<List<ViewColumn>>)。字段的值见 ColumnValue。
 *
 * Each value has one stored property with its JSON key. The widgets read some of them under other
 * names; those names are plain getters over the stored property and are not serialized.
 */
class ViewColumn : IntHolder(), Comparable<ViewColumn> {

    ///字段Id
    @SerializedName("FieldID")
    var fieldId: String? = null
    /**
     * Getter-only aliases have no backing field, so Gson neither reads nor writes them.
     */
    val columnId: String? get() = fieldId
    val tableId: String? get() = fieldId

    ///字段映射名，如 "birthday"、"sex"
    @SerializedName("FieldName")
    var fieldName: String? = null
    val mapName: String? get() = fieldName

    ///字段英文名
    @SerializedName("EnName")
    var enName: String? = null

    ///字段名称（标题）
    @SerializedName("ColumnName")
    var columnName: String? = null
    /**
     * ocrMapName and moduleName also return the title columnName, not fieldName.
     */
    val title: String? get() = columnName
    val displayName: String? get() = columnName
    val tableKey: String? get() = columnName
    val ocrMapName: String? get() = columnName
    val moduleName: String? get() = columnName

    ///0，非必填 1，必填
    @SerializedName("IsRequired")
    var isRequired: Int = 0
    val needFul: Int get() = isRequired

    ///控件类型：0 编辑、1/3 单选、2 多选、4 日期、9/26/29 表格、53 语音……（见 ParseViewFactory）
    @SerializedName("FieldInputType")
    var fieldInputType: Int = 0
    /**
     * This is the only writable type alias: setting inputType changes fieldInputType, and with it
     * type, columnInputType and fieldType.
     */
    var inputType: Int
        get() = fieldInputType
        set(value) { fieldInputType = value }
    val type: Int get() = fieldInputType
    val columnInputType: Int get() = fieldInputType
    val fieldType: Int get() = fieldInputType

    ///数据类型（FieldTypeUtil.FieldType），7 为只读
    @SerializedName("ColumnType")
    var columnType: Int = 0
    val viewType: Int get() = columnType
    val displayType: Int get() = columnType

    /**
     * Writes columnType, so viewType and displayType change with it; setShowStatus(7) makes the
     * field read-only by the rule noted above.
     */
    fun setShowStatus(status: Int) {
        columnType = status
    }

    ///拍照类型，"ocr"/"allocr" 时拍照后识别
    @SerializedName("PhotoType")
    var photoType: String? = null
    /**
     * columnValue returns photoType, such as "ocr" or "allocr".
     */
    val columnValue: String? get() = photoType

    ///备注
    @SerializedName("Remark")
    var remark: String? = null

    ///输入提示
    @SerializedName("Hint")
    var hint: String? = null

    ///选项
    @SerializedName("Options")
    var options: MutableList<SelectOption>? = null
    /**
     * optionList writes through to options, so both names always show the same list object.
     */
    var optionList: MutableList<SelectOption>?
        get() = options
        set(value) { options = value }
    val selectOptions: MutableList<SelectOption>? get() = options

    ///单位选项
    @SerializedName("UnitOptions")
    var unitOptions: MutableList<UnitOption>? = null
    val unitList: MutableList<UnitOption>? get() = unitOptions

    ///选项关联的子字段，按 parentValue 显示或隐藏
    @SerializedName("ChildColumns")
    var childColumns: MutableList<ViewColumn>? = null

    /**
     * getValueList returns childColumns, the option-linked children, not the table columns in
     * children.
     */
    fun getValueList(): MutableList<ViewColumn>? = childColumns

    ///表格的列
    @SerializedName("Children")
    var children: MutableList<ViewColumn>? = null
    /**
     * tableData, tableDataList and columnValues all return the table columns in children.
     */
    val tableData: MutableList<ViewColumn>? get() = children
    val tableDataList: MutableList<ViewColumn>? get() = children
    val columnValues: MutableList<ViewColumn>? get() = children

    ///下级列
    @SerializedName("SubColumns")
    var subColumns: MutableList<ViewColumn>? = null

    ///作为子字段时，父字段选中此值才显示
    @SerializedName("ParentValue")
    var parentValue: String? = null
    /**
     * All four aliases, currentValue included, return the configured parentValue.
     */
    val parentSelectValue: String? get() = parentValue
    val fieldKey: String? get() = parentValue
    val matchValue: String? get() = parentValue
    val currentValue: String? get() = parentValue

    ///单选点击时记入搜索历史的键
    @SerializedName("WallId")
    var wallId: String? = null
    /**
     * groupName and historyKey both return wallId.
     */
    val groupName: String? get() = wallId
    val historyKey: String? get() = wallId

    ///是否显示 NA/ND/UK/UC 选项，1 显示
    @SerializedName("IsNA")
    var naFlag: Int = 0
    /**
     * Each of NA, ND, UK and UC keeps one Int under its JSON key, with four read-only aliases that
     * all return the same number.
     */
    val na: Int get() = naFlag
    val isNa: Int get() = naFlag
    val hasNa: Int get() = naFlag
    val showNa: Int get() = naFlag

    @SerializedName("IsND")
    var ndFlag: Int = 0
    val nd: Int get() = ndFlag
    val isNd: Int get() = ndFlag
    val hasNd: Int get() = ndFlag
    val showNd: Int get() = ndFlag

    @SerializedName("IsUK")
    var ukFlag: Int = 0
    val uk: Int get() = ukFlag
    val isUk: Int get() = ukFlag
    val hasUk: Int get() = ukFlag
    val showUk: Int get() = ukFlag

    @SerializedName("IsUC")
    var ucFlag: Int = 0
    val uc: Int get() = ucFlag
    val isUc: Int get() = ucFlag
    val hasUc: Int get() = ucFlag
    val showUc: Int get() = ucFlag

    ///取值范围（第一项）
    @SerializedName("MaxValue")
    var maxValue: String? = null

    /**
     * Like maxValue, minValue and all the warning limits below are kept as the strings sent; this
     * class does no parsing or comparison of them.
     */
    @SerializedName("MinValue")
    var minValue: String? = null

    ///预警值（第一级）
    @SerializedName("MaxWarnValue")
    var maxWarnValue: String? = null
    val maxWarnLimit: String? get() = maxWarnValue

    @SerializedName("MinWarnValue")
    var minWarnValue: String? = null
    val minWarnLimit: String? get() = minWarnValue

    ///取值范围（第二项）
    @SerializedName("SecondMaxValue")
    var secondMaxValue: String? = null
    /**
     * Each second- and third-level limit has one or two read aliases; for example, maxValue2
     * returns secondMaxValue.
     */
    val maxValue2: String? get() = secondMaxValue

    @SerializedName("SecondMinValue")
    var secondMinValue: String? = null
    val minValue2: String? get() = secondMinValue

    ///预警值（第二级）
    @SerializedName("SecondMaxWarnValue")
    var secondMaxWarnValue: String? = null
    val maxWarnValue2: String? get() = secondMaxWarnValue
    val secondMaxWarnLimit: String? get() = secondMaxWarnValue

    @SerializedName("SecondMinWarnValue")
    var secondMinWarnValue: String? = null
    val minWarnValue2: String? get() = secondMinWarnValue
    val secondMinWarnLimit: String? get() = secondMinWarnValue

    ///预警值（第三级）
    @SerializedName("ThirdMaxWarnValue")
    var thirdMaxWarnValue: String? = null
    val thirdMaxWarnLimit: String? get() = thirdMaxWarnValue

    @SerializedName("ThirdMinWarnValue")
    var thirdMinWarnValue: String? = null
    val thirdMinWarnLimit: String? get() = thirdMinWarnValue

    ///标尺两端的文字
    @SerializedName("MinLabel")
    var minLabel: String? = null

    @SerializedName("MaxLabel")
    var maxLabel: String? = null

    ///最大输入长度，0 不限
    @SerializedName("MaxLength")
    var maxLength: Int = 0

    ///整数位数，0 不限
    @SerializedName("DigitCount")
    var digitCount: Int = 0

    ///小数位数
    @SerializedName("DecimalText")
    var decimalText: String? = null

    ///精度（小数位数）
    @SerializedName("Accuracy")
    var accuracy: String? = null
    /**
     * accuracyStr returns accuracy; decimalText is a separate key and is not derived from either.
     */
    val accuracyStr: String? get() = accuracy

    ///翻转表格的行标题，逗号分隔
    @SerializedName("TableTitle")
    var tableTitle: String? = null

    ///表格显示方式：1 翻转，2 语音
    @SerializedName("DisplayMode")
    var displayMode: Int = 0

    ///说明图片，逗号分隔
    @SerializedName("ImageUrls")
    var imageUrls: String? = null

    ///说明音频
    @SerializedName("AudioUrl")
    var audioUrl: String? = null

    ///参与计算的字段Id，逗号分隔
    @SerializedName("CalculateColIds")
    var calculateColIds: String? = null

    ///显示隐藏联动的字段Id，逗号分隔
    @SerializedName("ValueColIds")
    var valueColIds: String? = null

    ///实时检测的字段Id，逗号分隔
    @SerializedName("RealTimeColIds")
    var realTimeColIds: String? = null

    ///1 时通知跳过访视
    @SerializedName("IsSkipVisit")
    var skipVisit: Int = 0

    ///排序号，表格的列按它排序
    @SerializedName("Sort")
    var sort: Int = 0

    /**
     * Orders by sort ascending only, so columns with equal sort compare as 0. Sort 2 comes before
     * 5, and a stable sort keeps equal ones in server order.
     */
    override fun compareTo(other: ViewColumn): Int = sort.compareTo(other.sort)
}

