// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_search_hos.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_search_hos

import android.widget.CheckedTextView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Null containerView throws; the plugin gives null.
 */
val LayoutContainer.ctv: CheckedTextView get() = containerView!!.findViewById(R.id.ctv)
