/*
 * Renders one row per VisitTable.TableField inside the nested lists that VisitJumpChildAdapter
 * builds: a title, then either a text value with its unit or a wrap of image and video thumbnails.
 * bindData picks the branch from fieldInputType. The media branch goes through bindImages, which
 * inflates one thumbnail per comma-separated URL, stores that URL in the image's tag and attaches
 * a throttled click listener. On tap, the listener reads the tag back and calls openImage, which
 * opens a video player or a photo viewer for that single URL.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callback2.lastClickTime
import app.common.DensityUtils
import app.common.UrlUtils
import app.forms.FormViewHelper
import app.model4.VisitTable
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout

class VisitJumpTableAdapter : BaseRecAdapter<VisitTable.TableField>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<VisitTable.TableField> {
        return  VisitJumpTableHolder(inflateView(R.layout.view_jump_table_child, viewGroup))
    }
    class VisitJumpTableHolder constructor(containerView: View) : BaseRecHolder<VisitTable.TableField>(containerView){
        override fun bindData(data: VisitTable.TableField, position: Int) {

            // A null or empty column name shows the placeholder "- -", so the title line is never
            // blank.
            if(!data.columnName.isNullOrEmpty()){
                (findCachedView(R.id.tv_title) as TextView?)?.setText(data.columnName)
            }else{
                (findCachedView(R.id.tv_title) as TextView?)?.setText("- -")
            }
            //图片/视频
            if(data.fieldInputType==13 || data.fieldInputType==49
                || data.fieldInputType== 43 || data.fieldInputType== 44){
                // For these four input types, inputValue holds the media URLs, either one URL or
                // several joined by commas.
                val inputKeyList=data.inputValue
                // With no media, the text row is reused for the "未填写" placeholder and the image
                // wrap is hidden.
                if(inputKeyList.isNullOrEmpty()){
                    (findCachedView(R.id.ll_value) as LinearLayout?)?.setVisibility(View.VISIBLE)
                    (findCachedView(R.id.ll_img) as FlexboxLayout?)?.setVisibility(View.GONE)
                    (findCachedView(R.id.tv_value) as TextView?)?.setText("未填写")
                    (findCachedView(R.id.tv_unit) as TextView?)?.setText("")
                }else{
                    (findCachedView(R.id.ll_value) as LinearLayout?)?.setVisibility(View.GONE)
                    val flxImages = findCachedView(R.id.ll_img) as FlexboxLayout
                    bindImages(flxImages,inputKeyList)
                }


            }
            //文本
            else{
                (findCachedView(R.id.ll_img) as FlexboxLayout).setVisibility(View.GONE)
                (findCachedView(R.id.ll_value) as LinearLayout).setVisibility(View.VISIBLE)

              // For input types that FormViewHelper.isRequiredInputId accepts, the displayed text
              // is inputKey. For all other types it is inputValue.
              val content= if(FormViewHelper.isRequiredInputId(data.fieldInputType)){
                    data.inputKey
                }else{
                    data.inputValue
                }
                // Empty content shows the placeholder and clears the unit, so a recycled row
                // cannot keep an old unit.
                if(content.isNullOrEmpty()){
                    (findCachedView(R.id.tv_value) as TextView?)?.setText("未填写")
                    (findCachedView(R.id.tv_unit) as TextView?)?.setText("")

                }else{
                    (findCachedView(R.id.tv_value) as TextView?)?.setText(content)
                    // A unit is shown only next to non-empty content.
                    if(!data.currentUnit.isNullOrEmpty()){
                        (findCachedView(R.id.tv_unit) as TextView?)?.setText(data.currentUnit)
                    }else{
                        (findCachedView(R.id.tv_unit) as TextView?)?.setText(  "")
                    }
                }


            }

        }
        /**
         * Earlier thumbnails are cleared first, since holders are reused. A null or empty value
         * hides the wrap and adds nothing.
         */
        private fun bindImages(flxImages: FlexboxLayout, columnValue: String?) {
            flxImages.removeAllViews()
            flxImages.setVisibility(View.VISIBLE)
            if (columnValue==null || columnValue.isEmpty()) {
                flxImages.setVisibility(View.GONE)
                return
            }

            // 多个地址以逗号分隔
            if (columnValue.contains(",")){
                // Each comma-separated piece becomes its own thumbnail. For example, "a.jpg,b.mp4"
                // yields two items, and the second shows its play overlay if
                // DensityUtils.isVideoUrl accepts it.
                val images = columnValue.split(",")

                for (url in images) {
                    // The item is inflated without attaching it to the parent, so that it can be
                    // added explicitly with addView once it is set up.
                    val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_image_view, flxImages, false)
                    val rlPlay = itemView.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
                    val img = itemView.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
                    // The tag carries the full URL that the click listener later opens, while the
                    // preview itself is loaded from UrlUtils.toThumbnailUrl.
                    img.tag = url
                    rlPlay.setVisibility(if (DensityUtils.isVideoUrl(url)) View.VISIBLE else View.GONE)
                    // Glide loads the thumbnail resized to 60 dp by 60 dp, converted to pixels by
                    // DensityUtils.dpToPx.
                    Glide.with(context)
                        .load(UrlUtils.toThumbnailUrl(url))
                        .override(DensityUtils.dpToPx(60f), DensityUtils.dpToPx(60f))
                        .into(img)
                    // The 300 passed here is the minimum gap, in milliseconds, between two
                    // accepted taps on the same image.
                    img.setOnClickListener(PlayableImageClickListener(img, 300, this,flxImages))
                    flxImages.addView(itemView)
                }
            }else{
                // With no comma, the whole string is treated as one URL. It gets the same item
                // layout, but with ImageClickListener.
                val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_image_view, flxImages, false)
                val rlPlay = itemView.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
                val img = itemView.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
                img.tag = columnValue
                rlPlay.setVisibility(if (DensityUtils.isVideoUrl(columnValue)) View.VISIBLE else View.GONE)
                Glide.with(context)
                    .load(UrlUtils.toThumbnailUrl(columnValue))
                    .override(DensityUtils.dpToPx(60f), DensityUtils.dpToPx(60f))
                    .into(img)
                img.setOnClickListener( ImageClickListener(img, 300, this))
                flxImages.addView(itemView)
            }



        }

        /**
         * A video URL opens VideoPlayerActivity. Anything else opens PhotoViewActivity with a
         * one-element list at index 0, so only the tapped image can be viewed even when the field
         * holds several.
         */
        private fun openImage(imageStr: String) {
            if (DensityUtils.isVideoUrl(imageStr)) {
                VideoPlayerActivity.start(context, imageStr)
            } else {
                val urlList = ArrayList<String>()
                urlList.add(imageStr)
                PhotoViewActivity.start(context, 0, urlList)
            }
        }
        class PlayableImageClickListener(
            private val targetView: View,
            private val delayMillis: Long,
            private val holder: VisitJumpTableHolder,
            private val layout: FlexboxLayout) : View.OnClickListener {





            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                // Tap throttling works like this: with delayMillis 300 and the last accepted tap
                // at 1000 ms, a tap at 1200 ms is ignored (gap 200), while one at 1301 ms opens. A
                // Checkable target skips the time check.
                if ((currentTime - targetView.lastClickTime) > delayMillis
                    || targetView is Checkable) {
                    // The time is recorded before opening, so a quick second tap falls inside the
                    // window and is ignored.
                    targetView.lastClickTime = currentTime
                      var url = (targetView as ImageView).tag as String?
                    holder.openImage(url!!)
                }
            }

        }

        /**
         * Same throttled opening as PlayableImageClickListener, used when the field holds a single
         * URL.
         */
        class ImageClickListener(
            private val targetView: View,
            private val delayMillis: Long,
            private val holder: VisitJumpTableHolder)

            : View.OnClickListener {

            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                if ((currentTime - targetView.lastClickTime) > delayMillis
                    || targetView is Checkable) {
                    targetView.lastClickTime = currentTime
                     var url = (targetView as ImageView).tag as String?
                    holder.openImage(url!!)
                }
            }

        }

        private var viewCache: HashMap<Int, View?>? = null
        override fun clearViewCache() {
            viewCache?.clear()
        }

        /**
         * Same per-id cache as the other holders use. It is created on first use, filled again
         * when an entry is null, and returns null while containerView is null.
         */
        override fun findCachedView(id: Int): View? {
            if (viewCache == null) {
                viewCache = HashMap()
            }
            var view = viewCache!![id]
            if (view == null) {
                val root = containerView ?: return null
                view = root.findViewById<View>(id)
                viewCache!![id] = view
            }
            return view
        }

    }
}
