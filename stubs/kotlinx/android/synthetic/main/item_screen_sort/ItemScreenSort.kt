// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_screen_sort.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_screen_sort

import android.widget.ImageView
import android.widget.TextView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Null containerView throws here; the plugin gives null.
 */
val LayoutContainer.iv_left: ImageView get() = containerView!!.findViewById(R.id.iv_left)
val LayoutContainer.rb_select: TextView get() = containerView!!.findViewById(R.id.rb_select)
