/*
 * Groups image entries under one time string; both may be null.
 */
package app.model2

import app.state.IntHolder

class ImageGroup : IntHolder() {
    var imageTime: String? = null
    var imageDatas: List<ImageData>? = null
}
