/*
 * Shows one Signature's name, user name, time and signature in a dialog that uses the picker
 * library's CustomDialog style. onCreate inflates the layout and looks up the views, so bindData
 * only works after the dialog has been created, for example after show(). The signature appears as
 * a loaded image, or, when there is no image URL, through the text view instead. Close taps pass
 * through the 300 ms per-view throttle.
 */
package app.dialog.sign

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.model4.Signature
import com.bigkoo.pickerview.R
import com.bumptech.glide.Glide
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R.id as ViewIds

/**
 * 签名详情
 */
class SignDetailDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    private var tvName: TextView? = null
    private var tvUsername: TextView? = null
    private var tvDate: TextView? = null
    private var imSign: ImageView? = null
    private var tvSign: TextView? = null
    private var imClose: ImageView? = null

    private fun initViews() {
        tvName = findViewById(AnesthesiaViewIds.tv_name)
        tvUsername = findViewById(AnesthesiaViewIds.tv_username)
        tvDate = findViewById(AnesthesiaViewIds.tv_date)
        imSign = findViewById(ViewIds.im_sign)
        tvSign = findViewById(AnesthesiaViewIds.tv_sign)
        imClose = findViewById(ViewIds.im_close)
        bindCloseClick()
    }

    private fun bindCloseClick() {
        imClose?.let { view ->
            // 防止 300 毫秒内重复点击
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Same throttle rule: more than 300 ms since this view's last accepted tap, or the
                // view is Checkable.
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    dismiss()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindData(signDataBean: Signature) {
        // imSign is null until onCreate has run, so an early call returns with nothing filled in.
        // This check is also why the later imSign!! cannot throw.
        if (imSign == null) return
        tvName?.setText(signDataBean.signRealName)
        tvUsername?.setText("用户名：" + signDataBean.signUserName)
        tvDate?.setText(signDataBean.signTime)
        // An empty URL, or the literal text "null", counts as no image: the text view is shown,
        // the image is hidden, and the method returns before Glide is called.
        if (TextUtils.isEmpty(signDataBean.signImgUrl) || "null" == signDataBean.signImgUrl) {
            tvSign?.setVisibility(View.VISIBLE)
            imSign?.setVisibility(View.GONE)
            return
        }
        tvSign?.setVisibility(View.GONE)
        imSign?.setVisibility(View.VISIBLE)
        // Loads the URL into imSign, falling back to default_icon if loading fails.
        Glide.with(getContext())
            .load(signDataBean.signImgUrl)
            .error(com.lordator.red.trail.R.drawable.default_icon)
            .into(this.imSign!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lordator.red.trail.R.layout.layout_sign_detail)
        initViews()
    }
}
