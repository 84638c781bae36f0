/*
 * Shows a swipeable gallery of zoomable images from a list of URL strings. instantiateItem
 * inflates one page per position, loads its URL into the PhotoView with Glide and adds the page to
 * the container; ImageLoadListener hides the rl_load layout once the load succeeds or fails. Since
 * getItemPosition always returns POSITION_NONE, setImageUrls makes the pager destroy and rebuild
 * every page.
 */
package com.lordator.red.trail.ui.base.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.lordator.red.trail.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.photoview.PhotoView

class PhotoShowAdapter(private val context: Context) : PagerAdapter() {
    private var imageUrls: List<String>? = null


    fun getContext() = this.context

    fun setImageUrls(beanList: List<String>?) {
        this.imageUrls = beanList
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return imageUrls?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_pager_view, container, false)
        val photoView = itemView.findViewById<PhotoView>(com.lordator.anesthesia.R.id.photo_view)
        val layRoot = itemView.findViewById<RelativeLayout>(R.id.rl_load)
        // Allows zooming in up to a scale of 6.
        photoView?.attacher?.maximumScale = 6f
        val string = imageUrls?.get(position)
        // A null or empty URL starts no load, so nothing hides the rl_load layout on that page.
        if (!string.isNullOrEmpty() && photoView != null) {
            Glide.with(context).load(string).listener(ImageLoadListener(layRoot)).into(photoView)
        }
        (container.addView(itemView))
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    class ImageLoadListener constructor(
        private val layout: RelativeLayout?
    ) : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            layout?.visibility = View.GONE
            // Returning false lets Glide go on to put the image into the PhotoView.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            layout?.visibility = View.GONE
            // Returning false lets Glide pass the failure on to the target as usual.
            return false
        }

    }
}
