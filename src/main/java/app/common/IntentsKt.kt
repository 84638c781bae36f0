/*
 * Kotlin shortcuts that build and start activity intents through ActivityLauncher, taking the
 * target class from a reified type and extras as name-value pairs. Also holds flag helpers that
 * return the same Intent for chaining.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    ActivityLauncher.createIntent(this, T::class.java, *params)

inline fun <reified T : Activity> Context.startAc(vararg params: Pair<String, Any?>) {
    ActivityLauncher.startActivity(this, T::class.java, *params)
}

inline fun <reified T : Activity> Activity.startAcResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    ActivityLauncher.startActivityForResult(this, T::class.java, requestCode, *params)
}

inline fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

inline fun Intent.clearTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

inline fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

/**
 * CLEAR_TASK only takes effect together with NEW_TASK, so this pair starts the target as the root
 * of a fresh task.
 */
inline fun Intent.clearStartTask(): Intent = clearTask().newTask()

/**
 * Starts through the fragment so the result comes back to its onActivityResult; requireContext
 * throws if the fragment isn't attached.
 */
inline fun <reified T : Activity> Fragment.startAcResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(ActivityLauncher.createIntent(
        requireContext(), T::class.java, *params), requestCode)
}

inline fun <reified T : Activity> Fragment.startAc(vararg params: Pair<String, Any?>) {
    ActivityLauncher.startActivity(requireContext(), T::class.java, *params)
}
