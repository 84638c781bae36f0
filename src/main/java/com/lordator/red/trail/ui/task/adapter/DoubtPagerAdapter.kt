/*
 * Feeds a ViewPager with one ImageView per photo URL, and Glide loads each one as a thumbnail with
 * a default icon as placeholder. setPhotoList and setSinglePhoto replace the list and redraw every
 * page, while updatePhotosSilently replaces it without a redraw. Any position without a usable URL
 * shows the default icon.
 */
package com.lordator.red.trail.ui.task.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.lordator.red.trail.R
import com.bumptech.glide.Glide
import app.common.toThumbnailUrl

/**
 * 疑问图片展示适配器
 */
class DoubtPagerAdapter(val context: Context) : PagerAdapter() {
    /**
     * Holds the caller's list itself, not a copy, so later changes the caller makes to it reach
     * this adapter.
     */
    private var photoList: MutableList<String>? = null

    val photos: MutableList<String>?
        get() = photoList

    /**
     * 设置单张图片预览
     */
    fun setSinglePhoto(photoUrl: String?) {
        if (photoList == null) {
            photoList = ArrayList()
        }
        photoList!!.clear()
        if (!photoUrl.isNullOrEmpty()) {
            photoList!!.add(photoUrl)
        } else {
            // The empty entry keeps the count at 1, so the pager still shows one page with the
            // default icon.
            photoList!!.add("")
        }
        notifyDataSetChanged()
    }

    /**
     * 设置图片列表
     */
    fun setPhotoList(photoList: MutableList<String>?) {
        this.photoList = photoList
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes every existing page get destroyed and rebuilt on
        // notifyDataSetChanged, so replaced URLs are loaded again.
        return POSITION_NONE
    }

    /**
     * 静默更新数据，不触发 notifyDataSetChanged
     */
    fun updatePhotosSilently(photos: MutableList<String>?) {
        // Without notifyDataSetChanged, pages that are already built keep their current images
        // until a later redraw.
        photoList = photos
    }

    override fun getCount(): Int {
        return photoList?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // 安全获取图片URL
        val url = getImageUrl(position)

        if (url.isEmpty()) {
            Glide.with(context).load(R.drawable.default_icon).into(imageView)
        } else {
            Glide.with(context).load(toThumbnailUrl(url)).placeholder(R.drawable.default_icon)
                .into(imageView)
        }
        container.addView(imageView)
        return imageView
    }

    /**
     * 安全获取图片URL
     */
    private fun getImageUrl(position: Int): String {
        val list = this.photoList
        // A null list or an out-of-range position gives an empty string, which instantiateItem
        // turns into the default icon.
        return if (list != null && list.isNotEmpty() && position >= 0 && position < list.size) {
            list[position]
        } else ""
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
