package medical.visit.model

import app.state.CheckableState

class SelectOption @JvmOverloads constructor(
    var Text: String? = null,
    var Value: String? = null
) : CheckableState()
