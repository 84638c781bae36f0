/*
 * Shows each ImageData as a thumbnail in a grid cell; it is the inner adapter that
 * CasePhotoAdapter's group rows use.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.toThumbnailUrl
import app.model2.ImageData
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide

class CaseChildAdapter : BaseRecAdapter<ImageData>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ImageData> {
        return CaseChildHolder(inflateView(R.layout.item_case_child, viewGroup))
    }

    internal class CaseChildHolder constructor(itemView: View) :
        BaseRecHolder<ImageData>(itemView) {
        override fun bindData(data: ImageData, position: Int) {
            val imgUrl = data.imgUrl
            // Glide loads only when a URL is present, and loads the toThumbnailUrl form of it
            // rather than the full image.
            if (!imgUrl.isNullOrEmpty())
                Glide.with(context).load(imgUrl.toThumbnailUrl())
                    .into(itemView.findViewById<ImageView>(R.id.ig_photo))
        }

    }

}
