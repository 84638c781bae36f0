/*
 * Turns a list of column definitions into a stack of form views inside a parent container,
 * optionally preceded by a photo block, OCR text and a visit selector. populate runs first; the
 * later fill, bind, highlight and collect calls work on the views it added to that same container,
 * and most of them delegate to FormFiller or FormValidator. The photo helpers look for a
 * ChPhotoView among the container's direct children. The context given at construction creates
 * every view and is also what the debounce listener checks before hiding the keyboard.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common2.ColumnValue
import app.common2.UploadImage
import app.common2.ViewColumn
import app.form.FormFiller
import app.form.FormValidator
import app.form.ParseViewFactory
import app.listener.FieldView
import app.listener.NullCheckListener
import app.listener.ParseDataListener
import app.listener.ParseListener
import app.project.model.PatientEditInfo
import app.common.KeyboardUtils
import app.visit.OptionItem
import com.lordator.red.trail.ui.parse.view.UnClickableLinearLayout
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChPhotoView
import com.lordator.red.trail.ui.parse.weight.ChVisitSelectView

/**
 * Builds the form views into a container; filling and checking are handed to the form helpers.
 */
class ParseViewBuilder {
    /**
     * Passed to the photo view that populate creates, so set it before populating.
     */
    var description: String? = null
    /**
     * Forwarded unchanged to every field view the factory builds in populate.
     */
    var isAfter = false
    /**
     * Together with populate's isFlag argument, decides whether the photo block and its divider
     * are added.
     */
    var isShowPhoto = false

    val context: Context
    /**
     * Compared with FieldHandleFragment in populate; the one-argument constructor leaves it null,
     * so that rule then never applies.
     */
    private val launchName: String?
    var parseListener: ParseListener? = null
    /**
     * Goes to each field view, while parseListener also reaches the photo and OCR views.
     */
    var parseDataListener: ParseDataListener? = null

    constructor(context: Context, launchName: String?) {
        this.context = context
        this.launchName = launchName
    }

    constructor(context: Context) {
        this.context = context
        launchName = null
    }

