/*
 * Base fragment that fixes the setup order and holds resources tied to the view: onCreate calls
 * initArgs, onCreateView inflates getLayoutId, and onViewCreated runs initView and then initData.
 * Views found by id are cached until onDestroyView, which also clears the Rx subscriptions added
 * through addDisposable. onResume and onPause report page start and end to Umeng analytics, and
 * showLoading and dismissLoading share one reusable dialog that the user cannot cancel.
 */
package com.lordator.red.trail.ui.base.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.common.AppLog
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable as Subscriptions
import com.lordator.red.trail.R
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : Fragment() {

    /**
     * Map from view id to found view, created on first lookup and emptied through clearViewCache
     * in onDestroyView, so a recreated view is not served views from the old one.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var disposables: Subscriptions? = null        //事件管理

    /**
     * Built on the first showLoading call that has an activity, then reused by every later call.
     */
    private var loadingDialog: AlertDialog? = null

    //获取布局id
    abstract fun getLayoutId(): Int


    //初始化view
    abstract fun initView()


    /**
     * 在onViewCreated中初始化数据
     */
    open fun initData() {
    }

    /**
     * 初始化参数
     */
    open fun initArgs() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateView, so views do not exist yet when initArgs is called.
        initArgs()
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //初始化布局
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //初始化view
        initView()
        //初始化数据
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subscriptions are cleared and dropped with the view; addDisposable creates a new
        // container on the next call.
        disposables?.clear()
        disposables = null

        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Start is reported only when resumed and not hidden, and end only when no longer resumed, so
     * a hidden fragment sends no start event.
     */
    open fun trackPage(isStart: Boolean) {
        AppLog.logWithTag("baseFragmentTag", "onPause-className:${javaClass.name},isStart:${isStart},isHidden:${isHidden},isResumed:${isResumed}")

        if (isStart) {
            if (!isHidden && isResumed) {
                AppLog.logWithTag("baseFragmentTag", "onPageStart")
                MobclickAgent.onPageStart(javaClass.name)
            }
        } else {
            if (!isResumed) {
                AppLog.logWithTag("baseFragmentTag", "onPageEnd")
                MobclickAgent.onPageEnd(javaClass.name)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        trackPage(true)
    }

    override fun onPause() {
        super.onPause()
        trackPage(false)
    }


    open fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // On a miss the root view is searched and the result is stored; a stored null reads as a
        // miss again, and before onCreateView the method returns null without caching.
        var view = viewCache!![resId]
        if (view == null) {
            view = this.view ?: return null
            view = view.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }


    fun addDisposable(disposable: Disposable? = null) {
        // Null is ignored; the container is created again lazily after onDestroyView dropped it.
        if (disposable == null) return

        if (disposables == null) {
            disposables = Subscriptions()
        }
        disposables?.add(disposable)
    }


    @SuppressLint("InflateParams")
    fun showLoading() {

        try {
            if (loadingDialog == null && activity != null) {
                loadingDialog = AlertDialog.Builder(activity!!).create()
                // A transparent window background leaves the look to the loading layout.
                loadingDialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
                loadingDialog?.setCanceledOnTouchOutside(false)
                loadingDialog?.setCancelable(false)
                loadingDialog?.show()
                // The content is set after show so that the content the dialog installs when it is
                // first created does not replace the loading layout.
                loadingDialog?.setContentView(LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_dialog, null))
            }
            // Later calls only show the existing dialog again; any exception is printed and not
            // rethrown.
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissLoading() {
        try {
            // Dismisses only while showing, and a null dialog is skipped.
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
