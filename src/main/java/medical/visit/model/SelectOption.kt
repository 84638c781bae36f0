/*
 * A text/value option read from Gson's "Text" and "Value" keys.
 */
package medical.visit.model

import app.state.CheckableState
import com.google.gson.annotations.SerializedName

class SelectOption @JvmOverloads constructor(
    @SerializedName("Text") var text: String? = null,
    @SerializedName("Value") var value: String? = null
) : CheckableState()
