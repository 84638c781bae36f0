/*
 * Typed get and put wrappers over one preferences file, which is looked up again on every call.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import com.lordator.red.trail.MyApp

/**
 * The app's settings store: the default SharedPreferences file of the package.
 */
object SharedPrefs {

    private val prefs: SharedPreferences
        get() {
            val context = MyApp.getInstance()
            // packageName_preferences is the name PreferenceManager uses for its default file, so
            // settings screens read the same values.
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String?) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }
}
