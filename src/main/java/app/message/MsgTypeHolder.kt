package app.message

import app.common.AppConstants
import app.state.IntHolder

/**
 * Carries an AppConstants.EventType, fixed at construction, on top of IntHolder.
 */
class MsgTypeHolder(val msgType: AppConstants.EventType) : IntHolder() {
}
