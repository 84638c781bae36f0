/*
 * Binds push messages into list rows. createHolder inflates item_message_view for every view type.
 * MessageHolder then fills the icon, time, title and content from one PushMessage, and shows the
 * read marker only for unread items.
 */
package com.lordator.red.trail.ui.message.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.bumptech.glide.Glide
import app.push.PushMessage

/**
 * 消息列表
 */
class MessageAdapter : BaseRecAdapter<PushMessage>() {

    /**
     * viewType is ignored, so every row uses the same layout and holder class.
     */
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<PushMessage> {
        return MessageHolder(inflateView(R.layout.item_message_view, viewGroup))
    }

    class MessageHolder(containerView:View) : BaseRecHolder<PushMessage>(containerView) {
        override fun bindData(data: PushMessage, position: Int) {
            // Glide loads the icon asynchronously into the cached ig_icon view, using the holder's
            // context as its lifecycle scope.
            Glide.with(context).load(data.icon).into(findCachedView(ViewIds.ig_icon) as ImageView)

            findCachedView(ViewIds.tv_time)?.let {
                (it as TextView).text = data.sendTime
            }

            findCachedView(ViewIds.tv_title)?.let {
                (it as TextView).text = data.pushStyleDec
            }

            findCachedView(ViewIds.tv_content)?.let{
                (it as TextView).text = data.content
            }

            // An isRead of 0 shows the marker, and any other value, such as 1, hides it. INVISIBLE
            // keeps the marker's space, so row content does not shift between read and unread
            // rows.
            val readView = findCachedView(ViewIds.view_read)
            readView?.let {
                val isShow = data.isRead == 0
                it.visibility = if(isShow) View.VISIBLE else View.INVISIBLE
            }
        }
    }

}
