/*
 * Gives ApiService's response types their own names while keeping them the same types, so each
 * alias is interchangeable with ApiResponse, DualResponse or VisitResponse.
 */
package app.response

import app.model.DualResponse
import app.model3.ApiResponse
import medical.visit.response.VisitResponse

/*
 * Names that ApiService gives the server's response envelope (app.model3.ApiResponse).
 */
typealias FollowResponse<T> = ApiResponse<T>
typealias SignResponse<T> = ApiResponse<T>
typealias FeedbackResponse<T> = ApiResponse<T>
typealias CountResponse<T> = ApiResponse<T>
typealias ListWithConfigResponse<T, E> = DualResponse<T, E>
/**
 * TokenResponse fixes the payload type to Any.
 */
typealias TokenResponse = ApiResponse<Any>
typealias VisitModuleResponse = VisitResponse
