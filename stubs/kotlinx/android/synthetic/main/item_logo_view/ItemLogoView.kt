// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_logo_view.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_logo_view

import android.widget.ImageView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Null containerView throws; the plugin gives null.
 */
val LayoutContainer.ig_logo: ImageView get() = containerView!!.findViewById(R.id.ig_logo)