    /**
     * Hides the keyboard when the container is clicked, ignoring repeated clicks within [intervalMillis].
     */
    class DebounceClickListener(
        private val target: View,
        private val intervalMillis: Long,
        private val builder: ParseViewBuilder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // A click is dropped when it falls within the interval of the last accepted one, e.g.
            // last at 1000 ms, now 1250 ms, interval 300 gives 250 <= 300, so ignored; Checkable
            // targets pass regardless.
            if (now - getLastClickTime(target) <= intervalMillis && target !is Checkable) return
            // Only accepted clicks record a time, so a burst is measured from its first accepted
            // click, not pushed back by each ignored one.
            setLastClickTime(target, now)
            val context: Any = builder.context
            // With an Activity context, the keyboard is hidden from that activity.
            if (context is Activity) {
                KeyboardUtils.hideKeyboard(context)
            } else if (context is Fragment) {
                val activity = context.requireActivity()
                KeyboardUtils.hideKeyboard(activity)
            }
        }
    }

    /**
     * Clears and rebuilds the container from columnLists, ending with onParseComplete; with no
     * container or no columns it reports onParseEmpty and leaves existing views untouched.
     */
    fun populate(
        viewParent: ViewGroup?,
        columnLists: List<ViewColumn>?,
        isFlag: Boolean,
        activeName: String?,
        isShowAdd: Boolean,
        visitSelectList: MutableList<OptionItem>?,
        parseToolListener: FieldView?
    ) {
        if (viewParent == null || columnLists.isNullOrEmpty()) {
            parseToolListener?.onParseEmpty()
            return
        }
        // Replaces any earlier click listener on the container, with 300 ms as the debounce
        // window.
        viewParent.setOnClickListener(DebounceClickListener(viewParent, 300, this))
        // Removing old children first keeps repeated populate calls from stacking duplicate forms.
        viewParent.removeAllViews()
        viewParent.setBackgroundColor(Color.parseColor("#F7F8FA"))

        // The photo block appears only when the caller passes isFlag and isShowPhoto was set
        // beforehand.
        if (isFlag && isShowPhoto) {
            val factory = ParseViewFactory.getInstance()
            viewParent.addView(factory.createPhotoView(context, description, parseListener, isShowAdd))
            viewParent.addView(factory.createLineView(context))
            // OCR mode adds the recognised-text view and a second divider below the photo block.
            if (!activeName.isNullOrEmpty() && activeName == "ocr") {
                if (columnLists.size > 0) viewParent.addView(
                    factory.createOcrTextView(context, columnLists, parseListener)
                )
                viewParent.addView(factory.createLineView(context))
            }
        }

        // The visit selector goes after any photo block and before the fields, only when options
        // exist.
        if (!visitSelectList.isNullOrEmpty()) {
            val visitSelectView = ChVisitSelectView(context)
            visitSelectView.setOptionList(visitSelectList)
            viewParent.addView(visitSelectView)
        }

        // Set once a column named "result value" is met in OCR mode; that column itself is never
        // rendered.
        var extraDataFlag = false
        for (column in columnLists) {
            if (!activeName.isNullOrEmpty() && activeName == "ocr") {
                if ("result value" == column.columnName) {
                    extraDataFlag = true
                    continue
                }
                // In OCR mode the last column is skipped when its inputType is 5 and no "result
                // value" column came before it: columns [Name, Photo(5)] render only Name, while
                // [Name, result value, Photo(5)] render Name and Photo.
                if (!extraDataFlag && columnLists[columnLists.size - 1] == column && column.inputType == 5) continue
            }
            // setShowStatus is called on the caller's own column object, so the change persists in
            // their list.
            if (launchName == "FieldHandleFragment" && column.viewType == 7) {
                column.setShowStatus(0)
            }
            // Each remaining column becomes one child view, in list order.
            viewParent.addView(
                ParseViewFactory.getInstance().createView(
                    context,
                    column,
                    isShowAdd,
                    parseListener,
                    parseDataListener,
                    isFlag,
                    isAfter
                )
            )
        }
        parseToolListener?.onParseComplete()
    }

    /**
     * Returns the photo list of the first direct ChPhotoView child, or null without a container or
     * such a child; nested views are not searched.
     */
    fun getPhotoList2(viewGroup: ViewGroup?): List<UploadImage>? {
        if (viewGroup != null) {
            for (i in 0 until viewGroup.childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (childAt is ChPhotoView) {
                    return childAt.getPhotoList()
                }
            }
        }
        return null
    }

    /**
     * Passes the container and onNullListener unchanged to FormValidator.collectColumnValues.
     */
    fun findColumnViews(viewGroup: ViewGroup?, onNullListener: NullCheckListener): List<ColumnValue>? =
        FormValidator.collectColumnValues(viewGroup, onNullListener)

    /**
     * Recurses only through LinearLayouts; an UnClickableLinearLayout is matched first, so its own
     * children are not visited, and other ViewGroup types are not descended into.
     */
    fun setUnClickable(view: View) {
        if (view is UnClickableLinearLayout) {
            view.setUnClickableData(true)
        } else if (view is LinearLayout) {
            val right = view
            for (c in 0 until right.childCount) {
                setUnClickable(right.getChildAt(c))
            }
        }
    }

    fun bindViewColumns(viewColumnList: List<ColumnValue>, viewGroup: ViewGroup?) {
        if (viewGroup == null) return
        FormFiller.getInstance().fillViewValues(viewColumnList, viewGroup)
    }

    /**
     * Unlike bindViewColumns, there is no null check here; the container goes to FormFiller as
     * given.
     */
    fun bindChargeHospital(
        chargeHospital: MutableList<PatientEditInfo>?,
        viewGroup: ViewGroup?,
        addNewPatient: Boolean,
        optionListener: ChEditText.OptionSelectListener
    ) {
        FormFiller.getInstance().fillResearchCenter(
            chargeHospital, viewGroup, addNewPatient, optionListener
        )
    }

    fun fillIdCard(
        idCardNameStr: String?,
        idCardCodeStr: String?,
        idCardFolkStr: String?,
        idCardAddressStr: String?,
        viewGroup: ViewGroup?
    ) {
        FormFiller.getInstance().fillIdCard(idCardNameStr, idCardCodeStr, idCardFolkStr, idCardAddressStr, viewGroup)
    }

    /**
     * Only index 0 is checked, so this takes effect only when a ChPhotoView is the first child;
     * unlike getPhotoList2, later children are ignored.
     */
    fun updatePhotoOptions(
        viewGroup: ViewGroup?,
        isShowType: Boolean,
        isShowTip3: Boolean,
        isShowDemo: Boolean
    ) {
        if (viewGroup == null) return
        if (viewGroup.childCount > 0) {
            val child = viewGroup.getChildAt(0)
            if (child != null && child is ChPhotoView) {
                child.setShowType(isShowType)
                child.setDemoShow(isShowDemo)
                child.setShowTips3(isShowTip3)
            }
        }
    }

    /**
     * Delegates to FormValidator.setVisitSelect with the column's data and module ids.
     */
    fun highlightColumn(columnDataId: String?, columnModuleId: String?, viewGroup: ViewGroup?) {
        FormValidator.setVisitSelect(columnDataId, columnModuleId, viewGroup)
    }

    /**
     * Arguments are passed to FormFiller.fillImages in reverse order, string first.
     */
    fun fillImage(viewGroup: ViewGroup?, imgStr: String?) {
        FormFiller.getInstance().fillImages(imgStr, viewGroup)
    }

    /**
     * Hands the raw data string to FormFiller.fillFromJson along with the container.
     */
    fun fillData(dataStr: String?, viewGroup: ViewGroup?) {
        FormFiller.getInstance().fillFromJson(dataStr, viewGroup)
    }
}
