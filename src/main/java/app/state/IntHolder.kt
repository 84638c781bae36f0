/*
 * Serializable base whose itemType is transient, so serialization skips it.
 */
package app.state

import java.io.Serializable

abstract class IntHolder : Serializable {
    @Transient
    var itemType: Int = 0
}
