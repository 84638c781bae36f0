/*
 * Collects a phone number and verification code in a dialog and hands each action to the
 * VerifyListener the caller sets. onCreate inflates the layout and binds the views, so setPhone
 * only takes effect once the dialog has been created. Tapping the obtain-code text asks the
 * listener for a code. Nothing here starts the countdown, so the caller runs startCountDown, which
 * relabels that text every second for 60 seconds and then restores it. Submitting checks that both
 * fields are non-empty before calling onSubmit, and dismissing cancels the timer.
 */
package app.dialog.sign

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.ToastUtils
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R.id as ViewIds

class VerifyCodeDialog(context: Context) : Dialog(context) {

    interface VerifyListener {
        // 获取验证码
        fun onObtainCode()

        /**
         * @param mobile 手机号
         * @param code 验证码
         */
        fun onSubmit(mobile: String, code: String)
    }

    private var tvPhone: TextView? = null
    private var tvVerifyCode: TextView? = null
    private var tvObtainCode: TextView? = null
    private var imClose: ImageView? = null
    private var tvObtain: TextView? = null
    /**
     * When no listener is set, taps on obtain and submit pass the throttle but reach nobody.
     */
    private var listener: VerifyListener? = null
    private fun initViews() {
        tvPhone = findViewById(AnesthesiaViewIds.tv_phone_number)
        // The phone field cannot take focus; it shows the number passed to setPhone.
        tvPhone?.setFocusable(false)
        tvVerifyCode = findViewById(ViewIds.tv_verify_code)
        tvObtainCode = findViewById(ViewIds.tv_obtain_code)
        imClose = findViewById(ViewIds.im_close)
        tvObtain = findViewById(ViewIds.tv_obtain)
        bindClicks()
    }

    private fun bindClicks() {
        // 各按钮均防止 300 毫秒内重复点击
        tvObtainCode?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    listener?.onObtainCode()
                }
            }
        }
        imClose?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    dismiss()
                }
            }
        }
        tvObtain?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    // The empty default and the null check keep text.toString() from turning a
                    // missing view into the string "null", which would pass the emptiness test.
                    var phone = ""
                    if (tvPhone != null) {
                        phone = tvPhone?.text.toString().trim()
                    }
                    // The phone is checked before the code. return@setOnClickListener leaves only
                    // this lambda, after the tap time has been recorded, so a retry within 300 ms
                    // is ignored.
                    if (phone.isEmpty()) {
                        ToastUtils.show("请先输入手机号")
                        return@setOnClickListener
                    }
                    var verifyCode = ""
                    if (tvVerifyCode != null) {
                        verifyCode = tvVerifyCode?.text.toString().trim()
                    }
                    if (verifyCode.isEmpty()) {
                        ToastUtils.show("请先输入验证码")
                        return@setOnClickListener
                    }
                    listener?.onSubmit(phone, verifyCode)
                }
            }
        }
    }

    /**
     * Runs for 60000 ms with 1000 ms ticks. The label shows whole seconds left, rounded down, so
     * 59400 ms remaining becomes "59秒".
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Written on every tick and cleared in onFinish.
            isCounting = true
            if (tvObtainCode != null) {
                tvObtainCode!!.text = String.format("%s秒", (millisUntilFinished / 1000).toString())
            }
        }

        override fun onFinish() {
            isCounting = false
            if (tvObtainCode != null) {
                tvObtainCode!!.text = "获取验证码"
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling stops a running countdown from writing to the label after the dialog closes.
        countDownTimer.cancel()
    }

    private var isCounting = false

    fun setPhone(mobile: String) {
        tvPhone?.setText(mobile)
    }

    fun setObtainListener(obtainDataClickListener: VerifyListener?) {
        listener = obtainDataClickListener
    }

    fun startCountDown() {
        // Nothing in this class calls this, so the caller decides when the countdown starts, such
        // as after onObtainCode.
        countDownTimer.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lordator.red.trail.R.layout.layout_sign_verify)
        initViews()
    }
}
