/*
 * Extends IntHolder with a nullable file id, null until assigned.
 */
package graphics.path

import app.state.IntHolder

class FileIdHolder : IntHolder() {
    var fileId: String? = null
}
