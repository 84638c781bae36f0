/*
 * Generic response wrapper: code, msg (read-only as message), result, typed data.
 */
package app.model3

import app.state.IntHolder

open class ApiResponse<T> : IntHolder() {

    var code: Int = 0
    var msg: String? = null
    val message: String? get() = msg

    var result: Int = 0
    var data: T? = null
}
