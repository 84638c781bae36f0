// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_select_child.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_select_child

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Null containerView throws here; the plugin gives null.
 */
val LayoutContainer.rec_logo: RecyclerView get() = containerView!!.findViewById(R.id.rec_logo)
val LayoutContainer.tv_title: TextView? get() = containerView?.findViewById(R.id.tv_title)
