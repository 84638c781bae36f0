/*
 * Connectivity is read through the deprecated activeNetworkInfo, hence the suppression;
 * isNetworkAvailable is the same check.
 */
package app.common

import android.content.Context
import android.net.ConnectivityManager
import com.lordator.red.trail.MyApp

object NetworkUtils {

    /**
     * True while the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val manager = MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No service or no active network gives false.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(): Boolean = isNetworkConnected()
}
