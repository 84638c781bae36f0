/*
 * Pairs a title id with a resource id and an optional title.
 */
package app.model4

import app.state.IntHolder

class TitleRes @JvmOverloads constructor(
    var titleId: Int,
    var resId: Int,
    var title: String? = null
) : IntHolder()
