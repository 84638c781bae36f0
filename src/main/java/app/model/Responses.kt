/*
 * Typealiases create no new type, so for example a BaseResponse<X> and a ListResponse<X> are fully
 * interchangeable. A type check cannot tell which name a value was declared with.
 */
package app.model

import app.model3.ApiResponse
import medical.visit.response.VisitResponse

/*
 * The result callbacks in app.callback name the server's response envelope under several names;
 * all of them are app.model3.ApiResponse (code, msg, result, data; result == 1 is success).
 */
typealias BaseResponse<T> = ApiResponse<T>
typealias CodeResponse<T> = ApiResponse<T>
typealias DataResponse<T> = ApiResponse<T>
typealias MessageResponse<T> = ApiResponse<T>
typealias PlainResponse<T> = ApiResponse<T>
typealias SingleResponse<T> = ApiResponse<T>
typealias ListResponse<T> = ApiResponse<T>
typealias ItemsResponse<T> = ApiResponse<T>
typealias PagedResponse<T> = ApiResponse<T>

/** Envelope whose data is not read (MinimalResultCallback). */
typealias RawResponse = ApiResponse<Any>

/** The one envelope NonGenericResultCallback handles: the visit module status. */
typealias SimpleResponse = VisitResponse

/** Envelope with a second payload beside data. */
open class DualResponse<T, K> : ApiResponse<T>() {
    /**
     * Starts as null, so readers must handle a response that carries no second payload.
     */
    var extra: K? = null
}
