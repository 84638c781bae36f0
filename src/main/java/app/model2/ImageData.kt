/*
 * Holds a single image address as a nullable string.
 */
package app.model2

import app.state.IntHolder

class ImageData : IntHolder() {
    var imgUrl: String? = null
}
