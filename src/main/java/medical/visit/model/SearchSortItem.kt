/*
 * A text/value choice that extends CheckableState.
 */
package medical.visit.model

import app.state.CheckableState

class SearchSortItem(
    var text: String? = null,
    var value: String? = null
) : CheckableState() {

    override fun toString(): String {
        // The printed label says SearchSortBean, not this class's name.
        return "SearchSortBean(text=$text, value=$value)"
    }
}
