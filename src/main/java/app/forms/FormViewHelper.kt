/*
 * Helps form screens find field views by their column map name and gather values from them. The
 * lookups walk a container's direct children, and also the children nested in a BaseCheckView's
 * childLinearLayout, comparing each view's viewColumnData.mapName with the requested names.
 * collectValueGroups reads group definitions from ViewVisibilityManager.multiWallIds. It resolves
 * each name to a linked check view and returns one LinkField list per group. The other members are
 * small checks on field type ids, tag decoding, and a shared isFlag value read through flag().
 */
package app.forms

import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.OcrTextView

import app.common2.ColumnValue
import app.common2.LinkField

object FormViewHelper {

    /**
     * Returns null for null or empty input. Otherwise it replaces "&br&" with a newline, then
     * "&xy&" with "<", then "&dy&" with ">", so "a&xy&b&dy&" becomes "a<b>". The tags contain no
     * regex metacharacters, so each Regex matches its tag literally.
     */
    fun decodeSpecialTags(rawContent: String?): String? {
        var processedContent = rawContent

        if (processedContent == null || processedContent.isEmpty()) return null

        if (processedContent.contains("&br&")) {
            val regex = Regex("&br&")
            processedContent = processedContent.replace(regex, "\n")
        }

        if (processedContent.contains("&xy&")) {
            val regex = Regex("&xy&")
            processedContent = processedContent.replace(regex, "<")
        }

        if (processedContent.contains("&dy&")) {
            val regex = Regex("&dy&")
            processedContent = processedContent.replace(regex, ">")
        }

        return processedContent
    }

    /**
     * Searches only the container's direct children and, through findBaseView, the nested layouts
     * of check views. Deeper plain ViewGroups are not entered. The first match in child order
     * wins, and null means no match.
     */
    fun findViewByMapName(mapName: String, container: ViewGroup): BaseView? {
        var result: BaseView? = null

        for (index in 0 until container.childCount) {
            val view = container.getChildAt(index) ?: continue
            result = findBaseView(view, mapName)
            if (result != null) break
        }

        return result
    }

