/*
 * Helps with the soft keyboard. fixInputMethodLeak uses reflection to clear the InputMethodManager
 * fields that still point to a View belonging to the given context. hideKeyboard closes the
 * keyboard for an activity's window.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

object KeyboardUtils {
    fun fixInputMethodLeak(destContext: Context?) {
        if (null == destContext) {
            return
        }
        val imm = destContext.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager) {
            // Internal InputMethodManager field names are read by reflection; when a name is
            // absent on a platform version, the lookup throws, and the error is logged below.
            val viewArray = arrayOf<String>("mCurRootView", "mServedView", "mNextServedView")
            for (view in viewArray) {
                try {
                    val field: Field = imm.javaClass.getDeclaredField(view)
                    if (!field.isAccessible) {
                        field.isAccessible = true
                    }

                    val temp: Any = field[imm]

                    if (temp is View) {
                        val v = temp
                        if (v.context != destContext) {
                            // The first View found that belongs to another context ends the whole
                            // method, so the remaining field names are not checked.
                            return
                        }
                        // Clearing the field drops the manager's reference to a View of
                        // destContext.
                        field[imm] = null
                    }
                } catch (t: Throwable) {
                    AppLog.logWithTag("err", "t:$t")
                }
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard(activity: Activity) {
        // The decor view is the fallback when nothing has focus, so a window token is still
        // available.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
