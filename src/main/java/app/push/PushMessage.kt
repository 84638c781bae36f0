package app.push

import base.baseMirror

/**
 * Int fields start at 0 and string fields at null until they are assigned.
 */
class PushMessage : baseMirror() {
    var SendTime: String? = null
    var PushStyle: Int = 0
    var PushStyleDec: String? = null
    var Content: String? = null
    var Type: Int = 0
    var Title: String? = null
    var Id: String? = null
    var IsRead: Int = 0
    var Icon: String? = null
}
