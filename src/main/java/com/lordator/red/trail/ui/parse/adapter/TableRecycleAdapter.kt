/*
 * Shows one table row's fields as a vertical list: each ColumnValue becomes a title plus either a
 * text value with an optional unit or a wrap of thumbnail images. setData first filters the
 * incoming fields, then createHolder and TableRecycleHolder.bindData build each child view. Image
 * taps go from an ImageView's click handler to the holder's ImageClickCallback, which onItemBound
 * wires to the adapter's ItemImageClickListener along with the bound position.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.UrlUtils
import app.common2.ColumnValue
import app.form.FormValidator
import app.forms.FormViewHelper as InputTypeIds
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout

/**
 * When isFlip is true, setData keeps every field as given; otherwise it filters out fields with
 * nothing to show.
 */
class TableRecycleAdapter(private val isFlip: Boolean) : BaseRecAdapter<ColumnValue>() {

    /**
     * The callback built here captures the bound position, so a tap on any image in the row is
     * reported with the row index it was bound at.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<ColumnValue>, position: Int) {
        if (viewHolder is TableRecycleHolder) {
            viewHolder.setOnImageClickListener(object : TableRecycleHolder.ImageClickCallback {
                override fun onImageClick(imageStr: String) {
                    imageClickListener?.onItemImageClick(imageStr, position)
                }
            })
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ColumnValue> {
        return TableRecycleHolder(
            inflateView(
                R.layout.view_table_child, viewGroup
            )
        )
    }

    /**
     * Reuses the same views across binds, so bindData resets visibility, text and image children
     * on every call instead of relying on a fresh layout.
     */
    class TableRecycleHolder(containerView: View) : BaseRecHolder<ColumnValue>(containerView) {

        override fun bindData(data: ColumnValue, position: Int) {
            val tv_title: TextView? = containerView?.findViewById(R.id.tv_title)
            // A null or empty tag shows the "- -" dash placeholder instead of an empty title.
            tv_title?.text = if (data.tag.isNullOrEmpty()) {
                "- -"
            } else {
                data.tag
            }

            val llImage = containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
            // Clearing first keeps a recycled holder from stacking the previous item's images
            // under the new ones.
            llImage?.removeAllViews()
            when (data.fieldInputType) {
                // These input types hide the text block and show images; inputImg is preferred and
                // inputValue is used only when inputImg is null or empty.
                13, 49, 43, 44 -> {//图片显示
                    val llValue = containerView?.findViewById<LinearLayout>(R.id.ll_value)
                    llValue?.visibility = View.GONE
                    val flex_layout = containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
                    flex_layout?.visibility = View.VISIBLE
                    val img_str =
                        if (data.inputImg.isNullOrEmpty()) data.inputValue else data.inputImg
                    if (!img_str.isNullOrEmpty()) {
                        // A comma-separated value gives one ImageView per piece; for "a.jpg,b.jpg"
                        // two thumbnails are added in that order.
                        if (img_str.contains(",")) {
                            img_str.split(",").forEach {
                                val iv = LayoutInflater.from(context)
                                    .inflate(
                                        R.layout.layout_table_item_img,
                                        containerView?.findViewById(R.id.flex_layout),
                                        false
                                    ) as ImageView
                                // The tag holds the full source string, not the thumbnail URL, and
                                // the click handler reads it back to report which image was
                                // tapped.
                                iv.tag = it
                                iv.setOnClickListener {
                                    val current = System.currentTimeMillis()
                                    val isLongClick = if (iv is Checkable) true else false
                                    // Taps within 300 ms of the last accepted tap on the same view
                                    // are dropped, unless the view implements Checkable.
                                    if (current - getLastClickTime(iv) > 300 || isLongClick) {
                                        setLastClickTime(iv, current)
                                        imageClickListener?.onImageClick(iv.tag as String)
                                    }
                                }
                                containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
                                    ?.addView(iv)
                                // Only the URL from UrlUtils.toThumbnailUrl is loaded for display;
                                // the click still reports the unconverted string.
                                Glide.with(context)
                                    .load(UrlUtils.toThumbnailUrl(it))
                                    .into(iv)
                            }
                        } else {
                            val iv = LayoutInflater.from(context)
                                .inflate(
                                    R.layout.layout_table_item_img,
                                    containerView?.findViewById(R.id.flex_layout),
                                    false
                                ) as ImageView
                            // With no comma the whole string is one image, handled like a single
                            // piece of the split branch.
                            iv.tag = img_str
                            iv.setOnClickListener {
                                val current = System.currentTimeMillis()
                                val isLongClick = if (iv is Checkable) true else false
                                if (current - getLastClickTime(iv) > 300 || isLongClick) {
                                    setLastClickTime(iv, current)
                                    imageClickListener?.onImageClick(iv.tag as String)
                                }
                            }
                            containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
                                ?.addView(iv)
                            Glide.with(context)
                                .load(UrlUtils.toThumbnailUrl(img_str))
                                .into(iv)
                        }
                    }
                }
                // This input type shows inputKey as its text with the unit always blank, whatever
                // currentUnit holds.
                53 -> {
                    val llValue = containerView?.findViewById<LinearLayout>(R.id.ll_value)
                    llValue?.visibility = View.VISIBLE
                    val flex_layout = containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
                    flex_layout?.visibility = View.GONE
                    val tv_unit: TextView? = containerView?.findViewById(R.id.tv_unit)
                    tv_unit?.text = ""
                    val tv_value: TextView? = containerView?.findViewById(R.id.tv_value)
                    tv_value?.text = data.inputKey ?: ""
                }
                else -> {
                    val llValue = containerView?.findViewById<LinearLayout>(R.id.ll_value)
                    llValue?.visibility = View.VISIBLE
                    val flex_layout = containerView?.findViewById<FlexboxLayout>(R.id.flex_layout)
                    flex_layout?.visibility = View.GONE
                    // Types that InputTypeIds.isRequiredInputId accepts show inputKey; every other
                    // type shows inputValue.
                    val value =
                        if (InputTypeIds.isRequiredInputId(data.fieldInputType)) data.inputKey else data.inputValue
                    val tv_unit: TextView? = containerView?.findViewById(R.id.tv_unit)
                    // The unit is shown when the value is empty or not a placeholder (NA/ND/UK/UC/无), and
                    // only if currentUnit is set. An empty value with a unit therefore still shows
                    // the unit.
                    tv_unit?.text = if (value.isNullOrEmpty() || !FormValidator.isBlankPlaceholder(value)) {
                        if (!data.currentUnit.isNullOrEmpty())
                            String.format(context.getString(R.string.unit_content_str), data.currentUnit) else ""
                    } else ""
                    val tvValue = containerView?.findViewById<TextView>(R.id.tv_value)
                    tvValue?.text = value ?: ""
                }
            }
        }

