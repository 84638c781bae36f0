/*
 * Guards taps on a view with a minimum interval and, when a tap passes, opens PhotoViewActivity at
 * index 0 with a one-item list holding the image string given at construction.
 */
package app.form

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.callback2.lastClickTime
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity

class ImageClickListener(private val view: View, private val interval: Long,private val img:String,private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Checkable views skip the interval check, so every tap on them goes through.
        if (currentTime - view.lastClickTime > interval || view is Checkable) {
            view.lastClickTime = currentTime
            val imageView = view as ImageView
            val list = ArrayList<String>()
            list.add(img)
            PhotoViewActivity.start(context, 0, list )
        }
    }
}
