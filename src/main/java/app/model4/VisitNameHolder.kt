/*
 * Holds only a nullable visit name, with no JSON key annotation.
 */
package app.model4

import app.state.IntHolder

class VisitNameHolder : IntHolder() {
    var visitName: String? = null
}