        /**
         * Set by the adapter's onItemBound; a null listener makes image taps do nothing.
         */
        private var imageClickListener: ImageClickCallback? = null

        interface ImageClickCallback {
            fun onImageClick(imageStr: String)
        }

        fun setOnImageClickListener(itemImageClickListener: ImageClickCallback?) {
            this.imageClickListener = itemImageClickListener
        }
    }

    private var imageClickListener: ItemImageClickListener? = null

    interface ItemImageClickListener {
        fun onItemImageClick(imageStr: String, position: Int)
    }

    fun setOnImageClickListener(itemImageClickListener: ItemImageClickListener?) {
        this.imageClickListener = itemImageClickListener
    }

    /**
     * Hands the result to super.setData, so the list shown may be shorter than the one passed in;
     * null or empty input gives an empty list.
     */
    override fun setData(lists: List<ColumnValue>?) {
        val data = mutableListOf<ColumnValue>()
        if (isFlip) {
            if (!lists.isNullOrEmpty()) {
                data.addAll(lists)
            }
        } else {
            // Each field is cloned first, so the list bound here is separate from the caller's
            // objects in the non-flip path.
            val cloneList = arrayListOf<ColumnValue>()
            if (!lists.isNullOrEmpty()) {
                for (bean: ColumnValue in lists) {
                    cloneList.add(bean.clone())
                }
                for (bean: ColumnValue in cloneList) {
                    // Required-input types are kept only with a non-empty inputKey, types that
                    // isType13 accepts are always kept, and all others only with a non-empty
                    // inputValue; for example, an ordinary field with an empty inputValue is
                    // dropped.
                    if (InputTypeIds.isRequiredInputId(bean.fieldInputType)) {
                        if (!bean.inputKey.isNullOrEmpty()) {
                            data.add(bean)
                        }
                    } else if (InputTypeIds.isType13(bean)) {
                        data.add(bean)
                    } else if (!bean.inputValue.isNullOrEmpty()) {
                        data.add(bean)
                    }
                }
            }
        }
        super.setData(data)
    }

}
