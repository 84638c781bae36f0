/*
 * Gathers dp conversion, version lookup and image loading. It also forwards many media, phone and
 * network checks, under several names, to MediaTypeUtils and NetworkUtils.
 */
package app.common

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lordator.red.trail.MyApp

object DensityUtils {

    /**
     * dp转px（四舍五入）
     */
    fun dpToPx(dp: Float): Int = (dp * MyApp.getInstance().resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Every dp overload ends in the Float version, which adds 0.5 before truncating: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    fun dp2px(dp: Float): Int = dpToPx(dp)

    fun dp(dp: Float): Int = dpToPx(dp)

    fun isVideo(path: String?): Boolean = MediaTypeUtils.isVideo(path)

    fun isVideoUrl(url: String?): Boolean = MediaTypeUtils.isVideo(url)

    fun isVideoFile(path: String?): Boolean = MediaTypeUtils.isVideo(path)

    fun createImagePath(): String = MediaTypeUtils.createImagePath()

    fun isValidPhone(phone: String?): Boolean = MediaTypeUtils.isPhoneNumber(phone)

    fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable()

    val isNetworkConnected: Boolean
        get() = NetworkUtils.isNetworkConnected()

    /**
     * The property getter above and this function would both be isNetworkConnected() on the JVM,
     * so this one is renamed for Java callers.
     */
    @JvmName("checkNetworkConnected")
    fun isNetworkConnected(): Boolean = NetworkUtils.isNetworkConnected()

    /**
     * 当前版本名
     */
    fun getVersionName(): String {
        val app = MyApp.getInstance()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }

    /**
     * 加载网络图片
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(url).into(imageView)
    }
}
