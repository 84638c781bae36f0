/*
 * Builds a bottom sheet in code from either a string array or a caller's adapter. The private
 * constructor receives exactly one of them non-null, and a given adapter is used in preference to
 * the items. The chained setters only store fields that onCreate and the row adapter read, so they
 * must run before the first show. Item taps are forwarded unchanged to itemClickAction, and the
 * cancel button is the sheet's own dismiss.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.listener.ItemClickAction

/**
 * Bottom action sheet: an optional title, the items, and a cancel button below. A tap on an item
 * goes to the ItemClickAction; the sheet itself stays open until the caller dismisses it.
 */
class PhotoSourceDialog private constructor(
    context: Context,
    private val items: Array<out String?>?,
    private val adapter: BaseAdapter?
) : Dialog(context) {

    /**
     * Nothing rebuilds the sheet after onCreate, so these values apply only if they are set before
     * the first show.
     */
    private var titleStr: String = "提示"
    private var titleShow = true
    private var titleTextSizeSp = 14.5f
    private var itemHeightDp = 48f
    private var itemTextColor = 0xFF303030.toInt()
    private var itemClickAction: ItemClickAction? = null

    /**
     * The cast makes this call resolve to the private constructor rather than back to this one,
     * whose third parameter also accepts null.
     */
    constructor(context: Context, items: Array<out String?>, animateView: View?) : this(context, items, null as BaseAdapter?)

    constructor(context: Context, adapter: BaseAdapter, animateView: View?) : this(context, null, adapter)

    fun isTitleShow(show: Boolean): PhotoSourceDialog {
        titleShow = show
        return this
    }

    fun title(title: String): PhotoSourceDialog {
        titleStr = title
        return this
    }

    fun titleTextSize(sp: Float): PhotoSourceDialog {
        titleTextSizeSp = sp
        return this
    }

    fun itemHeight(dp: Float): PhotoSourceDialog {
        itemHeightDp = dp
        return this
    }

    fun itemTextColor(color: Int): PhotoSourceDialog {
        itemTextColor = color
        return this
    }

    fun setOnItemClickListener(action: ItemClickAction?) {
        itemClickAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This single 10dp value pads the outer frame and the title, and sets the gap above the
        // cancel button.
        val pad = dp(10f)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)

        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.background = rounded()
        if (titleShow) {
            val title = text(titleStr, 0xFF8F8F8F.toInt(), titleTextSizeSp)
            title.setPadding(pad, pad, pad, pad)
            sheet.addView(title)
        }
        val list = ListView(context)
        // With no adapter and a null items array, the list falls back to an empty array and shows
        // no rows.
        list.adapter = adapter ?: ItemsAdapter(items ?: emptyArray<String>())
        // The ListView's own arguments are passed through, so position indexes whichever adapter
        // is in use.
        list.setOnItemClickListener { parent, view, position, id ->
            itemClickAction?.onItemClick(parent, view, position, id)
        }
        sheet.addView(list)
        root.addView(sheet)

        // Cancel sits in its own rounded card below the list, and it is as tall as an item row.
        val cancel = text("取消", 0xFF44A2FF.toInt(), 17.5f)
        cancel.background = rounded()
        cancel.setOnClickListener { dismiss() }
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(itemHeightDp))
        lp.topMargin = pad
        root.addView(cancel, lp)

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full width plus bottom gravity makes the dialog a sheet. The transparent background
        // leaves the padding around the two cards see-through.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * It is an inner class so it can reuse the dialog's text, dp, itemHeightDp and itemTextColor.
     */
    private inner class ItemsAdapter(private val values: Array<out String?>) : BaseAdapter() {
        override fun getCount(): Int = values.size

        override fun getItem(position: Int): Any? = values[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled TextView is reused as is, and only a fresh one gets the row height. Every
            // row therefore keeps the height it was created with.
            val tv = convertView as? TextView ?: text("", itemTextColor, 17.5f).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(itemHeightDp))
            }
            // A null entry shows as empty text.
            tv.text = values[position]
            return tv
        }
    }

    private fun text(s: String, color: Int, sp: Float): TextView {
        val tv = TextView(context)
        tv.text = s
        tv.setTextColor(color)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        tv.gravity = Gravity.CENTER
        return tv
    }

    private fun rounded(): GradientDrawable = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = dp(5f).toFloat()
    }

    private fun dp(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
