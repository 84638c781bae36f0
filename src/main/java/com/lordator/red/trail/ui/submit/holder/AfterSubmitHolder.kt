/*
 * Shows one submitted questionnaire answer inside a list row. The content comes from bindDetail,
 * not from the bindData override. bindDetail resets the shared views, then uses columnInputType to
 * pick which areas show, what text and unit fill them and the row background, and finally draws
 * the status tags. bindImages fills a Flexbox with one 60dp thumbnail per comma-separated entry
 * and overlays a play marker on videos. A click on a thumbnail goes through openImage, which opens
 * either the video player or the photo viewer; setJumpClickListener wires the jump icon.
 */
package com.lordator.red.trail.ui.submit.holder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import app.common.DensityUtils
import app.common.UrlUtils
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.callback2.throttleClick
import questionnaire.ColumnDataBean
import questionnaire.TableRecord

/**
 * 问卷列表适配器ViewHolder
 */
class AfterSubmitHolder(containerView: View) : BaseRecHolder<ColumnDataBean>(containerView) {
    override fun bindData(data: ColumnDataBean, position: Int) {

    }

    /**
     * 设置图片
     */
    private fun bindImages(flxImages: FlexboxLayout, columnValue: String?) {
        // A recycled holder still holds the previous row's thumbnails, so they are removed before
        // new cells are added.
        flxImages.removeAllViews()

        // An earlier bind may have hidden the strip, so it is shown again before the empty check
        // decides.
        flxImages.visibility = View.VISIBLE

        if (columnValue.isNullOrEmpty()) {
            flxImages.visibility = View.GONE
            return
        }

        // Several entries are separated by commas: for example "a.jpg,b.mp4" produces two cells,
        // and only the second shows the play overlay if DensityUtils.isVideo accepts it.
        if (columnValue.contains(",")) {
            val list = columnValue.split(",")
            for (imgStr in list) {
                val imageInflater = LayoutInflater.from(context)
                val imageView = imageInflater.inflate(
                    R.layout.layout_image_view,
                    flxImages,
                    false
                )
                val rlPlay = imageView.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
                val imgItem = imageView.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
                // Glide loads the thumbnail URL, while the tag keeps the raw entry so that a click
                // opens the full resource.
                val url = UrlUtils.toThumbnailUrl(imgStr)//缩略图地址
                imgItem.tag = imgStr
                rlPlay.visibility = if (DensityUtils.isVideo(imgStr)) View.VISIBLE else View.GONE
                // override limits the decoded bitmap to a square of 60dp converted to pixels,
                // matching the cell size.
                Glide.with(context).load(url)
                    .override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
                    .into(imgItem)

                //点击查看图片或者视频
                imgItem.setOnClickListener(object :  View.OnClickListener{
                    override fun onClick(v: View) {
                        val clickTime = System.currentTimeMillis()
                        // A click counts only if more than 300 ms have passed since the time
                        // stored by setLastClickTime: a click at 1000 followed by one at 1200
                        // gives 200, so the second is ignored.
                        if ((clickTime - imgItem.getLastClickTime() > 300) || imgItem is Checkable) {
                            imgItem.setLastClickTime(clickTime)
                            openImage(imgItem.tag as String)
                        }
                    }
                })
                flxImages.addView(imageView)
            }
        } else {
            val imageInflater = LayoutInflater.from(context)
            val imageView = imageInflater.inflate(
                R.layout.layout_image_view,
                flxImages,
                false
            )
            val imgItem = imageView.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
            val rlPlay = imageView.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)

            // Single-entry case: the same cell setup as in the loop, applied to the whole string.
            val url = UrlUtils.toThumbnailUrl(columnValue)//缩略图地址
            imgItem.tag = columnValue
            rlPlay.visibility = if (DensityUtils.isVideo(columnValue)) View.VISIBLE else View.GONE
            Glide.with(context).load(url)
                .override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
                .into(imgItem)

            //点击查看图片或者视频
            imgItem.setOnClickListener(object :  View.OnClickListener{
                override fun onClick(v: View) {
                    val clickTime = System.currentTimeMillis()
                    if ((clickTime - imgItem.getLastClickTime() > 300) || imgItem is Checkable) {
                        imgItem.setLastClickTime(clickTime)
                        openImage(imgItem.tag as String)
                    }
                }
            })
            flxImages.addView(imageView)
        }
    }

    /**
     * Routes by file type: videos open VideoPlayerActivity, and anything else opens
     * PhotoViewActivity with a one-item list starting at index 0.
     */
    private fun openImage(imageStr: String) {
        if (DensityUtils.isVideo(imageStr)) {
            VideoPlayerActivity.start(context, imageStr)
        } else {
            PhotoViewActivity.start(context, 0, arrayListOf(imageStr))
        }
    }

    //设置textView内容
    fun bindDetail(data: ColumnDataBean, rangeValue: TableRecord.RangeValue?) {
        //选择项目的提示项重置
        itemView.findViewById<TextView>(R.id.calculate_msg).text = ""

        //选择项才会显示选择项里面的数据
        if (null != rangeValue && !rangeValue.calculateMsg.isNullOrEmpty()) {
            // The calculation hint is shown only when a range value exists and has a message;
            // otherwise the reset above leaves it blank.
            itemView.findViewById<TextView>(R.id.calculate_msg).text = rangeValue.calculateMsg
            if (!rangeValue.colorAttr.isNullOrEmpty()) {
                // Color.parseColor throws IllegalArgumentException if colorAttr is not a colour
                // string it can parse.
                itemView.findViewById<TextView>(R.id.calculate_msg).setTextColor(Color.parseColor(rangeValue.colorAttr))
            }
        }

        //跳转按钮显示
        itemView.findViewById<ImageView>(R.id.iv_jump)?.let {
            // The jump icon is visible exactly when appSkipVisitData is non-null.
            it.visibility = if (data.appSkipVisitData != null) View.VISIBLE else View.GONE
        }

        //设置标题
        if (!data.columnName.isNullOrEmpty()) {
            // When columnName is empty, the title TextView keeps whatever text it already had.
            itemView.findViewById<TextView>(R.id.tv_title)?.let {
                it.text = data.columnName
            }
        }

        // These defaults are restored on every bind so that a branch below only has to change what
        // differs from them.
        itemView.findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.calculate_msg).visibility = View.VISIBLE
        itemView.findViewById<FlexboxLayout>(R.id.flx_imgs).visibility = View.GONE
        itemView.findViewById<View>(R.id.view_title).visibility = View.GONE

        // Each branch sets its own visibilities and background. Types 49, 43 and 44 differ from
        // the else branch only in also drawing columnValueImg thumbnails and in leaving the title
        // width alone.
        when (data.columnInputType) {
            49, 43, 44 -> {
                itemView.findViewById<TextView>(R.id.tv_content)?.let {
                    it.text = data.columnValue
                }
                if (!data.columnUnit.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_unit)?.let {
                        // The unit goes through the unit_content_str format resource, with
                        // columnUnit as its argument.
                        it.text = String.format(context.getString(R.string.unit_content_str), data.columnUnit)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_unit)?.let {
                        it.text = ""
                    }
                }
                // For these types the images come from columnValueImg, separate from the text in
                // columnValue.
                itemView.findViewById<FlexboxLayout>(R.id.flx_imgs).let { flxImages ->
                    bindImages(flxImages, data.columnValueImg)
                }
                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setBackgroundColor(Color.parseColor("#ffffff"))

            }
            // Here columnValue itself is the comma-separated image list, and the text and hint
            // areas are hidden.
            13 -> {
                itemView.findViewById<LinearLayout>(R.id.ll_content)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.calculate_msg)?.visibility = View.GONE
                //图片显示
                itemView.findViewById<FlexboxLayout>(R.id.flx_imgs).let { flxImages ->
                    bindImages(flxImages, data.columnValue)
                }

                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setBackgroundColor(Color.parseColor("#ffffff"))

            }
            // Hides the text and the hint and draws no images; this branch alone uses the grey
            // background.
            23 -> {
                itemView.findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.calculate_msg).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setBackgroundColor(Color.parseColor("#F7F8FA"))
            }
            // Like the branch above, but it shows view_title and uses a white background.
            11 -> {
                itemView.findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.calculate_msg).visibility = View.GONE

                itemView.findViewById<View>(R.id.view_title).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_content)?.let {
                    it.text = data.columnValue
                }
                if (!data.columnUnit.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_unit)?.let {
                        it.text = String.format(context.getString(R.string.unit_content_str), data.columnUnit)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_unit)?.let {
                        it.text = ""
                    }
                }
                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setBackgroundColor(Color.parseColor("#ffffff"))

                // The title is set to wrap its content only in this fallback branch.
                itemView.findViewById<TextView>(R.id.tv_title)?.layoutParams?.width =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // Status tags appear only for types other than 23 and 11, and only when the list is
        // non-empty.
        if (!data.statusList.isNullOrEmpty()
            && data.columnInputType != 23
            && data.columnInputType != 11
        ) {
            // Old tags are cleared first, or every rebind would add another set.
            itemView.findViewById<LinearLayout>(R.id.ll_status).removeAllViews()
            data.statusList?.forEach {
                val statusView = ModuleStatusNameView(context)
                statusView.setStatus(
                    it.statusDes,
                    it.statusColor
                )
                // Only a bottom margin of 2 is set, which separates tags that stack vertically.
                statusView.setMargin(0, 0, 0, 2)
                itemView.findViewById<LinearLayout>(R.id.ll_status).addView(statusView)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.GONE
        }
    }

    //跳转点击
    fun setJumpClickListener(clickListener: View.OnClickListener) {
        // The listener goes through throttleClick on the jump icon, and nothing is attached if the
        // layout lacks iv_jump.
        itemView.findViewById<ImageView>(R.id.iv_jump)?.throttleClick(clickListener)
    }
}
