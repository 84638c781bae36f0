/*
 * Fills the input views of a form container from saved data: a JSON list of column values, ID-card
 * fields, research-center options and a JSON list of images. fillFromJson decodes line breaks,
 * parses the text with Gson into ColumnValue objects and calls fillViewValues with
 * FormViewHelper.isFlag set to true. fillViewValues walks only the direct children of the
 * container and matches each BaseView to a value by field id through findMatchingValue. The other
 * fill methods find target views by map name through FormViewHelper and write into them directly.
 */
package app.form

import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.SelectOption
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.JsonHelper
import app.forms.FormViewHelper
import app.model4.PatientApproval
import app.project.model.PatientEditInfo
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChHierarchicalCheckBox
import com.lordator.red.trail.ui.parse.weight.ChPhotoView
import com.google.gson.reflect.TypeToken

object FormFiller {
    // Callers reach this object as FormFiller.getInstance().
    fun getInstance() = this

    /**
     * The anonymous subclass keeps the generic List<PatientApproval> type so Gson can read it at
     * runtime; ValueListToken does the same for List<ColumnValue>.
     */
    class ImageListToken : TypeToken<List<PatientApproval>>()

    class ValueListToken : TypeToken<List<ColumnValue>>()

    /**
     * Among entries whose fieldID equals matchId, returns the first one with a non-empty
     * inputValue after decoding; if none has one, returns the last empty match; if nothing
     * matches, returns null. Example: entries (a, ""), (a, "x") with matchId a first keep (a, "")
     * as the fallback, then return (a, "x").
     */
    private fun findMatchingValue(
        columnValues: List<ColumnValue>,
        matchId: String?,
        childAt: View?
    ): ColumnValue? {

        AppLog.logWithTag("setValueTag", "matchId:$matchId")
        var found: ColumnValue? = null

        for (value in columnValues) {

            AppLog.logWithTag("setValueTag", "FieldID:${value.fieldID}")

            // Empty ids never match, even when both sides are empty.
            if (!value.fieldID.isNullOrEmpty() && !matchId.isNullOrEmpty() && value.fieldID == matchId) {

                // 设置子控件可选中状态
                if (childAt is BaseCheckView) {
                    val childInputValue = value.inputValue
                    if (!childInputValue.isNullOrEmpty() && childInputValue.contains("#")) {
                        childAt.setSelectable(true)
                    } else {
                        childAt.setSelectable(false)
                    }
                } else if (childAt is ChPhotoView) {
                    // A photo view gets a new marker value instead of the stored entry, and the
                    // search stops at the first match.
                    val columnValue = ColumnValue()
                    columnValue.inputKey = "Photo"
                    return columnValue
                }

                // Decoding writes back into the caller's list, so those entries hold the decoded
                // text after this call.
                value.inputValue = FormViewHelper.decodeSpecialTags(value.inputValue)
                value.inputKey = FormViewHelper.decodeSpecialTags(value.inputKey)

                // 提前返回非空输入值
                if (!value.inputValue.isNullOrEmpty()) {
                    return value
                } else {
                    found = value // 兜底返回
                }
            }
        }

        return found
    }

