/*
 * Builds one dialog picker at construction, with date, time or date-and-time wheels chosen by
 * dateType, and reports the user's pick as a string through TimeSelectListener. When isBottomNA is
 * true and ucStringList has entries, those strings become checkable chips in a horizontal list
 * under the wheels. A checked chip is reported instead of the wheel value and disables the wheels.
 * Callers construct the picker, set timeSelectListener, then call setCurrentTime, which shows the
 * dialog after syncing chip state when it is hidden and dismisses it when it is showing. Wheel
 * results pass through reformatDate so the reported text fits the chosen type.
 */
package app.forms

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppLog
import app.common.TimeUtil
import app.common2.OptionItem
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

@SuppressLint("InflateParams")
class DateTimePicker(private val context: Context, private val isBottomNA: Boolean, private val dateType: Int, private val ucStringList: List<String>?,canGreaterThanCurrDate:Boolean) : BaseRecAdapter.OnItemClickListener {
    /**
     * Built once by init. It stays null when dateType is none of the three constants, and then
     * setCurrentTime does nothing.
     */
    private var pickerView: TimePickerView? = null
    /**
     * Created only in chip mode. While it is null, every getCheckedOption call yields null and the
     * callbacks fall through to the wheel value.
     */
    private var optionAdapter: CheckOptionAdapter? = null
    /**
     * Exposed as a field for Java callers and also through setTimeSelectListener. It is read only
     * when a selection fires, so it may be set after construction.
     */
    @JvmField var timeSelectListener: TimeSelectListener? = null

    /**
     * Kotlin runs property initializers and init blocks in source order, so the null initializers
     * above must stay before this block or they would overwrite the picker built here.
     */
    init {
        when (dateType) {
            TYPE_DATE -> showDatePicker(canGreaterThanCurrDate)
            TYPE_TIME -> showTimePicker()
            TYPE_DATE_TIME -> showDateTimePicker()
        }
    }

    /**
     * Defaults canGreaterThanCurrDate to false, so date pickers made through this constructor end
     * at today.
     */
    constructor(context: Context, isBottomNA: Boolean, dateType: Int, ucStringList: List<String>?) :
            this(context, isBottomNA, dateType, ucStringList, false)

    /**
     * Parses the picker text with pattern yyyy-MM-dd HH:mm:s and re-emits only the fields of the
     * current type; for example, a TYPE_TIME parse at 14:30 gives "14:30". If parsing yields null,
     * or the type is unknown, the input comes back unchanged, including null.
     */
    private fun reformatDate(date: String?): String? {
        val date1 = TimeUtil
            .parsePattern(date, "yyyy-MM-dd HH:mm:s")
        if (date1 != null) {
            return when (dateType) {
                TYPE_DATE -> TimeUtil.formatDate(date1, "yyyy-MM-dd")
                TYPE_TIME -> TimeUtil.formatDate(date1, "HH:mm")
                TYPE_DATE_TIME -> TimeUtil.formatDate(date1, "yyyy-MM-dd HH:mm")
                else -> date
            }
        }
        return date
    }

    private fun showDateTimePicker() {
        var view: View? = null
        // Chip mode needs both the flag and a non-empty list. With the flag set and an empty list,
        // no bottom view is made, and setUnknownOptions below also receives null.
        if (isBottomNA && !ucStringList.isNullOrEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_time_other, null)
            val recOther = view.findViewById<RecyclerView>(R.id.rec_other)
            val optionLayoutManager = LinearLayoutManager(context)
            optionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recOther.layoutManager = optionLayoutManager
            optionAdapter = CheckOptionAdapter()
            optionAdapter?.setOnItemClickListener(this)
            recOther.adapter = optionAdapter
            val optionList: MutableList<OptionItem> = ArrayList()
            // Each string becomes one OptionItem in list order, and the position passed to
            // onItemClick indexes this same order.
            for (str in ucStringList!!) {
                optionList.add(OptionItem(str))
            }
            optionAdapter?.setData(optionList)
        }

