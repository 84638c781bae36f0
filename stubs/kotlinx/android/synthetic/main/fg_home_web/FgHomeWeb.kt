// Stand-in for the kotlin-android-extensions synthetic view properties of layout fg_home_web.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.fg_home_web

import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lordator.red.trail.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Fragment.iv_right: ImageView? get() = view?.findViewById(R.id.iv_right)
val Fragment.iv_select_project: ImageView? get() = view?.findViewById(R.id.iv_select_project)
/**
 * requireView throws when the fragment has no view; the plugin's lookup returns null then.
 */
val Fragment.refresh: SmartRefreshLayout get() = requireView().findViewById(R.id.refresh)
val Fragment.rl_error: LinearLayout? get() = view?.findViewById(R.id.rl_error)
val Fragment.rl_loading: RelativeLayout? get() = view?.findViewById(R.id.rl_loading)
val Fragment.tv_error_refresh: TextView? get() = view?.findViewById(R.id.tv_error_refresh)
val Fragment.tv_title: TextView? get() = view?.findViewById(R.id.tv_title)
val Fragment.web: WebView get() = requireView().findViewById(R.id.web)