    /**
     * Checks direct children only and returns the first photo view, so nested or later photo views
     * are ignored.
     */
    private fun findPhotoView(viewGroup: ViewGroup): ChPhotoView? {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ChPhotoView) return child
        }
        return null
    }

    /**
     * Children that are not BaseView, or that have no matching value, are left unchanged.
     */
    fun fillViewValues(columnValues: List<ColumnValue>, viewGroup: ViewGroup) {

        AppLog.logWithTag("valueTag", "columnValues${columnValues}")

        for (i: Int in 0 until viewGroup.childCount) {
            val childAt: View = viewGroup.getChildAt(i)
            if (childAt is BaseView) {
                val viewColumnData: ViewColumn? = childAt.viewColumnData
                AppLog.logWithTag("valueTag", "viewColumnData${viewColumnData?.columnName}")

                val searchShowChild: ColumnValue? =
                    findMatchingValue(columnValues, viewColumnData?.fieldId, childAt)

                AppLog.logWithTag("valueTag", "searchShowChild${searchShowChild?.fieldName}")
                // The "Photo" marker only makes the photo view visible; image data is set
                // separately by fillImages.
                if (searchShowChild != null && searchShowChild.inputKey == "Photo") {
                    childAt.setVisibility(View.VISIBLE)
                } else {
                    searchShowChild?.let {
                        childAt.setValue(searchShowChild)
                        // Check views also receive the whole list, not just the matched entry, so
                        // they can look up values for their child options.
                        if (childAt is ChHierarchicalCheckBox) {
                            childAt.setChildValue(columnValues)
                        } else if (childAt is BaseCheckView) {
                            childAt.setChildValue(columnValues)
                        }
                    }

                }
            }
        }
    }

    fun fillResearchCenter(
        chargeHospital: List<PatientEditInfo>?,
        viewGroup: ViewGroup?,
        addNewPatient: Boolean,
        optionListener: ChEditText.OptionSelectListener
    ) {
        // Only hospitals with is_EditHos == 1 become options; with none, neither branch below runs
        // and the form is left unchanged.
        if (chargeHospital.isNullOrEmpty() || viewGroup == null) return

        val optionList = chargeHospital.filter { it.is_EditHos == 1 }.map {
            SelectOption().apply {
                selectData = it.name
                selectValue = it.number
                id = it.id
            }
        }

        when {
            // With several centers, the user picks one from the option list on the research center
            // field, and the listener receives the choice.
            optionList.size > 1 -> {
                // The English map name is tried first and the Chinese label is the fallback; the
                // center number lookup below uses the same order.
                var researchCenterView = FormViewHelper.findViewByMapName("research center", viewGroup)
                if (researchCenterView == null) {
                    researchCenterView = FormViewHelper.findViewByMapName("研究中心", viewGroup)
                }
                researchCenterView?.apply {
                    setTextColor(R.color.black_66)
                    val editText = this as? ChEditText
                    editText?.setOptionSelectLister(optionListener)
                    editText?.onEditOptionSelect(optionList, addNewPatient)
                }
            }

            // With exactly one center, the listener is told at once, and the name and number are
            // filled without asking the user.
            optionList.size == 1 -> {
                val singleOption = optionList[0]
                optionListener.onOptionSelected(singleOption)
                var editText = FormViewHelper.findViewByMapName("research center", viewGroup)
                if (editText == null) {
                    editText = FormViewHelper.findViewByMapName("研究中心", viewGroup)
                }
                editText?.apply {
                    (this as? ChEditText)?.apply {
                        setContent(singleOption.selectData)
                        setNeedFul(true)
                    }
                }
                //中心编号
                var editText2 = FormViewHelper.findViewByMapName("center No", viewGroup)
                if (editText2 == null) {
                    editText2 = FormViewHelper.findViewByMapName("中心编号", viewGroup)
                }
                editText2?.apply {
                    setContent(singleOption.selectValue)
                    setNeedFul(true)
                }
            }
        }
    }

    /**
     * Nothing is filled unless a name or an ID number is present; after that, name and ID are
     * written even when null.
     */
    fun fillIdCard(
        idCardNameStr: String?,
        idCardCodeStr: String?,
        idCardFolkStr: String?,
        idCardAddressStr: String?,
        viewGroup: ViewGroup?
    ) {
        if (viewGroup == null) return
        if (!idCardNameStr.isNullOrEmpty() || !idCardCodeStr.isNullOrEmpty()) {
            FormViewHelper.findViewByMapName("name", viewGroup)?.apply {
                setContent(idCardNameStr)
            }
            FormViewHelper.findViewByMapName("id card", viewGroup)?.apply {
                setContent(idCardCodeStr)
            }
            val byMapName3 = FormViewHelper.findViewByMapName("race", viewGroup)
            AppLog.logWithTag("byMapName3", "byMapName3:${byMapName3}")
            // Race and address are written only when non-empty, so existing text stays if the card
            // gave none.
            if (!idCardFolkStr.isNullOrEmpty()) {
                byMapName3?.apply {
                    setContent(idCardFolkStr)
                }
            }
            val addressView = FormViewHelper.findViewByMapName("home address", viewGroup)
            if (!idCardAddressStr.isNullOrEmpty()) {
                addressView?.apply {
                    setContent(idCardAddressStr)
                }
            }
            // The short name field is cleared whenever ID-card data is applied.
            FormViewHelper.findViewByMapName("name short", viewGroup)?.apply {
                setContent("")
            }
        }

    }

    fun fillImages(imgStr: String?, viewGroup: ViewGroup?) {
        // Empty or unparsable JSON leaves the photo view unchanged; a parse error is only printed.
        if (viewGroup == null || imgStr.isNullOrEmpty()) return
        val imgList = try {
            JsonHelper.getInstance().gson.fromJson<List<PatientApproval>>(
                imgStr, ImageListToken().type
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        imgList?.let {
            val imageData = ArrayList<UploadImage>()
            for (i in it) {
                AppLog.logWithTag("valueTag", "Img_Url:" + i.imgUrl)
                // The image URL fills both URL slots, and the parsed record is passed along with
                // it.
                val uploadImage = UploadImage(100, "", i.imgUrl, i.imgUrl, 1, 0, i)
                imageData.add(uploadImage)
            }
            findPhotoView(viewGroup)?.setPhotoData(imageData)
        }

    }

    fun fillFromJson(dataStr: String?, viewGroup: ViewGroup?) {
        AppLog.logWithTag("valueTag", "dataStr:$dataStr")
        if (viewGroup == null || dataStr.isNullOrEmpty()) return

        val valueList = try {
            // Line breaks are decoded before parsing, and the decoded text is what Gson reads.
            val filterBrValue = FormValidator.decodeLineBreaks(dataStr)
            AppLog.logWithTag("filterNTag", "filterBrValue:$filterBrValue")

            JsonHelper.getInstance().gson.fromJson<List<ColumnValue>?>(
                filterBrValue, ValueListToken().type
            )


        } catch (e: Exception) {
            // A parse failure is logged and treated like an empty list, so no views are touched.
            AppLog.logTaggedWarning("valueTag", "e:$e")
            null
        }
        AppLog.logWithTag("valueTag", "valueList:${valueList.isNullOrEmpty()}")
        if (!valueList.isNullOrEmpty()) {
            // The flag is true only while fillViewValues runs, so other code can tell a
            // programmatic fill apart from user edits.
            FormViewHelper.isFlag = true
            AppLog.logWithTag("valueTag", "isValueFilling-start:${FormViewHelper.isFlag}")
            fillViewValues(valueList, viewGroup)
            AppLog.logWithTag("valueTag", "isValueFilling-end:${FormViewHelper.isFlag}")
            FormViewHelper.isFlag = false
        }
    }

}
