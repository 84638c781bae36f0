/*
 * Shows UploadImage items as weighted photo tiles with an optional leading add tile, following the
 * same flow as PhotoAdapter but with different rules. Whether the add tile exists depends on the
 * user's role (it is left out for CRA and PM) rather than on a flag. Photo tile state comes only
 * from status, not from upload progress. onItemBound attaches a throttled delete click to each
 * photo holder, and setItemListener routes add-tile clicks to onAddClick and other clicks to
 * onItemClick with the adapter position.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callback2.throttleClick
import app.common.DensityUtils
import app.common.RoleChecker
import app.common.UrlUtils
import app.common2.UploadImage
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide

class PhotoWeightAdapter : BaseRecAdapter<UploadImage>() {
    /**
     * The companion is named Holders. VIEW_TYPE_ADD is the itemType of the add marker and the view
     * type that createHolder maps to PhotoAddHolder.
     */
    companion object Holders {
        const val VIEW_TYPE_ADD = 1
    }

    private var itemListener: PhotoItemListener? = null

    override fun onItemBound(viewHolder: BaseRecHolder<UploadImage>, position: Int) {
        if (viewHolder is PhotoHolder) {
            // Positions include the add tile when it is present, so the first photo is position 1
            // for roles that see the add tile and 0 for CRA or PM.
            viewHolder.setDeleteClickListener { itemListener?.onDeleteClick(position) }
        }
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<UploadImage> {
        return when (viewType) {
            VIEW_TYPE_ADD -> {
                PhotoAddHolder(inflateView(R.layout.item_add_photo, viewGroup))
            }
            else -> {
                PhotoHolder(inflateView(R.layout.item_photo_weight_view, viewGroup))
            }
        }
    }

    override fun setData(lists: List<UploadImage>?) {
        val photoList = data ?: ArrayList()
        photoList.clear()
        // The add entry is built only for roles other than CRA and PM. For example, a PM with two
        // images gets exactly two photo tiles.
        if (!RoleChecker.instance.isCra && !RoleChecker.instance.isPm) {
            photoList.add(0, UploadImage(0, null, null, null, 0, VIEW_TYPE_ADD))
        }
        if (lists != null && lists.isNotEmpty()) {
            photoList.addAll(lists)
        }
        super.setData(photoList)
    }

    fun setItemListener(itemClickListener: PhotoItemListener) {
        itemListener = itemClickListener
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (val photoUrl = getItemAt(position)) {
                    is UploadImage -> {
                        // No role check is needed here, because setData never creates the add tile
                        // for roles that may not add.
                        if (photoUrl.itemType == VIEW_TYPE_ADD) {
                            itemListener?.onAddClick()
                        } else {
                            itemListener?.onItemClick(position)
                        }
                    }
                }
            }

        })
    }

    class PhotoHolder(containerView: View) : BaseRecHolder<UploadImage>(containerView) {
        override fun bindData(data: UploadImage, position: Int) {
            // url is preferred over value, and the empty string remains when both are missing.
            val photoUrl: String = if (!data.url.isNullOrEmpty()) {
                data.url ?: ""
            } else if (!data.value.isNullOrEmpty()) {
                data.value ?: ""
            } else {
                ""
            }
            containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility = View.GONE
            // Status 1 is treated as done, 2 as failed with a retry prompt, and any other value
            // (for example 0) as still uploading.
            when (data.status) {
                1 -> {
                    // The !! throws if the layout has no mShow view.
                    containerView.findViewById<LinearLayout>(R.id.mShow)!!.visibility = View.GONE
                    if (photoUrl.isNotEmpty() && DensityUtils.isVideo(photoUrl)) {
                        containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility =
                            View.VISIBLE
                    }
                }
                2 -> {
                    containerView.findViewById<LinearLayout>(R.id.mShow)!!.visibility = View.VISIBLE
                    containerView.findViewById<TextView?>(R.id.tv_tips)?.text =
                        containerView.context.getString(R.string.click_to_retry)
                }
                else -> {
                    containerView.findViewById<LinearLayout>(R.id.mShow)!!.visibility =
                        View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tv_tips)!!.text =
                        containerView.context.resources.getString(R.string.uploading)
                }
            }
            // The image is loaded after the overlay state is set, using the same rules as
            // PhotoAdapter: default icon for an empty string, thumbnail for http or https, the raw
            // string otherwise.
            if (photoUrl.isEmpty()) {
                Glide.with(containerView.context)
                    .load(R.drawable.default_icon)
                    .into(containerView.findViewById<ImageView>(R.id.iv_pushImage))
            } else {
                if (photoUrl.contains("http://") || photoUrl.contains("https://")) {
                    Glide.with(containerView.context)
                        .load(UrlUtils.toThumbnailUrl(photoUrl))
                        .placeholder(R.drawable.default_icon)
                        .into(containerView.findViewById<ImageView>(R.id.iv_pushImage))
                } else {
                    Glide.with(containerView.context)
                        .load(photoUrl)
                        .placeholder(R.drawable.default_icon)
                        .into(containerView.findViewById<ImageView>(R.id.iv_pushImage))
                }
            }
        }

        fun setDeleteClickListener(clickListener: View.OnClickListener) {
            // Goes through throttleClick rather than a plain click listener, so repeated taps on
            // delete go through that helper.
            containerView.findViewById<ImageView?>(R.id.iv_delete)?.throttleClick(clickListener)
        }
    }

    /**
     * The icon comes only from the item_add_photo layout. Nothing is bound per item.
     */
    class PhotoAddHolder(containerView: View) : BaseRecHolder<UploadImage>(containerView) {
        override fun bindData(data: UploadImage, position: Int) {

        }
    }

    interface PhotoItemListener {

        fun onItemClick(position: Int)

        fun onAddClick()

        fun onDeleteClick(position: Int)

    }
}
