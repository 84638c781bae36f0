/*
 * Holds a province with its nested city and district lists, with no picker label.
 */
package app.common2

import app.state.IntHolder

class CityTree : IntHolder() {
    var city:MutableList<DistrictEntry>? = null
    var name:String? = null

    class DistrictEntry : IntHolder() {
        var area:MutableList<String>? = null
        var name:String? = null
    }
}
