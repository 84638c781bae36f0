/*
 * A title/value pair extending CheckableState, with no JSON key annotations.
 */
package medical.visit.model

import app.state.CheckableState

class TitleValue(
    var title: String? = null,
    var value: String? = null
) : CheckableState()
