/*
 * Holds a single reset key string, which is null until it is set or deserialized.
 */
package app.project.model

import app.state.IntHolder

class ResetKeyInfo : IntHolder() {
    var resetKey: String? = null
}
