/*
 * Shows drug numbers as a three-column grid in a bottom sheet half the screen high. The adapter
 * exists from construction, so setData works before or after the first show. Taps go to the
 * adapter's toggleSelect. The confirm text passes adapter.getSelectedDrugs() to the listener and
 * never dismisses the dialog itself.
 */
package app.drug

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.DrugSelection
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.DrugIssueAdapter

/**
 * Bottom dialog listing the drug numbers that can be dispensed. Taps toggle numbers; "确定" hands
 * the selected ones to the listener, which closes the dialog once something is chosen.
 */
class DrugSelectDialog(context: Context) : Dialog(context) {

    /**
     * Called on every confirm tap with whatever the adapter reports, which may be null.
     */
    interface DrugSelectListener {
        fun onSelected(selected: List<DrugSelection>?)
    }

    private var drugSelectListener: DrugSelectListener? = null
    /**
     * It is created with the dialog rather than in onCreate, so data set before the first show is
     * already held when the grid attaches it.
     */
    private val adapter = DrugIssueAdapter()

    fun setDrugSelectListener(listener: DrugSelectListener?) {
        drugSelectListener = listener
    }

    /** Shows the given drug numbers, none selected. */
    fun setData(drugList: List<String>?) {
        // A null list reaches the adapter as null rather than as an empty list.
        adapter.setData(drugList?.map { DrugSelection(it) }?.toMutableList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = dp(12f)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        root.addView(TextView(context).apply {
            text = "选择药品编号"
            setTextColor(0xFF333333.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        })

        val list = RecyclerView(context)
        list.layoutManager = GridLayoutManager(context, 3)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                adapter.toggleSelect(position)
            }
        })
        // Zero height with weight 1 lets the grid take all the space between the title and the
        // 48dp confirm row.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply {
            setMargins(pad, 0, pad, 0)
        })

        root.addView(TextView(context).apply {
            text = "确定"
            setTextColor(0xFF06C1AE.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            // This runs on every tap, even when nothing is selected.
            setOnClickListener { drugSelectListener?.onSelected(adapter.getSelectedDrugs()) }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48f)))

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window is fixed at half the screen height, for example 1200 pixels on a 2400-pixel
        // screen. The grid scrolls inside it when the numbers do not fit.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (context.resources.displayMetrics.heightPixels * 0.5f).toInt())
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun dp(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
