/*
 * A WebView whose context first passes through MediaTypeUtils.wrapContext before reaching the
 * WebView constructor.
 */
package com.lordator.red.trail.ui.weight

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.common.MediaTypeUtils

class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WebView(MediaTypeUtils.wrapContext(context), attrs, defStyle)
