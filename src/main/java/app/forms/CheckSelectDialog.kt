/*
 * Builds a searchable check list in a bottom sheet. setData2 keeps the full option list and marks
 * which options are checked. The adapter only ever holds the filtered copy currently shown, while
 * item taps and search both work against the full list. Title and search visibility are stored and
 * also applied to the views once those exist. isSingle is read on every tap, so setMode takes
 * effect at any time.
 */
package app.forms

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.SelectOption
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckSelectAdapter

/**
 * Bottom dialog listing SelectOptions to check. In single mode a tap checks one option, reports it
 * and closes the dialog; otherwise each tap toggles an option and reports the checked list. The
 * search box filters the list by option text.
 */
class CheckSelectDialog(context: Context) : Dialog(context) {

    /**
     * Receives the checked options drawn from the full list, including those the search currently
     * hides, after every item tap.
     */
    interface CheckListener {
        fun onCheckChanged(checkList: MutableList<SelectOption>?)
    }

    private var checkListener: CheckListener? = null
    /**
     * This is the unfiltered list. toMutableList copies only the list, so the adapter holds the
     * very SelectOption objects stored here.
     */
    private var options: List<SelectOption> = emptyList()
    private var isSingle = true
    private var searchVisible = false
    private var titleStr: CharSequence? = null

    private val adapter = CheckSelectAdapter()
    private var tvTitle: TextView? = null
    private var etSearch: EditText? = null

    fun setCheckItemListener(listener: CheckListener?) {
        checkListener = listener
    }

    /**
     * Overrides Dialog's setTitle without calling super. The title is stored as well as applied,
     * because tvTitle is null until onCreate runs.
     */
    override fun setTitle(title: CharSequence?) {
        titleStr = title
        tvTitle?.text = title
    }

    /**
     * @param isSingle 单选
     * @param cancelable 点击外部或返回键可关闭
     */
    fun setMode(isSingle: Boolean, cancelable: Boolean) {
        this.isSingle = isSingle
        // Passing false also blocks outside touches, so only code, such as a single-mode tap or
        // the confirm text, closes the sheet.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    fun setSearchVisible(visible: Boolean) {
        searchVisible = visible
        etSearch?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the options, checking those whose text is among the checked ones.
     */
    fun setData2(optionList: List<SelectOption>?, checkedList: List<SelectOption>?) {
        options = optionList ?: emptyList()
        // An option is checked when it is the same object as one in checkedList, or shares its
        // non-null selectData. Two options whose selectData is null match only by identity. A null
        // checkedList clears every check.
        options.forEach { option ->
            option.isCheck = checkedList?.any { it === option || (it.selectData != null && it.selectData == option.selectData) } == true
            option.isNowClick = true
        }
        // Once the box exists, clearing it fires the watcher, which also reloads the adapter from
        // the full list. The setData below covers the case before onCreate.
        etSearch?.setText("")
        adapter.setData(options.toMutableList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = dp(12f)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        tvTitle = TextView(context).apply {
            text = titleStr
            setTextColor(0xFF333333.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
        root.addView(tvTitle)

        etSearch = EditText(context).apply {
            hint = "搜索"
            setSingleLine()
            visibility = if (searchVisible) View.VISIBLE else View.GONE
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val key = s?.toString()?.trim().orEmpty()
                    // The match is a case-sensitive substring test on selectData after trimming
                    // the key. For example, the key " ab " keeps "cab" but drops "AB". Options
                    // with null selectData show only while the key is empty.
                    adapter.setData(options.filter { key.isEmpty() || it.selectData?.contains(key) == true }.toMutableList())
                }
            })
        }
        root.addView(etSearch, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(pad, 0, pad, 0)
        })

        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The toggle happens first, so the list reported next already reflects this tap.
                adapter.toggleSelect(position, isSingle)
                // Filtering options rather than the adapter's list keeps checked options that the
                // search hides.
                checkListener?.onCheckChanged(options.filter { it.isCheck }.toMutableList())
                if (isSingle) dismiss()
            }
        })
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val confirm = TextView(context).apply {
            text = "确定"
            setTextColor(0xFF06C1AE.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            // Confirm only closes the sheet. The listener has already been told on each tap, so
            // nothing is reported here.
            setOnClickListener { dismiss() }
        }
        root.addView(confirm, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48f)))

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The height is 60% of the screen, for example 1440 pixels on a 2400-pixel screen. The
        // weighted list fills whatever the title, search box and confirm row leave.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (context.resources.displayMetrics.heightPixels * 0.6f).toInt())
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun dp(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
