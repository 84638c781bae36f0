package app.task

import app.state.IntHolder

/**
 * Strings stay null until assigned, and TaskType reads 0 when never set.
 */
class TaskItem : IntHolder() {
    var SecondaryTitle: String? = null

    var IconUrl: String? = null

    var Title: String? = null

    var TaskType: Int = 0

    var IdentifierValue: String? = null
}
