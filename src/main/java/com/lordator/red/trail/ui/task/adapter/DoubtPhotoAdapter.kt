/*
 * Drives a RecyclerView of upload items. setData always puts an add tile first, followed by the
 * given UploadImage items, and createHolder picks DoubtAddHolder or DoubtPhotoHolder by view type.
 * Each photo holder shows upload progress, the retry state, a video play badge, an approval badge
 * and the image itself. onItemBound wires every delete button to the listener set through
 * setOnItemDataClickListener, and photoItems returns the items without the add tile.
 */
package com.lordator.red.trail.ui.task.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callback2.throttleClickDefault
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import app.common.AppLog
import app.common.MediaTypeUtils
import app.common.RoleChecker
import app.common.toThumbnailUrl
import app.common2.UploadImage

class DoubtPhotoAdapter : BaseRecAdapter<UploadImage>() {
    private var itemDataClickListener: OnItemDataClickListener? = null

    /**
     * 在外部设置，点击删除自定义方法
     */
    fun setOnItemDataClickListener(itemDataClickListener: OnItemDataClickListener) {
        this.itemDataClickListener = itemDataClickListener
    }

    //设置对应item监听
    override fun onItemBound(viewHolder: BaseRecHolder<UploadImage>, position: Int) {
        // Only photo holders get a delete handler. The reported position counts the add tile at
        // index 0: with photos [a, b] the data is [add, a, b], so deleting b reports 2, and
        // position minus 1 indexes the list passed to setData.
        if (viewHolder is DoubtPhotoHolder) {
            viewHolder.setDeleteClickListener(View.OnClickListener {
                itemDataClickListener?.onItemDataClick(position)
            })
        }
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<UploadImage> {
        // The add tile's view type must equal ITEM_TYPE_ADD, and every other type gets the photo
        // layout.
        if (viewType == ITEM_TYPE_ADD) {
            return DoubtAddHolder(inflateView(R.layout.item_doubt_add_view, viewGroup))
        }
        return DoubtPhotoHolder(
            inflateView(
                R.layout.item_doubt_view,
                viewGroup
            )
        )
    }

    override fun setData(lists: List<UploadImage>?) {
        // Reuses the adapter's current list when there is one and clears it, so earlier items,
        // including the old add tile, are dropped before the rebuild.
        val list = data ?: ArrayList()
        list.clear()
        val uploadImage = UploadImage()
        // An itemType of ITEM_TYPE_ADD marks the add tile. photoItems drops every item with this
        // itemType, including any real image whose itemType is 1.
        uploadImage.itemType = 1
        list.add(uploadImage)

        if (lists != null) {
            list.addAll(lists)
        }
        super.setData(list)
    }

    /**
     * 获取除第一个（加号）之外的图片数据
     */
    val photoItems: List<UploadImage>?
        get() {
            val data = data
            // Null or empty data gives null. Once setData has run, the add tile is always present,
            // so a list with no photos gives an empty list instead.
            if (data.isNullOrEmpty()) return null
            val list: MutableList<UploadImage> = ArrayList()
            for (imageModel in data) {
                if (imageModel.itemType != ITEM_TYPE_ADD) {
                    list.add(imageModel)
                }
            }
            return list
        }

    interface OnItemDataClickListener {
        fun onItemDataClick(position: Int)
    }

    class DoubtAddHolder(containerView: View) :
        BaseRecHolder<UploadImage>(containerView) {
        /**
         * The add tile has no data to bind.
         */
        override fun bindData(data: UploadImage, position: Int) {
        }
    }

    class DoubtPhotoHolder(containerView: View) :
        BaseRecHolder<UploadImage>(containerView) {
        @SuppressLint("SetTextI18n")
        override fun bindData(data: UploadImage, position: Int) {
            val bgStart = containerView.findViewById<RelativeLayout>(R.id.rl_play)
            // Holders are reused, so the play badge is hidden first and shown again only for a
            // sent video.
            bgStart.visibility = View.GONE
            // Below 100 only the overlay text is set. A positive progress shows as, for example,
            // "42%", and 0 or less shows the waiting text; the image, badges and delete button
            // keep whatever the holder last showed.
            if (data.progress < 100) {
                val mShow = containerView.findViewById<LinearLayout>(R.id.mShow)
                mShow.visibility = View.VISIBLE
                val tvRemark = containerView.findViewById<TextView>(R.id.tv_remark)
                if (tvRemark != null) {
                    if (data.progress > 0) {
                        tvRemark.text = data.progress.toString() + "%"
                    } else {
                        tvRemark.text = "等待上传"
                    }
                }
            } else {
                // url is preferred over value, and when neither is set the empty string leads to
                // the default icon below.
                val photoUrl = if (!data.url.isNullOrEmpty()) {
                    data.url
                } else if (!data.value.isNullOrEmpty()) {
                    data.value
                } else {
                    ""
                }
                if (data.status == 1) {  // 发送成功
                    val mShow = containerView.findViewById<LinearLayout>(R.id.mShow)
                    mShow.visibility = View.GONE
                    if (!photoUrl.isNullOrEmpty()) {
                        // MediaTypeUtils decides from the URL alone whether the play badge
                        // appears.
                        if (MediaTypeUtils.isVideo(photoUrl)) {
                            val rlPlay1 = containerView.findViewById<RelativeLayout>(R.id.rl_play)
                            rlPlay1.visibility = View.VISIBLE
                        }
                    }
                } else if (data.status == 2) {

                    // Status 2 shows the overlay again with the retry text. Any other status
                    // leaves the overlay as it was.
                    val mShow = containerView.findViewById<LinearLayout>(R.id.mShow)
                    mShow.visibility = View.VISIBLE
                    val tvRemark = containerView.findViewById<TextView>(R.id.tv_remark)
                    tvRemark.text = context.getString(R.string.click_to_retry)

                }
                val imgsBean = data.imgsBean
                if (imgsBean != null) {
                    // approveStatus 2 adds the xc_yyw badge. Both branches make the delete button
                    // visible, but the role check at the end decides its final visibility.
                    if (imgsBean.approveStatus == 2) {
                        val ivStatus = containerView.findViewById<ImageView>(R.id.iv_status)
                        ivStatus.background = ContextCompat.getDrawable(context, R.drawable.xc_yyw)
                        ivStatus.visibility = View.VISIBLE

                        val ivDelete = containerView.findViewById<ImageView>(R.id.iv_delete)
                        ivDelete.visibility = View.VISIBLE
                    } else {
                        val ivStatus = containerView.findViewById<ImageView>(R.id.iv_status)
                        ivStatus.visibility = View.GONE

                        val ivDelete = containerView.findViewById<ImageView>(R.id.iv_delete)
                        ivDelete.visibility = View.VISIBLE
                    }
                } else {
                    AppLog.logTaggedError("jsc", "onBindViewHolder: ==null")
                }


                val requestBuilder = if (photoUrl.isNullOrEmpty()) {
                    Glide.with(context).load(R.drawable.default_icon)
                } else {
                    if (photoUrl.contains("http")) {
                        Glide.with(context).load(toThumbnailUrl(photoUrl))
                    } else {
                        Glide.with(context).load(photoUrl)
                    }.placeholder(R.drawable.default_icon)
                }

                requestBuilder.into(containerView.findViewById<ImageView>(R.id.ig_img))
                AppLog.logWithTag("photoUrlTag", "photoUrl:$photoUrl")

                if (photoUrl.isNullOrEmpty()) {
                    Glide.with(context).load(R.drawable.default_icon).into(containerView.findViewById<ImageView>(R.id.ig_img))
                } else {
                    val requestBuilder1: RequestBuilder<Drawable> = if (photoUrl.contains("http://") || photoUrl.contains("https://")) {
                        Glide.with(context).load(toThumbnailUrl(photoUrl))
                    } else {
                        Glide.with(context).load(photoUrl)
                    }

                    requestBuilder1.placeholder(R.drawable.default_icon).into(containerView.findViewById<ImageView>(R.id.ig_img))
                }
                val ivDelete = containerView.findViewById<ImageView>(R.id.iv_delete)
                // Set last, so it overrides the approval branches: when RoleChecker.isCra or isPm
                // is true, the delete button is GONE whatever the approval state.
                ivDelete.visibility = if (RoleChecker.isCra || RoleChecker.isPm) View.GONE else View.VISIBLE
            }
        }

        /**
         * 删除点击事件
         */
        fun setDeleteClickListener(clickListener: View.OnClickListener) {
            // When the inflated layout has no iv_delete, findViewById returns null and no handler
            // is attached.
            val view = containerView.findViewById<ImageView>(R.id.iv_delete)
            if (null != view) {
                throttleClickDefault(view, clickListener)
            }
        }
    }

    companion object {
        /**
         * Marks the add tile through UploadImage.itemType and selects its view type.
         */
        const val ITEM_TYPE_ADD = 1
    }
}
