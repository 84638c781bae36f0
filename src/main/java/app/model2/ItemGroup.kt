/*
 * Groups item rows under a title; each row carries text and a heading flag.
 */
package app.model2

import app.state.IntHolder

class ItemGroup : IntHolder() {
    var itemList: List<ItemData>? = null

    var title: String? = null

    class ItemData : IntHolder() {
        var data: String? = null

        var isTitle: Boolean = false
    }
}
