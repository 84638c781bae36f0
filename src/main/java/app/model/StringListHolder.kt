package app.model

import app.state.IntHolder

class StringListHolder : IntHolder() {
    /**
     * Stays null until assigned, so readers must handle a missing list.
     */
    var Data: List<String>? = null
}
