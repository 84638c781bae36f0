/*
 * Shows project logos, one image per ProjectCatalog.Logo, by loading each item's url into ig_logo
 * through Glide.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_logo_view.*
import project.model.ProjectCatalog

class LogoAdapter : BaseRecAdapter<ProjectCatalog.Logo>() {
    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<ProjectCatalog.Logo> {
        return LogoHolder(inflateView(R.layout.item_logo_view, viewGroup))
    }

    class LogoHolder(containerView: View) :
        BaseRecHolder<ProjectCatalog.Logo>(containerView) {
        override fun bindData(data: ProjectCatalog.Logo, position: Int) {
            val url: String? = data.url
            // A null or empty url returns before any request is made. A recycled view therefore
            // keeps whatever image it last loaded.
            if (url.isNullOrEmpty()) return
            // Glide.with(context) ties the request to that context's lifecycle, and into(ig_logo)
            // replaces any earlier request on the same view.
            Glide.with(context).load(url).into(ig_logo)
        }
    }

}
