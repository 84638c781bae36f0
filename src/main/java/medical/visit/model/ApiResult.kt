/*
 * Generic wrapper that carries one typed payload in resultData, which stays null until something
 * assigns it.
 */
package medical.visit.model

import app.state.IntHolder

class ApiResult<T> : IntHolder() {
    var resultData: T? = null
}
