/*
 * Shows a paged list of push messages filtered by a type passed in the fragment arguments.
 * newInstance stores the type under "messageType", and initArgs copies it into messageType.
 * requestData turns messageType into a filter string and requests pageIndex with a page size of
 * 10, sending results to onDataLoaded and errors to updateStateView. onStart calls refresh, so the
 * list reloads whenever the fragment becomes visible again, for example after returning from
 * MessageDetailsActivity.
 */
package com.lordator.red.trail.ui.message.fragment

import io.reactivex.disposables.Disposable
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.common.AppConstants
import app.network.ApiClient
import app.network.DataRequester
import app.push.PushMessage
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.message.activity.MessageDetailsActivity
import com.lordator.red.trail.ui.message.adapter.MessageAdapter

/**
 * 消息列表UI
 */
class MessageFragment : BaseRecFragment<PushMessage>() {
    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun createAdapter(): BaseRecAdapter<PushMessage>? {
        return MessageAdapter()
    }

    /**
     * Stays 0 when no arguments were set, which requestData maps to an empty filter.
     */
    private var messageType = 0

    override fun onItemClick(position: Int) {
        // A click with no item at that position is ignored, and no screen is opened.
        val message = getItem(position) ?: return
        MessageDetailsActivity.start(
            requireContext(),
            message.title, message.content, message.sendTime,
            message.id, message.isRead, message.pushStyleDec
        )
    }

    override fun requestData() {
        // 消息类型转换为接口的筛选参数
        val type = when(messageType){
            // For example, messageType 1 sends "1", 2 sends "0", and 0 or any other value sends
            // "".
            1 -> "1"
            2 -> "0"
            else -> ""
        }

        // User id and project id are null when there is no login info or no project. The page size
        // is fixed at 10 per pageIndex.
        DataRequester.getInstance().loadWithSimpleListener(ApiClient.apiService.listMessages(
            AppConstants.getLoginInfo()?.userId,AppConstants.getProject()?.id,type,
            pageIndex,10),object : LoadCallback<List<PushMessage>> {
            override fun onSubscribe(disposable: Disposable?) {
                // Handing the subscription to addDisposable lets the base fragment track the
                // running request.
                addDisposable(disposable)
            }

            override fun onSuccess(data: List<PushMessage>?) {
                onDataLoaded(data)
            }

            override fun onError(message: String?) {
                // On failure only the state view is updated; loaded items are left as they are.
                updateStateView()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Reloading on every onStart keeps the list current after the user leaves and comes back
        // to this screen.
        refresh()
    }

    override fun initArgs() {
        arguments?.let {
            // getInt returns 0 when the key is absent.
            messageType = it.getInt("messageType")
        }
    }

    companion object {
        fun newInstance(type:Int) : MessageFragment {
            val fragment = MessageFragment()
            val bundle = Bundle()
            bundle.putInt("messageType",type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
