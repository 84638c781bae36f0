// Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_photo_view.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_photo_view

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager

/**
 * Throws on a missing view, where the plugin gives null.
 */
val Activity.pager_img: NoScrollViewPager get() = findViewById(R.id.pager_img)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_pager: TextView get() = findViewById(R.id.tv_pager)
