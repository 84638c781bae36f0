/*
 * Shows a dialog at 85% of the width, built from an inflated layout whose close icon and
 * acknowledgement card both dismiss it. bindListeners can only reach views that createContentView
 * has already stored, so it attaches nothing if it runs first. Both clicks pass through a 300 ms
 * per-view throttle.
 */
package app.dialog.customdes

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.cardview.widget.CardView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.dialog.BaseDialog
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R

class CustomDesDialog(context: Context) : BaseDialog<CustomDesDialog>(context) {
    private var ivDelete: ImageView? = null
    private var cardKnown: CardView? = null

    @SuppressLint("InflateParams")
    override fun createContentView(): View {
        widthRatio = 0.85f
        val mView: View = layoutInflater.inflate(R.layout.dialog_custom_des, null)
        ivDelete = mView.findViewById(AnesthesiaViewIds.iv_delete)
        cardKnown = mView.findViewById(R.id.card_known)
        return mView
    }

    override fun bindListeners() {
        ivDelete?.let { view ->
            // 防止 300 毫秒内重复点击
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // A tap counts only if more than 300 ms have passed since this view's last
                // accepted tap. For example, if the last tap was at 1000, a tap at 1250 is dropped
                // and one at 1301 dismisses. Checkable views skip the check.
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    // The time is recorded before dismissing, so a second tap inside the window is
                    // ignored.
                    setLastClickTime(view, currentTimeMillis)
                    dismiss()
                }
            }
        }
        cardKnown?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - getLastClickTime(view) > 300 || view is Checkable) {
                    setLastClickTime(view, currentTimeMillis)
                    dismiss()
                }
            }
        }
    }
}
