/*
 * Gives subclasses a titleless dialog with a transparent window background, sized to a share of
 * the screen width. The subclass supplies the content view, and its listeners are wired only once
 * that view exists.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A centred dialog whose content view comes from the subclass; the window is widthRatio of the
 * screen width wide.
 */
abstract class BaseDialog<T : BaseDialog<T>>(context: Context) : Dialog(context) {

    /**
     * 宽度占屏幕宽度的比例
     */
    var widthRatio = 0.88f

    /**
     * 创建内容布局
     */
    abstract fun createContentView(): View

    /**
     * 在显示之前设置监听
     */
    abstract fun bindListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(createContentView())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // widthRatio is read only here, so it must be set before the first show. For example, 0.88
        // on a 1080-pixel screen gives 950.4, which toInt truncates to 950 pixels.
        window?.setLayout((context.resources.displayMetrics.widthPixels * widthRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        bindListeners()
    }
}
