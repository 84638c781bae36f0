/*
 * Carries a list of ValidationMessage entries, which stays null unless set.
 */
package app.common2

import app.state.IntHolder

/**
 * name:ResultWrapper<br>
 * desc:结果包装<br>
 */
class ResultWrapper: IntHolder() {
    var resultData: List<ValidationMessage>? = null
}
