// Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_camera.xml,
// which the removed compiler plugin used to generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import com.lordator.red.trail.R

val Activity.btn_close: ImageView? get() = findViewById(R.id.btn_close)
/**
 * Looked up on every call, unlike the plugin's cache; non-null getters here throw when the view is
 * missing.
 */
val Activity.camera_view: PreviewView get() = findViewById(R.id.camera_view)
val Activity.cancel_button: ImageView? get() = findViewById(R.id.cancel_button)
val Activity.confirm_button: ImageView? get() = findViewById(R.id.confirm_button)
val Activity.confirm_result_container: RelativeLayout get() = findViewById(R.id.confirm_result_container)
val Activity.display_image_view: ImageView get() = findViewById(R.id.display_image_view)
val Activity.ll_flash: LinearLayout? get() = findViewById(R.id.ll_flash)
val Activity.take_photo_button: ImageView? get() = findViewById(R.id.take_photo_button)
val Activity.take_picture_container: RelativeLayout get() = findViewById(R.id.take_picture_container)
