/*
 * Shows one record's images as a list of thumbnails, each with an optional name, and reports a tap
 * on a thumbnail by its index in this list. onItemBound puts a click handler on each image view
 * that forwards the bound position to the ChildItemClickListener given through setChildListener.
 * The holder hides the query-type and remark views on every bind and marks video entries with a
 * play overlay.
 */
package com.lordator.red.trail.ui.submit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide

import app.common.DensityUtils
import app.common.UrlUtils
import app.callback2.throttleClick
import questionnaire.UploadRecord

/**
 * @Class:PicHistoryChildAdapter
 * @Description:图片历史
 */
class PicHistoryChildAdapter():BaseRecAdapter<UploadRecord.ImageInfo>() {

    /**
     * When this is null, thumbnail taps are dropped. It is read at tap time, not when the row is
     * bound.
     */
    private var childListener: ChildItemClickListener? = null

    /**
     * 子项图片点击回调
     */
    interface ChildItemClickListener {
        fun onChildClick(position:Int)
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<UploadRecord.ImageInfo> {
        return PicHistoryChildHolder(inflateView(R.layout.item_pic_child_view,viewGroup))
    }

    /**
     * A new click listener is built on each bind so that it captures the position of this bind.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<UploadRecord.ImageInfo>, position: Int) {
        if (viewHolder is PicHistoryChildHolder){
            viewHolder.setImgClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    childListener?.onChildClick(position)
                }

            })
        }
    }

    fun setChildListener(childListener: ChildItemClickListener?) {
        this.childListener = childListener
    }

    class PicHistoryChildHolder(containerView: View) :
        BaseRecHolder<UploadRecord.ImageInfo>(containerView){
        /**
         * An empty or null URL hides the image and leaves the play overlay hidden. Otherwise the
         * overlay is shown for video paths, and Glide loads the thumbnail URL that UrlUtils builds
         * from the original.
         */
        private fun loadImage(img: String?) {
            if (img.isNullOrEmpty()) {
                containerView.findViewById<ImageView>(R.id.img_old).visibility = View.GONE
                return
            }
            if (DensityUtils.isVideo(img)) {
                containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility = View.VISIBLE
            }
            containerView.findViewById<ImageView>(R.id.img_old).visibility = View.VISIBLE
            Glide.with(context).load(UrlUtils.toThumbnailUrl(img)).into(containerView.findViewById<ImageView>(R.id.img_old))
        }
        override fun bindData(data: UploadRecord.ImageInfo, position: Int) {
            // The overlay is reset to hidden first because loadImage only ever turns it on.
            // Without this, a recycled holder would keep a video's overlay on a still image.
            containerView.findViewById<RelativeLayout>(R.id.rl_play).visibility = View.GONE
            if (!data.imgName.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_old_title).apply {
                    text = data.imgName
                    visibility = View.VISIBLE
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_old_title).visibility = View.GONE
            }
            containerView.findViewById<TextView>(R.id.tv_query_type).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            loadImage(data.imgUrl)
        }
        fun setImgClickListener(imgClickListener: View.OnClickListener?) {
            // The handler is attached through throttleClick on the image view.
            containerView.findViewById<ImageView>(R.id.img_old)?.throttleClick(imgClickListener)
        }

    }
}
