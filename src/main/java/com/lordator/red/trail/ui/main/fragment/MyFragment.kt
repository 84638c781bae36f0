/*
 * Shows the logged-in user's name, role and avatar, along with menu rows that open password,
 * settings and user-detail screens. A support row offers a phone call through a reusable action
 * sheet. The fragment registers with EventBus in onViewCreated and unregisters in onDestroyView,
 * and it redraws the user info whenever an UPDATE_PROJECT_DATA event arrives. A red dot is shown
 * or hidden from the SDK state on every start.
 */
package com.lordator.red.trail.ui.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callback2.throttleClick
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.settings.activity.UpdateUserPwdActivity
import com.lordator.red.trail.ui.settings.activity.UserActivity
import com.lordator.red.trail.ui.settings.activity.UserDetailsActivity
import app.common.AppConstants
import app.common.AppLog
import app.common.CallUtils
import app.common.DensityUtils
import app.common.RoleChecker
import app.common.ActivityLauncher.startActivity as launch
import com.flyco.dialog.widget.ActionSheetDialog
import app.message.MsgTypeHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created on the first support tap and reused after that; its item listener is set again
     * before each show.
     */
    var sheetDialog: ActionSheetDialog? = null

    override fun getLayoutId() = R.layout.fg_home_my

    /**
     * Routes clicks from the four views that initData attaches with throttleClick.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.lordator.anesthesia.R.id.ll_update_pwd -> launch(requireContext(), UpdateUserPwdActivity::class.java)
            com.lordator.anesthesia.R.id.ll_setting -> launch(requireContext(), UserActivity::class.java)
            com.lordator.anesthesia.R.id.user_image -> launch(requireContext(), UserDetailsActivity::class.java)
            com.lordator.anesthesia.R.id.ll_call_phone -> showCallDialog()
        }
    }

    /**
     * Pairs with the register call in onViewCreated, so each recreated view registers once;
     * EventBus throws if the same subscriber is registered twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        refreshUserInfo()
    }

    override fun initData() {
        view?.findViewById<RelativeLayout>(R.id.ll_update_pwd)
            ?.throttleClick(this)
        view?.findViewById<RelativeLayout>(R.id.ll_setting)
            ?.throttleClick(this)

        view?.findViewById<ImageView>(R.id.user_image)
            ?.throttleClick(this)
        view?.findViewById<LinearLayout>(R.id.ll_call_phone)
            ?.throttleClick(this)
    }

    /**
     * Runs on the main thread because it touches views; other event types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLoad(eventBean: MsgTypeHolder) {
        AppLog.logWithTag("eventBusTag", "eventBean:${eventBean.msgType}")
        when (eventBean.msgType) {
            AppConstants.EventType.UPDATE_PROJECT_DATA -> {
                refreshUserInfo()
            }
        }
    }

    /**
     * Checked on every start, so the dot follows SDK state changes made while the fragment was
     * hidden.
     */
    override fun onStart() {
        super.onStart()
        updateRedDot()
    }

    // ----------------------构造私有方法-----------------------//
    private fun updateRedDot() {
        // A state above 0 shows the dot, while 0 or a negative value hides it.
        view?.findViewById<ImageView>(R.id.ig_red)
            ?.visibility =
            if (MyApp.getSdkState() > 0) View.VISIBLE else View.GONE
    }

    private fun refreshUserInfo() {
        // Without login info nothing is updated, and the views keep whatever they showed before.
        val loginInfo = AppConstants.ProjectStore.loginInfo ?: return
        if (!loginInfo.loginName.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tv_mobile)?.apply {
                text = loginInfo.loginName
            }
        }
        // For example, real name A and role R give "A(R)". A missing real name gives "(R)", and if
        // both are empty the username text is cleared.
        val userInfo = StringBuffer()
        if (!loginInfo.realName.isNullOrEmpty()) {
            userInfo.append(loginInfo.realName)
        }
        val role = RoleChecker.getUserId()
        if (!role.isNullOrEmpty()) {
            userInfo.append("(").append(role).append(")")
        }

        view?.findViewById<TextView>(R.id.tv_username)?.apply {
            text = userInfo
        }

        //显示用户头像
        DensityUtils.loadImage(
            context,
            loginInfo.headImg,
            view?.findViewById<ImageView>(R.id.user_image)
        )
    }

    private fun showCallDialog() {
        AppLog.logWithTag("callPhoneTag", "callPhone:4000000000")
        if (sheetDialog == null) {
            sheetDialog =
                ActionSheetDialog(context, arrayOf("拨打电话"), null).isTitleShow(false)
        }
        // The sheet has only one item, so position 0 is the call entry; any tap also dismisses the
        // sheet.
        sheetDialog?.setOnOperItemClickL { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            if (position == 0) {
                CallUtils.callPhone(requireActivity(), "4000000000")
            }
            sheetDialog?.dismiss()
        }
        sheetDialog?.show()
    }
}
