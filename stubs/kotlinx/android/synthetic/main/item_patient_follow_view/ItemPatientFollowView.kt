// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_patient_follow_view.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_patient_follow_view

import android.widget.ImageView
import android.widget.TextView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * The !! throws on a null containerView, where the plugin's lookup gives null instead.
 */
val LayoutContainer.first_time: TextView get() = containerView!!.findViewById(R.id.first_time)
val LayoutContainer.ig_sex: ImageView get() = containerView!!.findViewById(R.id.ig_sex)
val LayoutContainer.last_time: TextView get() = containerView!!.findViewById(R.id.last_time)
val LayoutContainer.tv_age: TextView get() = containerView!!.findViewById(R.id.tv_age)
val LayoutContainer.tv_name: TextView get() = containerView!!.findViewById(R.id.tv_name)
val LayoutContainer.tv_number: TextView get() = containerView!!.findViewById(R.id.tv_number)
val LayoutContainer.tv_patient_number: TextView? get() = containerView?.findViewById(R.id.tv_patient_number)
val LayoutContainer.tv_type: TextView get() = containerView!!.findViewById(R.id.tv_type)
