// Stand-in for the kotlin-android-extensions synthetic view properties of layout fg_submit_view.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.fg_submit_view

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R

/**
 * Looked up each call, unlike the plugin's per-fragment view cache.
 */
val Fragment.rc_data: RecyclerView? get() = view?.findViewById(R.id.rc_data)
val Fragment.rl_empty: LinearLayout? get() = view?.findViewById(R.id.rl_empty)
val Fragment.rl_loading: RelativeLayout? get() = view?.findViewById(R.id.rl_loading)
