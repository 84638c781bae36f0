// Stand-in for the kotlin-android-extensions synthetic view properties of layout fg_indicators.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.fg_indicators

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager

/**
 * requireView throws before onCreateView or after onDestroyView; the plugin returns null.
 */
val Fragment.ig_screen: ImageView get() = requireView().findViewById(R.id.ig_screen)
val Fragment.ll_screen: LinearLayout get() = requireView().findViewById(R.id.ll_screen)
val Fragment.tab_fg: TabLayout get() = requireView().findViewById(R.id.tab_fg)
val Fragment.tv_screen: TextView get() = requireView().findViewById(R.id.tv_screen)
val Fragment.view_pager: NoScrollViewPager get() = requireView().findViewById(R.id.view_pager)