        pickerView = TimePickerBuilder(context,
            OnTimeSelectListener { date: String?, v: View? ->
                val item = optionAdapter?.getCheckedOption()
                if (item != null) {
                    val itemString = item.optionStr
                    if (!itemString.isNullOrEmpty()) {
                        timeSelectListener?.onTimeSelected(itemString)
                        return@OnTimeSelectListener
                    }
                }
                var reformatDate = reformatDate(date)
                if (!reformatDate.isNullOrEmpty()) {
                    timeSelectListener?.onTimeSelected(reformatDate)
                }else{
                    if(date.isNullOrEmpty()){
                        reformatDate = TimeUtil.currentDateTime()
                        timeSelectListener?.onTimeSelected(reformatDate)
                    }else{
                        timeSelectListener?.onTimeSelected(date)
                    }
                }
            })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setUnknownOptions(if (isBottomNA) null else ucStringList)
            .setBottomView(view)
            .isDialog(true)
            .build()
        val dialog = pickerView?.getDialog()
        if (dialog != null) {
            // Stretches the picker container to full width with wrap-content height at the bottom,
            // matching the bottom gravity set on the window below.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pickerView?.getDialogContainerLayout()?.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                // Applies a light 10% dim behind the dialog.
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    /**
     * Follows the same steps as showDateTimePicker, but with a bounded range and a date-only
     * fallback.
     */
    private fun showDatePicker(canGreaterThanCurrDate: Boolean) {
        val startDate = Calendar.getInstance()
        // Uses Calendar.set(year, month, day) through Kotlin's indexed set. Month is zero-based,
        // so this is January 1 of 1900, and the current time-of-day fields are kept.
        startDate[1900, 0] = 1
        //结束时间
        val endDate = Calendar.getInstance()
        val newDate = Calendar.getInstance()
        if (canGreaterThanCurrDate){
            // Month 11 is December, so with current year Y the range ends on December 31 of Y+10.
            endDate[newDate[Calendar.YEAR] + 10, 11] = 31
        }else{
            // Otherwise the range ends on today's date, which rules out future days.
            endDate[newDate[Calendar.YEAR], newDate[Calendar.MONTH]] = newDate[Calendar.DAY_OF_MONTH]
        }

        var view: View? = null
        if (isBottomNA && !ucStringList.isNullOrEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_time_other, null)
            val recOther = view.findViewById<RecyclerView>(R.id.rec_other)
            val optionLayoutManager = LinearLayoutManager(context)
            optionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recOther.layoutManager = optionLayoutManager
            optionAdapter = CheckOptionAdapter()
            optionAdapter?.setOnItemClickListener(this)
            recOther.adapter = optionAdapter
            val optionList: MutableList<OptionItem> = ArrayList()
            for (str in ucStringList!!) {
                optionList.add(OptionItem(str))
            }
            optionAdapter?.setData(optionList)
        }
        pickerView = TimePickerBuilder(context,
            OnTimeSelectListener { date: String?, v: View? ->
                AppLog.logWithTag("pickerTag", "date: $date")
                val item = optionAdapter?.getCheckedOption()
                if (item != null) {
                    val itemString = item.optionStr
                    if (!itemString.isNullOrEmpty()) {
                        timeSelectListener?.onTimeSelected(itemString)
                        return@OnTimeSelectListener
                    }
                }
                var reformatDate = reformatDate(date)
                if (!reformatDate.isNullOrEmpty()) {
                    timeSelectListener?.onTimeSelected(reformatDate)
                }else{
                    if(date.isNullOrEmpty()){
                        // The fallback here is today in date-only form, unlike the date-time
                        // fallback in showDateTimePicker.
                        reformatDate = TimeUtil.formatDate(Date(), "yyyy-MM-dd")
                        timeSelectListener?.onTimeSelected(reformatDate)
                    }else{
                        timeSelectListener?.onTimeSelected(date)
                    }
                }
            }
        ).setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(startDate, endDate)
            .setUnknownOptions(if (isBottomNA) null else ucStringList)
            .setBottomView(view)
            .isDialog(true)
            .build()
        val dialog = pickerView?.getDialog()
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pickerView?.getDialogContainerLayout()?.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    private fun showTimePicker() {
        var view: View? = null
        if (isBottomNA && !ucStringList.isNullOrEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_time_other, null)
            val recOther = view.findViewById<RecyclerView>(R.id.rec_other)
            val optionLayoutManager = LinearLayoutManager(context)
            optionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recOther.layoutManager = optionLayoutManager
            optionAdapter = CheckOptionAdapter()
            optionAdapter?.setOnItemClickListener(this)
            recOther.adapter = optionAdapter
            val optionList: MutableList<OptionItem> = ArrayList()
            for (str in ucStringList!!) {
                optionList.add(OptionItem(str))
            }
            optionAdapter?.setData(optionList)
        }

        pickerView = TimePickerBuilder(context,
            OnTimeSelectListener { date: String?, v: View? ->
                val item = optionAdapter?.getCheckedOption()
                if (item != null) {
                    val itemString = item.optionStr
                    if (!itemString.isNullOrEmpty()) {
                        timeSelectListener?.onTimeSelected(itemString)
                        return@OnTimeSelectListener
                    }
                }
                var reformatDate = reformatDate(date)
                if (!reformatDate.isNullOrEmpty()) {
                    timeSelectListener?.onTimeSelected(reformatDate)
                }else{
                    if(date.isNullOrEmpty()){
                        // The fallback here is the current clock time as HH:mm.
                        reformatDate = TimeUtil.formatDate(Date(), "HH:mm")
                        timeSelectListener?.onTimeSelected(reformatDate)
                    }else{
                        timeSelectListener?.onTimeSelected(date)
                    }
                }
            })
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setUnknownOptions(if (isBottomNA) null else ucStringList)
            .setBottomView(view)
            .isDialog(true)
            .build()
        val dialog = pickerView?.getDialog()
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pickerView?.getDialogContainerLayout()?.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f)
            }
        }
    }

    override fun onItemClick(position: Int) {
        // selectOption runs first so that the isChecked read below reflects this tap.
        optionAdapter?.selectOption(position)
        // The nullable cast lets a null item skip the block. An item that is not an OptionItem
        // would throw ClassCastException here.
        val option = optionAdapter?.getItemAt(position) as OptionItem?
        if (option != null) {
            AppLog.logWithTag("optionTag", "isChecked:" + option.isChecked)
            // setDateEnabled receives false while an option is checked and true otherwise, the same rule
            // setCurrentTime applies.
            pickerView?.setDateEnabled(!option.isChecked)
        }
    }

    fun getContext(): Context {
        return context
    }

    fun setTimeSelectListener(timeSelectListener: TimeSelectListener?) {
        this.timeSelectListener = timeSelectListener
    }

    /**
     * Receives the final string, which is a chip's text, reformatted wheel text, raw wheel text,
     * or a current-time fallback.
     */
    interface TimeSelectListener {
        fun onTimeSelected(date: String?)
    }

    /**
     * Each call flips the dialog between shown and dismissed.
     */
    fun setCurrentTime(time: String?) {
        if (pickerView != null) {
            // When isShowing() is true, dismiss() is the only action taken. Options and position are left
            // untouched.
            if (pickerView!!.isShowing()) {
                pickerView!!.dismiss()
            } else {
                // With a null or empty time, chip states from the previous session are left as
                // they were.
                if (!time.isNullOrEmpty()) {
                    var optionList: List<OptionItem>? =
                        optionAdapter?.getData() as List<OptionItem>?
                    if (!optionList.isNullOrEmpty()) {
                        for (item in optionList) {
                            val str = item.optionStr
                            if (!str.isNullOrEmpty()) {
                                // Uses an exact, case-sensitive match, so duplicate chip texts
                                // equal to time would all end up checked.
                                item.isChecked = (time == str)
                            } else {
                                item.isChecked = false
                            }
                        }
                        // Hands the same list back to the adapter after its flags change.
                        optionAdapter?.setData(optionList)
                    }
                }
                val checkedOption = optionAdapter?.getCheckedOption()
                // Wheels are enabled only when no chip is checked, matching the rule in
                // onItemClick.
                pickerView!!.setDateEnabled(checkedOption==null)
                // Wheels always reset to now. The time string is compared only with chip texts and
                // is never parsed into the wheels.
                pickerView!!.setDate(Calendar.getInstance())
                pickerView!!.show()
            }
        }
    }

    companion object {
        /**
         * Distinct ids matched in init and reformatDate. Any other value builds no picker.
         */
        const val TYPE_DATE = 10000001
        const val TYPE_TIME = 10000002
        const val TYPE_DATE_TIME = 10000003
    }


}
