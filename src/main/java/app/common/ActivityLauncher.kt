/*
 * Builds explicit intents whose extras come from key-value pairs, choosing the putExtra overload
 * by each value's runtime type, and starts them either plainly or for a result. Both start methods
 * build through createIntent, so a value of an unsupported type fails before any activity starts.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object ActivityLauncher {

    /**
     * An intent for the class with each pair put as an extra under its key, by the value's type.
     */
    fun createIntent(context: Context, clazz: Class<*>, vararg params: Pair<String, Any?>): Intent {
        val intent = Intent(context, clazz)
        // The branches are tried from the top, so a value matching several types takes the first
        // match. A Bundle goes in as a Bundle, not a Parcelable, and a class that is both
        // Parcelable and Serializable goes in as Parcelable.
        params.forEach { (key, value) ->
            when (value) {
                // A null value still puts the key with a null extra, so hasExtra is true for it.
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                is Array<*> -> @Suppress("UNCHECKED_CAST") when {
                    // isArrayOf checks the element type of the array at run time: an Array<String>
                    // becomes a string-array extra and an Array<Parcelable> a parcelable-array
                    // extra.
                    value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String?>)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable?>)
                    else -> intent.putExtra(key, value)
                }
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }

    fun startActivity(context: Context, clazz: Class<*>, vararg params: Pair<String, Any?>) {
        context.startActivity(createIntent(context, clazz, *params))
    }

    fun startActivityForResult(activity: Activity, clazz: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) {
        activity.startActivityForResult(createIntent(activity, clazz, *params), requestCode)
    }
}