    /**
     * Checks direct children only and returns the first OcrTextView found.
     */
    fun findOcrTextView(container: ViewGroup?): OcrTextView? {
        if (container == null) return null
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child != null && child is OcrTextView) {
                return child
            }
        }
        return null
    }

    /**
     * Names with no match are dropped, so result positions need not line up with mapNames. A null
     * list gives an empty result, while a null entry throws at the !! operator.
     */
    fun findViewsByMapNames(mapNames: List<String?>?, container: ViewGroup): List<BaseView?>? {
        val result: MutableList<BaseView?> = ArrayList()
        if (mapNames != null) {
            for (mapName in mapNames) {
                val view = findViewByMapName(mapName!!, container)
                if (view != null) {
                    result.add(view)
                }
            }
        }
        return result
    }


    /**
     * A hidden view with a matching name does not end the search. If it is a BaseCheckView, its
     * nested children are still examined for a visible match.
     */
    fun findVisibleViewByMapName(mapName: String, container: ViewGroup): BaseView? {
        var result: BaseView? = null

        for (index in 0 until container.childCount) {
            val view = container.getChildAt(index) ?: continue
            result = findVisibleBaseView(view, mapName)
            if (result != null) break
        }

        return result
    }

    /**
     * A view that is not a BaseView, or that has no viewColumnData, is skipped together with
     * everything nested in it. For each name the view itself is tested first, then each child of a
     * BaseCheckView's childLinearLayout recursively, so nesting of any depth is searched.
     */
    private fun findBaseView(target: View, vararg matchedNames: String?): BaseView? {
        if (target !is BaseView) return null

        val valueData = target.viewColumnData ?: return null

        for (matchedName in matchedNames) {
            if (isSameMapName(valueData.mapName, matchedName)) {
                return target
            }

            if (target !is BaseCheckView) continue

            val layout = target.childLinearLayout ?: continue
            for (n in 0 until layout.childCount) {
                val childView = layout.getChildAt(n)
                val baseView = findBaseView(childView, matchedName)
                if (baseView != null) return baseView
            }
        }
        return null
    }

    private fun findVisibleBaseView(target: View, vararg matchedNames: String): BaseView? {
        if (target !is BaseView) return null

        val valueData = target.viewColumnData ?: return null

        for (matchedName in matchedNames) {
            if ((isSameMapName(valueData.mapName, matchedName)
                        && (target.visibility  == View.VISIBLE))
            ) {
                return target
            }

            if (target !is BaseCheckView) continue

            val layout = target.childLinearLayout ?: continue
            for (n in 0 until layout.childCount) {
                val childView = layout.getChildAt(n)
                val baseView = findVisibleBaseView(childView, matchedName)
                if (baseView != null) return baseView
            }
        }
        return null
    }

    /**
     * A null or empty mapName on the view never matches, so two null names are not treated as
     * equal.
     */
    private fun isSameMapName(mapName: String?, targetMapName: String?): Boolean {
        var result = false

        if (!mapName.isNullOrEmpty()) {
            if (mapName == targetMapName) {
                result = true
            }
        }

        return result
    }

    /**
     * Adds one LinkField, holding the columnId and the radio value, for each name that
     * findLinkedCheckView resolves. Unresolved names add nothing, and columnId is null when the
     * view has no column data.
     */
    private fun fillValueList(
        validMapNames: List<String?>,
        fields: MutableList<LinkField?>,
        root: ViewGroup,
    ) {
        for (mapname in validMapNames) {
            val baseView =
                ViewVisibilityManager.findLinkedCheckView(root, mapname)
            if (baseView != null) {
                val valueData = baseView.viewColumnData
                fields.add(LinkField(valueData?.columnId, baseView.getRadioValue()))
            }
        }
    }

    /**
     * Produces one group per multiWallIds entry, in that order, so "a,b" is split into "a" and "b"
     * without trimming. A null container still yields one empty list per entry, which keeps the
     * group count equal to the config size. A null entry throws at the !! operator.
     */
    fun collectValueGroups(container: ViewGroup?): List<List<LinkField?>?> {
        val groups: MutableList<List<LinkField?>?> = ArrayList()
        val mapNameConfig = ViewVisibilityManager.multiWallIds


        for (validMapName in mapNameConfig) {
            val fields: MutableList<LinkField?> = ArrayList()
            val validMapNames: MutableList<String?> = ArrayList()
            if (validMapName!!.contains(",")) {
                validMapNames.addAll(validMapName.split(","))
            } else {
                validMapNames.add(validMapName)
            }

            if (container != null) {
                fillValueList(validMapNames, fields, container)
            }

            groups.add(fields)
        }

        return groups
    }

    /**
     * mapName 分别为：身份证，受试者联系电话，手机号，联系电话
     */
    fun isContactMapName(mapName: String): Boolean {
        return (mapName ?: "") in listOf( "id card", "受试者联系电话", "mobile", "联系电话")
    }

    /**
     * Returns true only for one of the listed contact names when validateByType accepts the
     * content. Any other name returns false whatever the content is.
     */
    fun isValidContent(mapName: String, content: String, typeId: Int): Boolean {
        return if (isContactMapName(mapName)) {
            FieldTypeUtil.validateByType(typeId, content)
        } else {
            false
        }
    }

    /**
     * Changes only touch and focus behaviour and the cursor. isEnabled is left untouched, so the
     * field keeps its enabled appearance.
     */
    fun setEditTextEnabled(editText: EditText?, enabled: Boolean) {
        if (editText == null) return

        editText.isClickable = enabled
        editText.isFocusable = enabled
        editText.isFocusableInTouchMode = enabled
        editText.isCursorVisible = enabled
    }

    fun isType13(viewColumnData: ColumnValue): Boolean {
        return viewColumnData.fieldInputType == 13
    }

    /**
     * Skips entries with a null or empty fieldID. A null or empty id always gives null, and the
     * first entry whose fieldID matches is returned.
     */
    fun findColumnValueById(columns: List<ColumnValue>, id: String?): ColumnValue? {
        for (value in columns) {
            if (value.fieldID.isNullOrEmpty()) continue

            if (!id.isNullOrEmpty() && value.fieldID == id) {
                return value
            }
        }

        return null
    }

    fun isType53(type: Int): Boolean {
        return type == 53
    }

    /**
     * Reads the singleton's isFlag, so a value set by any caller is seen by every other caller.
     */
    fun flag():Boolean{
        return isFlag
    }

    /**
     * Returns true for exactly the fourteen ids listed and false for all others.
     */
    fun isRequiredInputId(fieldInputId:Int) : Boolean{
       return when(fieldInputId){

           1,2,3,16,8,7,48,51,21,27,25,38,45,46 ->true
           else -> false
       }
    }

    var isFlag = false

    /**
     * Returns true for the three type ids 9, 26 and 29.
     */
    fun isType9Group(type: Int): Boolean {
        return type == 9 || type == 26 || type == 29
    }
}
