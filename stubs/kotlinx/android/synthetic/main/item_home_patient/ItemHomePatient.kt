// Stand-in for the kotlin-android-extensions synthetic view properties of layout item_home_patient.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.item_home_patient

import android.widget.LinearLayout
import android.widget.TextView
import com.lordator.red.trail.R
import kotlinx.android.extensions.LayoutContainer

/**
 * The !! throws on a null containerView, where the plugin's lookup gives null; the ?. getters
 * match it.
 */
val LayoutContainer.ll_cure: LinearLayout get() = containerView!!.findViewById(R.id.ll_cure)
val LayoutContainer.ll_status: LinearLayout get() = containerView!!.findViewById(R.id.ll_status)
val LayoutContainer.tv_bq: TextView get() = containerView!!.findViewById(R.id.tv_bq)
val LayoutContainer.tv_patient_age: TextView get() = containerView!!.findViewById(R.id.tv_patient_age)
val LayoutContainer.tv_patient_name: TextView? get() = containerView?.findViewById(R.id.tv_patient_name)
val LayoutContainer.tv_patient_number: TextView? get() = containerView?.findViewById(R.id.tv_patient_number)
val LayoutContainer.tv_recent_visit: TextView get() = containerView!!.findViewById(R.id.tv_recent_visit)
val LayoutContainer.tv_recent_visit_name: TextView? get() = containerView?.findViewById(R.id.tv_recent_visit_name)
val LayoutContainer.tv_sex: TextView get() = containerView!!.findViewById(R.id.tv_sex)
