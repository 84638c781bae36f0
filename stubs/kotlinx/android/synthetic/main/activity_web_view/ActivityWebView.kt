// Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_web_view.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lordator.red.trail.R

val Activity.rl_error: LinearLayout? get() = findViewById(R.id.rl_error)
/**
 * Non-null, so a missing view throws here; the plugin's property gives null.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_error_refresh: TextView? get() = findViewById(R.id.tv_error_refresh)
val Activity.tv_title: TextView? get() = findViewById(R.id.tv_title)
val Activity.web: WebView get() = findViewById(R.id.web)
val Activity.web_pro: ProgressBar? get() = findViewById(R.id.web_pro)
