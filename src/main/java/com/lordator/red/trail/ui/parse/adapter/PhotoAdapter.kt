/*
 * Shows a list of UploadImage items as photo tiles, optionally preceded by one synthetic add tile.
 * setData builds the list, putting a marker entry with itemType VIEW_TYPE_ADD at index 0 when
 * isShowAdd is true. createHolder turns VIEW_TYPE_ADD into a PhotoAddHolder and every other view
 * type into a PhotoHolder, and onItemBound wires each photo tile's delete icon to the listener.
 * Clicks go through setItemListener: the add tile checks the current user's role before calling
 * onAddClick, and photo tiles report their adapter position. isShowAdd is only read in setData and
 * isDoubtFlag only when an add holder is created, so both must be set before those run.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.AppLog
import app.common.DensityUtils
import app.common.RoleChecker
import app.common.ToastUtils
import app.common.UrlUtils
import app.common2.UploadImage
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide

class PhotoAdapter : BaseRecAdapter<UploadImage>() {
    private var itemListener: PhotoItemListener? = null
    /**
     * Picks the add tile's icon: the OCR add image when true, the plain add image otherwise.
     */
    private var isDoubtFlag: Boolean = false

    /**
     * When true, setData puts the add marker at index 0, which shifts every photo's adapter
     * position up by one.
     */
    private var isShowAdd: Boolean = true

    fun setShowAdd(isShowAdd: Boolean) {
        this.isShowAdd = isShowAdd
    }

    /**
     * Read when an add-tile holder is created, so it must be called before the list is shown.
     */
    fun setDoubtFlag(isDoubtFlag: Boolean) {
        this.isDoubtFlag = isDoubtFlag
    }

    /**
     * The position is captured when the holder is bound. When the add tile is present, it counts
     * that tile too, so the first photo reports position 1.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<UploadImage>, position: Int) {
        if (viewHolder is PhotoHolder) {
            viewHolder.setDeleteClickListener { itemListener?.onDeleteClick(position) }
        }
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<UploadImage> {
        return when (viewType) {
            VIEW_TYPE_ADD -> {
                PhotoAddHolder(isDoubtFlag, inflateView(R.layout.item_add_photo, viewGroup))
            }
            else -> {
                PhotoHolder(inflateView(R.layout.item_view_photo, viewGroup))
            }
        }
    }


    /**
     * For example, with isShowAdd true and three images, the list becomes [add, img0, img1, img2]
     * and four tiles are shown. A null or empty input still leaves the add tile on its own.
     */
    override fun setData(lists: List<UploadImage>?) {
        // Reuses the list the base adapter already holds when there is one, and clears it before
        // rebuilding so old entries are not kept.
        val photoList = data ?: ArrayList()
        photoList.clear()
        if (isShowAdd) {
            // Only itemType matters for this marker entry. Click handling uses it to recognise the
            // add tile.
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
                // The is check also skips a null result, so a click at an unknown position does
                // nothing.
                when (val photoUrl = getItemAt(position)) {
                    is UploadImage -> {
                        if (photoUrl.itemType == VIEW_TYPE_ADD) {
                            // Only CRC or leader, auditor and PI roles may start adding. Any other
                            // role gets a toast and the listener is not called.
                            if (RoleChecker.instance.isCrcOrLeader || RoleChecker.instance.isAuditor || RoleChecker.instance.isPi) {
                                itemListener?.onAddClick()
                            } else {
                                ToastUtils.show("不能上传图片！")
                            }
                        } else {
                            itemListener?.onItemClick(position)
                        }
                    }
                }
            }

        })
    }

    interface PhotoItemListener {

        fun onItemClick(position: Int)

        fun onAddClick()

        fun onDeleteClick(position: Int)

    }

    /**
     * The icon is set once in init from the flag passed at creation, and bindData is empty, so
     * rebinding never changes it.
     */
    class PhotoAddHolder(isDoubtFlag: Boolean, containerView: View) :
        BaseRecHolder<UploadImage>(containerView) {

        init {
            if (isDoubtFlag) {
                containerView.findViewById<ImageView?>(R.id.iv_push_image)
                    ?.setImageResource(R.drawable.ocr_add_photo)
            } else {
                containerView.findViewById<ImageView?>(R.id.iv_push_image)
                    ?.setImageResource(R.drawable.add_image)
            }
        }


        override fun bindData(data: UploadImage, position: Int) {

        }
    }

    class PhotoHolder(containerView: View) :
        BaseRecHolder<UploadImage>(containerView) {

        @SuppressLint("SetTextI18n")
        override fun bindData(data: UploadImage, position: Int) {
            // A non-empty url wins over value. For example, with url null and value
            // "/sdcard/a.jpg", the local path is used. With both empty, the default icon is
            // loaded.
            val photoUrl = when {
                !data.url.isNullOrEmpty() -> {
                    data.url ?: ""
                }
                !data.value.isNullOrEmpty() -> {
                    data.value ?: ""
                }
                else -> {
                    ""
                }
            }
            AppLog.logWithTag("photoUrlTag", "photoUrl:$photoUrl")
            // Holders are recycled, so the play overlay is reset on every bind and shown again
            // only for a finished, non-failed video.
            containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility = View.GONE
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
            // For example, progress 0 or below shows the waiting text, and progress 45 shows
            // "45%". Returning here skips the status badge and delete icon updates, so a recycled
            // holder keeps whatever state those views last had.
            if (data.progress < 100) {
                containerView.findViewById<LinearLayout>(R.id.mShow).visibility =
                    View.VISIBLE
                containerView.findViewById<TextView?>(R.id.tv_tips)?.text =
                    if (data.progress <= 0) "等待上传" else "${data.progress}%"
                // still uploading: only the progress is shown
                return
            } else {
                // Once progress reaches 100, status 2 keeps the overlay up with the retry prompt.
                // Any other status hides the overlay.
                if (data.status == 2) {
                    containerView.findViewById<LinearLayout>(R.id.mShow).visibility =
                        View.VISIBLE
                    containerView.findViewById<TextView?>(R.id.tv_tips)?.text =
                        containerView.context.getString(R.string.click_to_retry)
                } else {
                    containerView.findViewById<LinearLayout>(R.id.mShow).visibility =
                        View.GONE
                    if (photoUrl.isNotEmpty() && DensityUtils.isVideo(photoUrl)) {
                        containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility =
                            View.VISIBLE
                    }
                }
            }
            // Only approveStatus 2 shows the status badge. Every other value, and a missing
            // imgsBean, hides it.
            if (data.imgsBean != null) {
                when (data.imgsBean!!.approveStatus) {
                    2 -> {
                        containerView.findViewById<ImageView?>(R.id.iv_status)?.background =
                            ContextCompat.getDrawable(containerView.context, R.drawable.xc_yyw)
                        containerView.findViewById<ImageView?>(R.id.iv_status)?.visibility =
                            View.VISIBLE
                        containerView.findViewById<ImageView?>(R.id.iv_delete)?.visibility =
                            View.VISIBLE
                    }
                    else -> {
                        containerView.findViewById<ImageView?>(R.id.iv_status)?.visibility =
                            View.GONE
                        containerView.findViewById<ImageView?>(R.id.iv_delete)?.visibility =
                            View.VISIBLE
                    }
                }
            } else {
                containerView.findViewById<ImageView?>(R.id.iv_status)?.visibility = View.GONE
                containerView.findViewById<ImageView?>(R.id.iv_delete)?.visibility = View.VISIBLE
            }
            // This last assignment settles the delete icon: it is hidden for CRA and PM roles and
            // shown for every other role, whatever the branches above set.
            containerView.findViewById<ImageView?>(R.id.iv_delete)?.visibility =
                if (RoleChecker.instance.isCra || RoleChecker.instance.isPm) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        /**
         * onItemBound calls this on every bind, so each call replaces the previous listener with
         * one for the new position.
         */
        fun setDeleteClickListener(clickListener: View.OnClickListener) {
            containerView.findViewById<ImageView?>(R.id.iv_delete)
                ?.setOnClickListener(clickListener)
        }
    }

    companion object {
        /**
         * Matches the itemType of the marker entry built in setData.
         */
        const val VIEW_TYPE_ADD = 1
    }
}
