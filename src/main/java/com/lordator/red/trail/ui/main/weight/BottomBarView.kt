/*
 * Builds a horizontal bottom bar from items registered by tag, each shown as an inflated view with
 * an optional title, a checkbox icon and a hidden tip badge. Callers chain addItem or addIconItem
 * and setColorRes, then call build to create the views. Clicks report the item's tag to the
 * listener, and setSelectItem recolors and checks the matching item. Each tag is both a map key
 * and a view tag, which is how clicks and selection find their item.
 */
package com.lordator.red.trail.ui.main.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import app.callback2.throttleClick

import com.lordator.red.trail.R

class BottomBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Keyed by tag, so adding the same tag twice keeps only the last item. Because this is a
     * HashMap, its iteration order sets the order of the views and need not match the order in
     * which items were added.
     */
    private val items: HashMap<Int, BottomBarItem> = HashMap()
    private var listener: BottomBarItemListener? = null

    @ColorRes
    private var normalColorRes = R.color.main_normal

    @ColorRes
    private var selectColorRes = R.color.main_select

    init {
        orientation = HORIZONTAL
        items.clear()
    }


    /**
     * Reads normalColorRes when the view is created, so setColorRes must be called before build to
     * affect the initial title color.
     */
    private fun createItemView(itemTitle: String?, itemIcon: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bar_view, this, false)
        val tvTitle = view.findViewById<TextView>(R.id.tv_bar)
        val ivIcon = view.findViewById<CheckBox>(R.id.ig_icon)
        val ivTip = view.findViewById<ImageView>(R.id.ig_tips)
        if (itemTitle == null || itemTitle.isEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = itemTitle
            tvTitle.visibility = View.VISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(context, normalColorRes))
        }
        ivIcon.setButtonDrawable(itemIcon)
        ivTip.visibility = View.GONE
        return view
    }


    /**
     * Each call inflates and adds a view for every stored item again, so calling build twice
     * leaves duplicate views.
     */
    private fun addItemViews() {
        if (items.isEmpty()) {
            return
        }
        items.forEach { (key: Int, value: BottomBarItem) ->
            val createItemView = createItemView(value.title, value.itemIcon)
            createItemView.tag = key
            createItemView.throttleClick(this)
            addView(createItemView)
        }
    }

    /**
     * Icon-only items still have a hidden title view, so their title is recolored too. The null
     * check covers layouts that lack either view.
     */
    private fun updateItemState(title: TextView?, icon: CheckBox?, isCheck: Boolean) {
        if (title == null || icon == null) {
            return
        }
        if (isCheck) {
            title.setTextColor(ContextCompat.getColor(context, selectColorRes))
        } else {
            title.setTextColor(ContextCompat.getColor(context, normalColorRes))
        }
        icon.isChecked = isCheck
    }

    fun addItem(tag: Int, itemTitle: String?, itemIcon: Int): BottomBarView {
        items[tag] = BottomBarItem(itemTitle, itemIcon)
        return this
    }

    fun addIconItem(tag: Int, itemIcon: Int): BottomBarView {
        items[tag] = BottomBarItem(null, itemIcon)
        return this
    }

    fun build() {
        addItemViews()
    }


    /**
     * Counts child views, so it returns 0 until build has run.
     */
    fun getItemCount(): Int {
        return childCount
    }

    class BottomBarItem(var title: String?, var itemIcon: Int)

    fun setItemListener(bottomBarItemListener: BottomBarItemListener): BottomBarView {
        listener = bottomBarItemListener
        return this
    }

    interface BottomBarItemListener {
        fun onItemClick(tag: Int)
    }

    // Positions are 1-based.
    fun setTipVisible(position: Int?, isShow: Boolean) {
        if (position == null) {
            return
        }
        // Example: position 1 maps to the first child. A position of 0, a negative value or
        // anything above the child count is ignored.
        val index = position - 1
        if (childCount <= 0 || index < 0 || index >= childCount) {
            return
        }
        val tip: ImageView = getChildAt(index).findViewById(R.id.ig_tips)
        if (isShow) {
            tip.visibility = VISIBLE
        } else {
            tip.visibility = GONE
        }
    }

    fun setColorRes(@ColorRes itemNormalColor: Int, @ColorRes itemSelectColor: Int): BottomBarView {
        this.normalColorRes = itemNormalColor
        this.selectColorRes = itemSelectColor
        return this
    }

    override fun onClick(v: View?) {
        // The tag is the item's Int key, set on the view in addItemViews.
        v?.tag?.let {
            val tag = it as Int
            listener?.onItemClick(tag)
        }
    }

    /**
     * The child whose tag equals itemTag is checked and takes the select color, and every other
     * child is reset to normal. An unknown tag resets all items.
     */
    fun setSelectItem(itemTag: Int) {
        val childCount = childCount
        if (childCount < 0) {
            return
        }
        for (i in 0..<childCount) {
            val childAt = getChildAt(i)
            if (childAt == null) {
                continue
            }
            childAt.apply {
                val tag = this.tag
                val title: TextView = findViewById(R.id.tv_bar)
                val icon: CheckBox = findViewById(R.id.ig_icon)
                updateItemState(title, icon, tag == itemTag)
            }
        }
    }
}
