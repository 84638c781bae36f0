/*
 * Builds the confirm card in code: a rounded white panel holding a header with an optional close
 * mark, the content text and two half-width buttons. Every setter stores its value in a field and
 * calls applyValues, which copies all fields onto the views. Before onCreate the views are null,
 * so those safe calls do nothing, and onCreate ends by calling applyValues. Button actions are
 * never copied to views; the click listeners read them at tap time.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.listener.DialogAction

/**
 * Confirm dialog: a title, the content text and a left and a right button. A button without an
 * action dismisses the dialog. Values may be set before or after the first show().
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private var titleStr: CharSequence? = "温馨提示"
    private var titleVisible = true
    private var showClose = false
    private var content: String? = null
    private var leftText = "取消"
    private var rightText = "确定"
    private var leftAction: DialogAction? = null
    private var rightAction: DialogAction? = null
    private var style = 0

    private var tvTitle: TextView? = null
    private var tvClose: TextView? = null
    private var tvContent: TextView? = null
    private var tvLeft: TextView? = null
    private var tvRight: TextView? = null

    /**
     * Resolves the resource and routes it through the CharSequence overload, so the stored title
     * and the view stay in step.
     */
    override fun setTitle(titleId: Int) {
        setTitle(context.getString(titleId))
    }

    /**
     * Overrides Dialog's setTitle without calling super, so the text goes only to tvTitle and
     * never to the window title.
     */
    override fun setTitle(title: CharSequence?) {
        titleStr = title
        applyValues()
    }

    fun setTitleVisible(visible: Boolean) {
        titleVisible = visible
        applyValues()
    }

    /**
     * 是否显示右上角关闭按钮
     */
    fun setShowClose(show: Boolean) {
        showClose = show
        applyValues()
    }

    fun setContent(content: String?) {
        this.content = content
        applyValues()
    }

    fun setButtonTexts(left: String, right: String) {
        leftText = left
        rightText = right
        applyValues()
    }

    /**
     * No applyValues call is needed here, because the listeners built in onCreate read these
     * fields on each tap.
     */
    fun setButtonActions(left: DialogAction?, right: DialogAction?) {
        leftAction = left
        rightAction = right
    }

    /**
     * 1：标题和内容居左；其它：居中
     */
    fun setStyle(style: Int) {
        this.style = style
        applyValues()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must precede setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(5f).toFloat()
        }

        val header = FrameLayout(context)
        tvTitle = text(0xFF333333.toInt(), 17f).apply { setPadding(dp(15f), dp(15f), dp(15f), dp(5f)) }
        header.addView(tvTitle)
        tvClose = text(0xFF999999.toInt(), 20f).apply {
            text = "×"
            setPadding(dp(15f), dp(10f), dp(15f), dp(10f))
            setOnClickListener { dismiss() }
        }
        // It is added after the title, so it draws above the title where they overlap, pinned to
        // the header's top end corner.
        header.addView(tvClose, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
        root.addView(header)

        tvContent = text(0xFF383838.toInt(), 15f).apply { setPadding(dp(15f), dp(10f), dp(15f), dp(15f)) }
        root.addView(tvContent)

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        tvLeft = text(0xFF666666.toInt(), 15f).apply {
            // onClick returns Unit, which is not null, so the elvis branch runs only when
            // leftAction is null. A set action replaces the dismiss entirely, and the dialog stays
            // open unless that action closes it. The right button works the same way.
            setOnClickListener { leftAction?.onClick() ?: dismiss() }
        }
        tvRight = text(0xFF06C1AE.toInt(), 15f).apply {
            setOnClickListener { rightAction?.onClick() ?: dismiss() }
        }
        // Zero width with weight 1 on both buttons splits the row evenly, and each button is 45dp
        // tall.
        buttons.addView(tvLeft, LinearLayout.LayoutParams(0, dp(45f), 1f))
        buttons.addView(tvRight, LinearLayout.LayoutParams(0, dp(45f), 1f))
        root.addView(buttons)

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is fixed at 80% of the screen width, for example 864 pixels on a 1080-pixel
        // screen. The height follows the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Pushes the values stored before the first show onto the newly built views.
        applyValues()
    }

    private fun applyValues() {
        val gravity = if (style == 1) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
        tvTitle?.text = titleStr
        tvTitle?.gravity = gravity
        tvTitle?.visibility = if (titleVisible) View.VISIBLE else View.GONE
        // The close mark starts hidden because showClose defaults to false. Tapping it dismisses
        // the dialog without running either action.
        tvClose?.visibility = if (showClose) View.VISIBLE else View.GONE
        tvContent?.text = content
        tvContent?.gravity = gravity
        tvLeft?.text = leftText
        tvRight?.text = rightText
    }

    private fun text(color: Int, sp: Float): TextView {
        val tv = TextView(context)
        tv.setTextColor(color)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        tv.gravity = Gravity.CENTER
        return tv
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 5dp at density 2.75 is
     * 13.75 + 0.5 = 14.25, which gives 14.
     */
    private fun dp(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
